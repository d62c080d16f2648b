package com.norrifen.adapters.mqadapter.exception;

/**
 * A message past its queue's backout threshold, moved to the backout queue.
 */
public class BackoutThresholdException extends Exception {

	public BackoutThresholdException(String message) {
		super(message);
	}
}
