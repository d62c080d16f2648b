/*
 * Stand-in for IBM MQ's MQManagedObject (see the README). A queue's backout threshold (selector 22)
 * and backout requeue queue name (selector 2019) come from the system properties
 * mq.backoutThreshold.QUEUE and mq.backoutQueue.QUEUE; a queue without them has 0 and blanks.
 */
package com.ibm.mq;

import java.nio.charset.StandardCharsets;

public class MQManagedObject {

	public String name;

	public void inquire(int[] selectors, int[] intAttrs, byte[] charAttrs) throws MQException {
		int ints = 0;
		int chars = 0;
		for (int selector : selectors) {
			if (selector == 22) {
				intAttrs[ints++] = Integer.getInteger("mq.backoutThreshold." + name, 0);
			} else if (selector == 2019) {
				String queue = String.format("%-48s", System.getProperty("mq.backoutQueue." + name, ""));
				System.arraycopy(queue.getBytes(StandardCharsets.US_ASCII), 0, charAttrs, chars, 48);
				chars += 48;
			} else {
				// selector error
				throw new MQException(2, 2067, this);
			}
		}
	}

	public void close() throws MQException {
	}
}
