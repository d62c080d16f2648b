package com.norrifen.adapters.mqadapter.exception;

/**
 * No message came within the wait.
 */
public class TimeOutException extends Exception {

	public TimeOutException(String message, Throwable cause) {
		super(message, cause);
	}
}
