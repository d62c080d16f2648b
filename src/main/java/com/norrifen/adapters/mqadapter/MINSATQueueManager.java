package com.norrifen.adapters.mqadapter;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.norrifen.adapters.mqadapter.exception.AdapterMQException;
import com.norrifen.adapters.mqadapter.exception.MQParameterException;

import java.util.Properties;

/**
 * A connection of its own to the MINSAT queue manager, with its request and reply queues opened
 * once and kept. Takes the same properties as MQConnectionManager.
 */
public class MINSATQueueManager {

	private final MQQueueManager conn;
	private final MQQueue requestQueue;
	private final MQQueue replyQueue;

	public MINSATQueueManager(Properties props, String qmName, String requestQ, String replyQ)
			throws MQParameterException, AdapterMQException {
		conn = new MQConnectionManager(props, qmName).getConnection();
		try {
			// output
			requestQueue = conn.accessQueue(requestQ, 16, null, null, null);
			// input as queue default, inquire
			replyQueue = conn.accessQueue(replyQ, 33, null, null, null);
		} catch (MQException e) {
			throw new AdapterMQException("Unable to open the MINSAT queues on " + qmName, e);
		}
	}

	public MQQueueManager getConn() {
		return conn;
	}

	public MQQueue getRequestQueue() {
		return requestQueue;
	}

	public MQQueue getReplyQueue() {
		return replyQueue;
	}
}
