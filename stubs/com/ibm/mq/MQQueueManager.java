/*
 * Stand-in for IBM MQ's MQQueueManager (see the README): an in-process queue manager. Queue
 * managers are known by name within the JVM, so two connections to one name reach the same
 * queues, and a queue is made on first use. Host, port, channel and credentials of a client
 * connection are taken and not used. Messages are delivered by priority, then in order; a queue
 * holds at most mq.maxDepth.QUEUE messages (a system property, no limit without it), and a queue
 * manager cannot be connected to while the system property mq.unavailable.NAME is true.
 */
package com.ibm.mq;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class MQQueueManager {

	/** Guards every queue of the JVM; gets that wait, wait on it. */
	private static final Object LOCK = new Object();
	private static final Map<String, Map<String, LocalQueue>> MANAGERS = new HashMap<>();
	private static final long ID_PREFIX = new SecureRandom().nextLong();
	private static final AtomicLong ID_COUNTER = new AtomicLong();

	public String name;
	private boolean connected = true;
	/** This connection's unit of work: puts and gets under syncpoint, not yet committed. */
	private final List<Work> puts = new ArrayList<>();
	private final List<Work> gets = new ArrayList<>();

	private record Work(LocalQueue queue, MQMessage message) {
	}

	/** One queue: its committed messages that are not held by a get under syncpoint. */
	static class LocalQueue {
		final String manager;
		final String name;
		final LinkedList<MQMessage> messages = new LinkedList<>();

		LocalQueue(String manager, String name) {
			this.manager = manager;
			this.name = name;
		}

		void deliver(MQMessage message) {
			int i = 0;
			while (i < messages.size() && Math.max(messages.get(i).priority, 0) >= Math.max(message.priority, 0)) {
				i++;
			}
			messages.add(i, message);
			// confirm on arrival: feedback COA
			if ((message.report & 256) != 0) {
				report(this, message, 259);
			}
			LOCK.notifyAll();
		}
	}

	public MQQueueManager(String queueManagerName) throws MQException {
		this(queueManagerName, null);
	}

	public MQQueueManager(String queueManagerName, Hashtable properties) throws MQException {
		if (queueManagerName == null || queueManagerName.trim().length() > 48) {
			// queue manager name error
			throw new MQException(2, 2058, this);
		}
		name = queueManagerName.trim();
		if (Boolean.getBoolean("mq.unavailable." + name)) {
			// queue manager not available
			throw new MQException(2, 2059, this);
		}
	}

	public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName, String dynamicQueueName,
			String alternateUserId) throws MQException {
		String manager = queueManagerName == null || queueManagerName.trim().isEmpty() ? name : queueManagerName.trim();
		synchronized (LOCK) {
			check();
			return new MQQueue(this, queue(manager, queueName.trim()));
		}
	}

	public void commit() throws MQException {
		synchronized (LOCK) {
			check();
			for (Work put : puts) {
				put.queue.deliver(put.message);
			}
			for (Work get : gets) {
				// confirm on delivery: feedback COD
				if ((get.message.report & 2048) != 0) {
					report(get.queue, get.message, 260);
				}
			}
			puts.clear();
			gets.clear();
		}
	}

	public void backout() throws MQException {
		synchronized (LOCK) {
			check();
			rollback();
		}
	}

	/**
	 * Ends the connection: its uncommitted work is committed, as MQ does, and later calls fail
	 * with 2018.
	 */
	public void disconnect() throws MQException {
		synchronized (LOCK) {
			if (connected) {
				commit();
				connected = false;
			}
		}
	}

	void put(LocalQueue queue, MQMessage message, MQPutMessageOptions pmo) throws MQException {
		synchronized (LOCK) {
			check();
			if (queue.messages.size() >= Integer.getInteger("mq.maxDepth." + queue.name, Integer.MAX_VALUE)) {
				// queue full
				throw new MQException(2, 2053, this);
			}
			if (Arrays.equals(message.messageId, new byte[24])) {
				message.messageId = newId();
			}
			// a named reply-to queue is on this queue manager unless another is named
			if (!message.replyToQueueName.trim().isEmpty() && message.replyToQueueManagerName.trim().isEmpty()) {
				message.replyToQueueManagerName = name;
			}
			MQMessage copy = new MQMessage().copyFrom(message);
			copy.putTime = System.currentTimeMillis();
			// a put ignores the backout count
			copy.backoutCount = 0;
			// syncpoint
			if ((pmo.options & 2) != 0) {
				puts.add(new Work(queue, copy));
			} else {
				queue.deliver(copy);
			}
		}
	}

	void get(LocalQueue queue, MQMessage message, MQGetMessageOptions gmo) throws MQException {
		long deadline = gmo.waitInterval < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + gmo.waitInterval;
		synchronized (LOCK) {
			while (true) {
				check();
				MQMessage found = take(queue, message, gmo.matchOptions);
				if (found != null) {
					// syncpoint
					if ((gmo.options & 2) != 0) {
						gets.add(new Work(queue, found));
					} else if ((found.report & 2048) != 0) {
						report(queue, found, 260);
					}
					message.copyFrom(found);
					return;
				}
				long left = deadline - System.currentTimeMillis();
				// no wait option, or waited long enough: no message available
				if ((gmo.options & 1) == 0 || left <= 0) {
					throw new MQException(2, 2033, this);
				}
				try {
					LOCK.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					// unexpected error
					throw new MQException(2, 2195, this);
				}
			}
		}
	}

	private static MQMessage take(LocalQueue queue, MQMessage wanted, int matchOptions) {
		boolean anyId = (matchOptions & 1) == 0 || Arrays.equals(wanted.messageId, new byte[24]);
		boolean anyCorrelation = (matchOptions & 2) == 0 || Arrays.equals(wanted.correlationId, new byte[24]);
		long now = System.currentTimeMillis();
		for (Iterator<MQMessage> it = queue.messages.iterator(); it.hasNext();) {
			MQMessage message = it.next();
			if (message.expiry > 0 && now - message.putTime >= message.expiry * 100L) {
				it.remove();
				// expiration report: feedback expiration
				if ((message.report & 2097152) != 0) {
					report(queue, message, 258);
				}
			} else if ((anyId || Arrays.equals(wanted.messageId, message.messageId))
					&& (anyCorrelation || Arrays.equals(wanted.correlationId, message.correlationId))) {
				it.remove();
				return message;
			}
		}
		return null;
	}

	/**
	 * Puts a report (message type 4) on the original's reply-to queue, correlated by its message id.
	 */
	private static void report(LocalQueue source, MQMessage original, int feedback) {
		if (original.replyToQueueName.trim().isEmpty()) {
			return;
		}
		MQMessage report = new MQMessage();
		report.messageType = 4;
		report.feedback = feedback;
		report.correlationId = original.messageId.clone();
		report.messageId = newId();
		report.putTime = System.currentTimeMillis();
		String manager = original.replyToQueueManagerName.trim();
		queue(manager.isEmpty() ? source.manager : manager, original.replyToQueueName.trim()).deliver(report);
	}

	private static byte[] newId() {
		return ByteBuffer.allocate(24).putLong(ID_PREFIX).putLong(System.currentTimeMillis())
				.putLong(ID_COUNTER.incrementAndGet()).array();
	}

	private static LocalQueue queue(String manager, String name) {
		return MANAGERS.computeIfAbsent(manager, m -> new HashMap<>()).computeIfAbsent(name, n -> new LocalQueue(manager, n));
	}

	private void rollback() {
		puts.clear();
		for (int i = gets.size() - 1; i >= 0; i--) {
			Work get = gets.get(i);
			get.message.backoutCount++;
			get.queue.messages.addFirst(get.message);
		}
		gets.clear();
		LOCK.notifyAll();
	}

	private void check() throws MQException {
		if (!connected) {
			// connection handle not valid
			throw new MQException(2, 2018, this);
		}
	}
}
