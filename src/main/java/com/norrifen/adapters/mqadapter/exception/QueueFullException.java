package com.norrifen.adapters.mqadapter.exception;

/**
 * A put on a full queue.
 */
public class QueueFullException extends Exception {

	public QueueFullException(String message) {
		super(message);
	}
}
