/*
 * Stand-in for IBM MQ's MQGetMessageOptions (see the README). Option 1 waits up to waitInterval ms
 * (-1 without limit), option 2 gets under syncpoint; match option 1 matches the message id, 2 the
 * correlation id, of the message passed to get.
 */
package com.ibm.mq;

public class MQGetMessageOptions {

	public int options;
	public int waitInterval;
	public int matchOptions = 3;
}
