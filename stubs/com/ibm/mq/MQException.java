/*
 * Stand-in for IBM MQ's MQException (see the README): a failed MQ call with its completion and
 * reason codes, e.g. 2 and 2033 when no message came.
 */
package com.ibm.mq;

public class MQException extends Exception {

	public int completionCode;
	public int reasonCode;

	public MQException(int completionCode, int reasonCode, Object source) {
		super("MQ call failed with completion code " + completionCode + " and reason code " + reasonCode);
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
	}
}
