package com.norrifen.adapters.mqadapter;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.norrifen.adapters.mqadapter.exception.AdapterMQException;
import com.norrifen.adapters.mqadapter.exception.MQParameterException;
import com.norrifen.adapters.mqadapter.util.ListedHashMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Pool of connections to one queue manager, set up from the properties MQ_MANAGER_NAME, POOL_SIZE
 * and WAIT_TIME_OUT_NAME, and for a client connection HOST_NAME, PORT, CHANNEL, USER_ID and
 * PASSWORD. POOL_SIZE is the optimal number of connections: the pool keeps up to that many idle
 * ones, and connects more while they are all in use.
 */
public class MQConnectionManager {

	private static final Logger log = Logger.getLogger(MQConnectionManager.class);

	/**
	 * WAIT_TIME_OUT_NAME of the pool of each connection, for the transceivers, which are handed
	 * only the connection.
	 */
	private static final Map<MQQueueManager, Long> waitTimeOuts = Collections.synchronizedMap(new HashMap<MQQueueManager, Long>());

	private final String qmName;
	private final int poolSize;
	private final long waitTimeOut;
	private final Hashtable<String, Object> clientProperties;
	/**
	 * Each pooled connection, mapped to true while it is in use.
	 */
	private final ListedHashMap connections = new ListedHashMap();

	/**
	 * Connects once, so that a queue manager that cannot be reached shows at once.
	 */
	public MQConnectionManager(Properties props, String qmName) throws MQParameterException, AdapterMQException {
		this.qmName = props.getProperty("MQ_MANAGER_NAME", qmName);
		poolSize = (int) number(props, "POOL_SIZE");
		waitTimeOut = number(props, "WAIT_TIME_OUT_NAME");
		if (props.getProperty("HOST_NAME") == null) {
			clientProperties = null;
		} else {
			clientProperties = new Hashtable<String, Object>();
			clientProperties.put("hostname", props.getProperty("HOST_NAME"));
			clientProperties.put("port", Integer.valueOf((int) number(props, "PORT")));
			clientProperties.put("channel", props.getProperty("CHANNEL", ""));
			clientProperties.put("userID", props.getProperty("USER_ID", ""));
			clientProperties.put("password", props.getProperty("PASSWORD", ""));
		}
		returnConnection(getConnection());
	}

	private static long number(Properties props, String key) throws MQParameterException {
		try {
			return Long.parseLong(props.getProperty(key).trim());
		} catch (NullPointerException | NumberFormatException e) {
			throw new MQParameterException("Missing or not a number: " + key);
		}
	}

	/**
	 * How long, in ms, a get on this pooled connection waits for a message; -1 without limit for a
	 * connection of no pool.
	 */
	public static long getWaitTimeOut(MQQueueManager conn) {
		Long waitTimeOut = waitTimeOuts.get(conn);
		return waitTimeOut == null ? -1 : waitTimeOut.longValue();
	}

	/**
	 * Hands out an idle connection, or connects a new one when none is idle.
	 */
	public synchronized MQQueueManager getConnection() throws AdapterMQException {
		for (Map.Entry<Object, Object> entry : connections.entrySet()) {
			if (!(Boolean) entry.getValue()) {
				entry.setValue(Boolean.TRUE);
				return (MQQueueManager) entry.getKey();
			}
		}
		MQQueueManager conn;
		try {
			conn = clientProperties == null ? new MQQueueManager(qmName) : new MQQueueManager(qmName, clientProperties);
		} catch (MQException e) {
			throw new AdapterMQException("Unable to connect to queue manager " + qmName, e);
		}
		connections.put(conn, Boolean.TRUE);
		waitTimeOuts.put(conn, Long.valueOf(waitTimeOut));
		return conn;
	}

	/**
	 * Marks the connection idle, or disconnects it when POOL_SIZE others are idle already. A null
	 * connection, or one that is removed or idle already, is ignored.
	 */
	public synchronized void returnConnection(MQQueueManager conn) {
		if (!Boolean.TRUE.equals(connections.get(conn))) {
			return;
		}
		if (Collections.frequency(connections.values(), Boolean.FALSE) >= poolSize) {
			removeConnection(conn);
		} else {
			connections.put(conn, Boolean.FALSE);
		}
	}

	/**
	 * Drops the connection from the pool and disconnects it.
	 */
	public synchronized void removeConnection(MQQueueManager conn) {
		if (conn == null) {
			return;
		}
		connections.remove(conn);
		waitTimeOuts.remove(conn);
		try {
			conn.disconnect();
		} catch (MQException e) {
			log.error("Unable to disconnect from queue manager " + qmName, e);
		}
	}

	public ListedHashMap[] getConnectionMaps() {
		return new ListedHashMap[] { connections };
	}
}
