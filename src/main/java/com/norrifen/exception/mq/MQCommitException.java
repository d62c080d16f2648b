/*
 * NorrifenException subtype whose private exceptionID hides the inherited one, and getId returns
 * this field. Only the message-and-id constructor sets it, appending "  Exception ID : " and the
 * id to the message; other constructors leave 0.
 */
package com.norrifen.exception.mq;

import com.norrifen.exception.NorrifenException;

public class MQCommitException extends NorrifenException {

	private int exceptionID;

	public MQCommitException() {
		this("MQCommitException");
	}

	public MQCommitException(String strMessage) {
		super(strMessage);
	}

	public MQCommitException(String strMessage, int id) {
		super(strMessage + "  Exception ID : " + id);
		this.exceptionID = id;
	}

	public MQCommitException(String msg, Throwable th) {

		super(msg, th);

	}

	public int getId() {
		return this.exceptionID;
	}

}
