/*
 * Stand-in for IBM MQ's MQQueue (see the README): a queue opened on one connection.
 */
package com.ibm.mq;

public class MQQueue extends MQManagedObject {

	private final MQQueueManager connection;
	private final MQQueueManager.LocalQueue queue;

	MQQueue(MQQueueManager connection, MQQueueManager.LocalQueue queue) {
		this.connection = connection;
		this.queue = queue;
		this.name = queue.name;
	}

	public void put(MQMessage message, MQPutMessageOptions pmo) throws MQException {
		connection.put(queue, message, pmo);
	}

	public void get(MQMessage message, MQGetMessageOptions gmo) throws MQException {
		connection.get(queue, message, gmo);
	}
}
