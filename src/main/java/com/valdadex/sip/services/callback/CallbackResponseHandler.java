/*
 * SAX handler that collects the code, text, account_state and guid elements of a callback reply
 * into one CallbackResponse, created anew at each document start. Flags mark which element is
 * open, so character data goes to the right field.
 */
package com.valdadex.sip.services.callback;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class CallbackResponseHandler extends DefaultHandler {
	private CallbackResponse response;
	private boolean inCode;
	private boolean inText;
	private boolean inAccountState;
	private boolean inGuid;
	@Override
	public final void characters(char[] ch,
			int start,
			int length) {
		if (this.inCode) {
			// The code text must be a plain integer; anything else throws NumberFormatException,
			// which ends the parse in parseResponse.
			this.response.code = Integer.parseInt(new String(ch, start, length));
		}
		else if (this.inText) {
			this.response.text = new String(ch, start, length);
		}
		else if (this.inGuid) {
			this.response.guid = new String(ch, start, length);
		}
		else if (this.inAccountState) {
			this.response.accountState = new String(ch, start, length);
		}
	}
	@Override
	public final void endDocument() {
	}
	
	@Override
	public final void startDocument() {
		// Resetting here means each parsed document starts from an empty response.
		this.response = new CallbackResponse((byte) 0);
	}
	
	@Override
	public final void endElement(String uri,
                                 String localName,
                                 String qName) {
		if (localName.equals("code")) {
			this.inCode = false;
		}
		else if (localName.equals("text")) {
			this.inText = false;
		}
		else if (localName.equals("account_state")) {
			this.inAccountState = false;
		}
		else if (localName.equals("guid")) {
			this.inGuid = false;
		}
	}
	
	@Override
	public final void startElement(String uri,
			String localName,
			String qName,
			Attributes attributes) {
		if (localName.equals("code")) {
			this.inCode = true;
		}
		else if (localName.equals("text")) {
			this.inText = true;
		}
		else if (localName.equals("account_state")) {
			this.inAccountState = true;
		}
		else if (localName.equals("guid")) {
			this.inGuid = true;
		}
	}
	
	public final CallbackResponse getResponse() {
		// A reply without a non-zero code counts as no reply; for example, <code>0</code> or a
		// missing code element gives null.
		return this.response != null && this.response.code != 0 ? this.response : null;
	}
}
