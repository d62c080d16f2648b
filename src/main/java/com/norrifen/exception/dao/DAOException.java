/*
 * NorrifenException subtype whose private exceptionID hides the inherited one, and getId returns
 * this field. Only the message-and-id constructor sets it, also appending it to the message; the
 * no-argument form uses "DAO Exception".
 */
package com.norrifen.exception.dao;

import com.norrifen.exception.NorrifenException;

public class DAOException extends NorrifenException {

	private int exceptionID;

	public DAOException(Throwable t) {
		super(t);
	}

	public DAOException() {
		this("DAO Exception");
	}

	public DAOException(String strMessage) {
		super(strMessage);
	}

	public DAOException(String strMessage, int id) {
		super(strMessage + "  Exception ID : " + id);
		this.exceptionID = id;
	}

	public DAOException(String msg, Throwable th) {

		super(msg, th);

	}

	public int getId() {
		return this.exceptionID;
	}
}
