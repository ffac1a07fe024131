/*
 * Holds the fields of one parsed callback reply; code stays 0 when the reply had no code element.
 */
package com.valdadex.sip.services.callback;

final class CallbackResponse {
	public int code;
	public String text;
	public String accountState;
	public String guid;
	
	private CallbackResponse() {		
	}
	
	CallbackResponse(byte b) {
		this();
	}
	
	@Override
	public final String toString() {
		return "code=" + this.code + " text=\"" + this.text + "\""
				+ " accountState=" + this.accountState + " guid=" + this.guid;
	}
}
