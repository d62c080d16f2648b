/*
 * XMLException subtype whose private exceptionID is what getId returns. Only the message-and-id
 * constructor sets it and appends it to the message; the no-argument form uses "Parse Exception".
 */
package com.norrifen.exception.xml;

public class ParseException extends XMLException {

	private int exceptionID;

	public ParseException() {
		this("Parse Exception");
	}

	public ParseException(String msg, Throwable th) {
		super(msg, th);
	}

	public ParseException(Throwable t) {
		super(t);
	}

	public ParseException(String strMessage) {
		super(strMessage);
	}

	public ParseException(String strMessage, int id) {
		super(strMessage + "  Exception ID : " + id);
		this.exceptionID = id;
	}

	public int getId() {
		return this.exceptionID;
	}
}
