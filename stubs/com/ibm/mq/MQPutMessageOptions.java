/*
 * Stand-in for IBM MQ's MQPutMessageOptions (see the README). Option 2 puts under syncpoint.
 */
package com.ibm.mq;

public class MQPutMessageOptions {

	public int options;
}
