package com.norrifen.adapters.mqadapter.exception;

/**
 * A queue manager that cannot be connected.
 */
public class AdapterMQException extends Exception {

	public AdapterMQException(String message, Throwable cause) {
		super(message, cause);
	}
}
