package com.valdadex.sip.services.callback;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class CallbackResponseHandler extends DefaultHandler {
	private CallbackResponse response;
	private boolean inCode;
	private boolean inText;
	private boolean inAccountState;
	private boolean inGuid;
	private final StringBuilder chars = new StringBuilder();
	@Override
	public final void characters(char[] ch,
			int start,
			int length) {
		// SAX may split an element's text, so it is collected and taken at endElement
		this.chars.append(ch, start, length);
	}
	@Override
	public final void endDocument() {
	}
	
	@Override
	public final void startDocument() {
		this.response = new CallbackResponse((byte) 0);
	}
	
	@Override
	public final void endElement(String uri,
                                 String localName,
                                 String qName) {
		String value = this.chars.toString().trim();
		if (localName.equals("code")) {
			this.response.code = Integer.parseInt(value);
			this.inCode = false;
		}
		else if (localName.equals("text")) {
			this.response.text = value;
			this.inText = false;
		}
		else if (localName.equals("account_state")) {
			this.response.accountState = value;
			this.inAccountState = false;
		}
		else if (localName.equals("guid")) {
			this.response.guid = value;
			this.inGuid = false;
		}
	}
	
	@Override
	public final void startElement(String uri,
			String localName,
			String qName,
			Attributes attributes) {
		this.chars.setLength(0);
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
		return this.response != null && this.response.code != 0 ? this.response : null;
	}
}
