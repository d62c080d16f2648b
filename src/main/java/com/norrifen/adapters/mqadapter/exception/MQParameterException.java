package com.norrifen.adapters.mqadapter.exception;

/**
 * A missing or malformed MQ connection setting.
 */
public class MQParameterException extends Exception {

	public MQParameterException(String message) {
		super(message);
	}
}
