/*
 * NorrifenException subtype whose private exceptionID hides the inherited one, and getId returns
 * this field. Only the message-and-id constructor sets it, appending ", exception id: " and the
 * id; other constructors leave 0.
 */
package com.norrifen.exception.mq;

import com.norrifen.exception.NorrifenException;

public class MQListenException extends NorrifenException {

	private int exceptionID;

	public MQListenException() {
		this("MQListenException");
	}

	public MQListenException(String strMessage) {
		super(strMessage);
	}

	public MQListenException(String strMessage, int id) {
		super(strMessage+", exception id: "+id);
		this.exceptionID = id;
	}

	public MQListenException(String msg, Throwable th) {

		super(msg, th);

	}

	public int getId() {
		return this.exceptionID;
	}

}
