package com.norrifen.adapters.mqadapter.exception;

/**
 * The quit message that BaseMQHelper.quiesce puts: the listener is to stop.
 */
public class TerminationException extends Exception {

	public TerminationException() {
	}
}
