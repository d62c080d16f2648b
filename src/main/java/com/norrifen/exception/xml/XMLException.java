package com.norrifen.exception.xml;

import com.norrifen.exception.NorrifenException;

/**
 * Sets no id of its own. getId is inherited from NorrifenException.
 */
public class XMLException extends NorrifenException {

	public XMLException() {

		this("XML Exception");

	}

	public XMLException(String msg, Throwable th) {

		super(msg, th);

	}

	public XMLException(String strMessage) {

		super(strMessage);

	}

	public XMLException(Throwable t) {
		super(t);
	}
}
