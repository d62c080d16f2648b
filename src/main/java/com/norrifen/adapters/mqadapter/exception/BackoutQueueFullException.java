package com.norrifen.adapters.mqadapter.exception;

/**
 * A message past its queue's backout threshold that its full backout queue could not take.
 */
public class BackoutQueueFullException extends Exception {

	public BackoutQueueFullException(String message, Throwable cause) {
		super(message, cause);
	}
}
