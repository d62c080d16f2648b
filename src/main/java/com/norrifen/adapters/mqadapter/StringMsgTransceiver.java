package com.norrifen.adapters.mqadapter;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.norrifen.adapters.mqadapter.exception.BackoutQueueFullException;
import com.norrifen.adapters.mqadapter.exception.BackoutThresholdException;
import com.norrifen.adapters.mqadapter.exception.TerminationException;
import com.norrifen.adapters.mqadapter.exception.TimeOutException;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Sends and receives text messages on a connection it is handed. Gets wait as long as the
 * connection's pool says (WAIT_TIME_OUT_NAME); a request waits as long for its reply unless a
 * timeout is passed. Expiry is in tenths of a second, -1 without limit.
 * <p>
 * Each method declares what its caller catches. Where that is MQException alone, any other
 * failure comes as an MQException (reason 2195) caused by it, and no message within the wait as
 * the MQException with reason 2033; elsewhere the latter is a TimeOutException.
 * </p>
 */
public class StringMsgTransceiver {

	private static final Logger log = Logger.getLogger(StringMsgTransceiver.class);

	// ---------------------------------------------------------------- gets

	public MQStringMessage getMessage(MQQueueManager conn, String queueName) throws MQException {
		try {
			return get(new MQStringMessage(), conn, queueName, null, true, MQConnectionManager.getWaitTimeOut(conn));
		} catch (Exception e) {
			throw asMQException(e);
		}
	}

	public MQStringMessage getMessage(MQQueueManager conn, String queueName, String charsetName) throws MQException,
			IOException, TerminationException, BackoutThresholdException, BackoutQueueFullException, TimeOutException {
		try {
			return get(new MQStringMessage(), conn, queueName, charsetName, true, MQConnectionManager.getWaitTimeOut(conn));
		} catch (MQException e) {
			throw orTimeOut(e);
		}
	}

	public MQStringMessage getMessageWithoutCommit(MQQueueManager conn, String queueName) throws MQException,
			TerminationException {
		return getMessageWithEcondingWithoutcommit(conn, queueName, null);
	}

	public MQStringMessage getMessageWithEconding(MQQueueManager conn, String queueName) throws MQException,
			IOException, TerminationException, BackoutThresholdException, BackoutQueueFullException, TimeOutException {
		return getMessage(conn, queueName, null);
	}

	public MQStringMessage getMessageWithEconding(MQQueueManager conn, String queueName, String charsetName)
			throws MQException, IOException, TerminationException, BackoutThresholdException,
			BackoutQueueFullException, TimeOutException {
		return getMessage(conn, queueName, charsetName);
	}

	public MQStringMessage getMessageWithCP1256Econding(MQQueueManager conn, String queueName) throws MQException,
			IOException, TerminationException, BackoutThresholdException, BackoutQueueFullException, TimeOutException {
		return getMessage(conn, queueName, "windows-1256");
	}

	/**
	 * The message stays uncommitted, held by the connection.
	 */
	public MQStringMessage getMessageWithEcondingWithoutcommit(MQQueueManager conn, String queueName,
			String charsetName) throws MQException, TerminationException {
		try {
			return get(new MQStringMessage(), conn, queueName, charsetName, false, MQConnectionManager.getWaitTimeOut(conn));
		} catch (TerminationException e) {
			throw e;
		} catch (Exception e) {
			throw asMQException(e);
		}
	}

	/**
	 * Gets the next message of the queue under syncpoint into target, waiting up to waitInterval
	 * ms (-1 without limit), with its text decoded with charsetName, or with the message's own
	 * character set when that is null. The quit message (feedback 256) is committed and ends in
	 * TerminationException. A message whose backout count has reached its queue's backout
	 * threshold is moved to the queue's backout queue and ends in BackoutThresholdException, or
	 * in BackoutQueueFullException, backed out, when that queue is full. Any other message is
	 * committed when commit is true, and left with the connection when it is not.
	 */
	public MQStringMessage get(MQStringMessage target, MQQueueManager conn, String queueName, String charsetName,
			boolean commit, long waitInterval) throws MQException, IOException, TerminationException,
			BackoutThresholdException, BackoutQueueFullException {
		// input as queue default, inquire
		MQQueue queue = conn.accessQueue(queueName, 33, null, null, null);
		try {
			int[] intAttrs = new int[1];
			// queue name length
			byte[] charAttrs = new byte[48];
			// backout threshold, backout requeue queue name
			queue.inquire(new int[] { 22, 2019 }, intAttrs, charAttrs);
			MQMessage message = new MQMessage();
			MQGetMessageOptions gmo = new MQGetMessageOptions();
			// wait, syncpoint, fail if quiescing
			gmo.options = 8195;
			gmo.waitInterval = (int) waitInterval;
			queue.get(message, gmo);
			// quit feedback
			if (message.feedback == 256) {
				conn.commit();
				throw new TerminationException();
			}
			target.setMQMessage(message);
			target.setConn(conn);
			target.setBackoutThreShold(intAttrs[0]);
			target.setBackoutQueue(new String(charAttrs, "US-ASCII").trim());
			if (intAttrs[0] > 0 && message.backoutCount >= intAttrs[0] && target.getBackoutQueue().length() > 0) {
				moveToBackoutQueue(conn, target.getBackoutQueue(), message);
			}
			try {
				if (charsetName == null) {
					target.setMesseageContent(message.readString(message.getMessageLength()));
				} else {
					byte[] content = new byte[message.getMessageLength()];
					message.readFully(content);
					target.setMesseageContent(new String(content, charsetName));
				}
			} catch (IOException e) {
				conn.backout();
				throw e;
			}
			if (commit) {
				conn.commit();
			}
			return target;
		} finally {
			queue.close();
		}
	}

	private void moveToBackoutQueue(MQQueueManager conn, String backoutQueue, MQMessage message) throws MQException,
			BackoutThresholdException, BackoutQueueFullException {
		log.warn("Message reached backout count " + message.backoutCount + ", moving it to " + backoutQueue);
		// output
		MQQueue queue = conn.accessQueue(backoutQueue, 16, null, null, null);
		try {
			MQPutMessageOptions pmo = new MQPutMessageOptions();
			// syncpoint, fail if quiescing
			pmo.options = 8194;
			queue.put(message, pmo);
		} catch (MQException e) {
			conn.backout();
			// queue full
			if (e.reasonCode == 2053) {
				throw new BackoutQueueFullException("Backout queue " + backoutQueue + " is full", e);
			}
			throw e;
		} finally {
			queue.close();
		}
		conn.commit();
		throw new BackoutThresholdException("Message moved to backout queue " + backoutQueue);
	}

	// ---------------------------------------------------------------- sends

	/**
	 * Puts a plain message.
	 */
	public void sendMessage(MQQueueManager conn, String qName, String msg) throws MQException, IOException {
		send(conn, qName, null, message(8, -1, null, null, msg));
	}

	/**
	 * Puts a request and returns it, with its message id, without waiting for the reply.
	 */
	public MQStringMessage sendMessageOnly(MQQueueManager conn, String queueName, String replyQN,
			String replyToQMName, String msg) throws MQException, IOException {
		return sent(send(conn, queueName, null, message(1, -1, replyQN, replyToQMName, msg)), msg);
	}

	/**
	 * Puts a request with the given message id and returns it, without waiting for the reply.
	 */
	public MQStringMessage sendMessageOnlyWithCorrel(MQQueueManager conn, String queueName, String replyQN,
			String replyToQMName, String msg, byte[] msgId) throws MQException, IOException,
			BackoutQueueFullException, BackoutThresholdException, TimeOutException {
		MQMessage message = message(1, -1, replyQN, replyToQMName, msg);
		message.messageId = msgId;
		return sent(send(conn, queueName, null, message), msg);
	}

	/**
	 * Puts a request with the given message id on a queue of the request queue manager.
	 */
	public void copyStringMessageRemote(MQQueueManager conn, String requestQN, String msg, byte[] msgId,
			String requestQM, String replyQN, String replyToQMName) throws MQException, IOException,
			BackoutQueueFullException, BackoutThresholdException, TimeOutException {
		MQMessage message = message(1, -1, replyQN, replyToQMName, msg);
		message.messageId = msgId;
		send(conn, requestQN, requestQM, message);
	}

	/**
	 * Puts a reply, with the given correlation id, on a queue of the named queue manager.
	 */
	public void sendMessageWithCorrelationRemote(MQQueueManager conn, String qName, String qMName, String msg,
			byte[] correlId) throws MQException, IOException {
		reply(conn, qName, qMName, msg, correlId, -1);
	}

	public void sendMessageWithCorrelationRemoteWithExpiry(MQQueueManager conn, String replyQN, String replyToQMName,
			String msg, byte[] correlId, int expireAfter) throws MQException, IOException, BackoutQueueFullException,
			BackoutThresholdException, TimeOutException {
		reply(conn, replyQN, replyToQMName, msg, correlId, expireAfter);
	}

	private void reply(MQQueueManager conn, String qName, String qMName, String msg, byte[] correlId, int expiry)
			throws MQException, IOException {
		MQMessage message = message(2, expiry, null, null, msg);
		message.correlationId = correlId;
		send(conn, qName, qMName, message);
	}

	/**
	 * Puts a reply, with the given correlation id and the text encoded with the given charset, on a
	 * queue of the named queue manager.
	 */
	public void sendMessageWithCorrelationRemote(MQQueueManager conn, String replyQN, String replyToQMName,
			String msg, byte[] correlId, String charset) throws MQException, IOException, BackoutQueueFullException,
			BackoutThresholdException, TimeOutException {
		MQMessage message = message(2, -1, null, null, "");
		message.correlationId = correlId;
		message.write(msg.getBytes(charset));
		send(conn, replyQN, replyToQMName, message);
	}

	/**
	 * Puts a request and waits for its reply; returns the reply's text.
	 */
	public String sendMessage(MQQueueManager conn, String qName, String replyQN, String replyToQMName, String msg)
			throws MQException, IOException {
		return request(conn, qName, replyQN, replyToQMName, msg, -1, MQConnectionManager.getWaitTimeOut(conn));
	}

	public String sendMessage(MQQueueManager conn, String qName, String replyQN, String replyToQMName, String msg,
			int timeout) throws MQException, IOException {
		return request(conn, qName, replyQN, replyToQMName, msg, -1, timeout);
	}

	public String sendMessageWithExpiry(MQQueueManager conn, String queueName, String replyQN, String replyToQMName,
			String msg, int expireAfter) throws MQException, IOException, BackoutQueueFullException,
			BackoutThresholdException, TimeOutException {
		try {
			return request(conn, queueName, replyQN, replyToQMName, msg, expireAfter,
					MQConnectionManager.getWaitTimeOut(conn));
		} catch (MQException e) {
			throw orTimeOut(e);
		}
	}

	public String sendMessageWithExpiry(MQQueueManager conn, String queueName, String replyQN, String replyToQMName,
			String msg, int expireAfter, int timeout) throws MQException, IOException {
		return request(conn, queueName, replyQN, replyToQMName, msg, expireAfter, timeout);
	}

	/**
	 * Puts a request on the MINSAT request queue and waits on its reply queue for the reply.
	 */
	public String sendMessage(MINSATQueueManager minsat, String replyQueue, String replyToQMName, String msg)
			throws MQException, IOException, BackoutQueueFullException, BackoutThresholdException, TimeOutException {
		MQQueueManager conn = minsat.getConn();
		try {
			synchronized (minsat) {
				MQMessage request = message(1, -1, replyQueue, replyToQMName, msg);
				put(minsat.getRequestQueue(), request);
				return receiveReply(conn, minsat.getReplyQueue(), request.messageId, MQConnectionManager.getWaitTimeOut(conn));
			}
		} catch (MQException e) {
			throw orTimeOut(e);
		}
	}

	private String request(MQQueueManager conn, String queueName, String replyQN, String replyToQMName, String msg,
			int expiry, long timeout) throws MQException, IOException {
		MQMessage request = send(conn, queueName, null, message(1, expiry, replyQN, replyToQMName, msg));
		// input as queue default, inquire
		MQQueue replyQueue = conn.accessQueue(replyQN, 33, null, null, null);
		try {
			return receiveReply(conn, replyQueue, request.messageId, timeout);
		} finally {
			replyQueue.close();
		}
	}

	/**
	 * Waits up to timeout ms for the reply whose correlation id is the request's message id.
	 */
	private static String receiveReply(MQQueueManager conn, MQQueue replyQueue, byte[] requestId, long timeout)
			throws MQException, IOException {
		MQMessage reply = new MQMessage();
		reply.correlationId = requestId;
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		// wait, syncpoint, fail if quiescing
		gmo.options = 8195;
		// correlation id
		gmo.matchOptions = 2;
		gmo.waitInterval = (int) timeout;
		replyQueue.get(reply, gmo);
		conn.commit();
		return reply.readString(reply.getMessageLength());
	}

	/**
	 * A text message of the given type (1 request, 2 reply, 8 datagram) with its expiry and, when
	 * given, its reply-to queue and queue manager.
	 */
	public static MQMessage message(int messageType, int expiry, String replyQN, String replyToQMName, String msg)
			throws IOException {
		MQMessage message = new MQMessage();
		message.format = "MQSTR   ";
		message.messageType = messageType;
		message.expiry = expiry;
		if (replyQN != null) {
			message.replyToQueueName = replyQN;
		}
		if (replyToQMName != null) {
			message.replyToQueueManagerName = replyToQMName;
		}
		message.writeString(msg);
		return message;
	}

	/**
	 * Puts the message on a queue of the named queue manager, the connection's own when null, and
	 * returns it with its message id.
	 */
	public MQMessage send(MQQueueManager conn, String queueName, String qmName, MQMessage message) throws MQException {
		// output
		MQQueue queue = conn.accessQueue(queueName, 16, qmName, null, null);
		try {
			put(queue, message);
		} finally {
			queue.close();
		}
		return message;
	}

	private static void put(MQQueue queue, MQMessage message) throws MQException {
		MQPutMessageOptions pmo = new MQPutMessageOptions();
		// no syncpoint, fail if quiescing
		pmo.options = 8196;
		queue.put(message, pmo);
	}

	private static MQStringMessage sent(MQMessage message, String msg) {
		MQStringMessage sent = new MQStringMessage();
		sent.setMQMessage(message);
		sent.setMesseageContent(msg);
		return sent;
	}

	/**
	 * An MQException as it is; any other failure as an MQException (reason 2195, unexpected error)
	 * caused by it.
	 */
	public static MQException asMQException(Exception e) {
		if (e instanceof MQException) {
			return (MQException) e;
		}
		MQException mqe = new MQException(2, 2195, e);
		mqe.initCause(e);
		return mqe;
	}

	/**
	 * Throws TimeOutException for an MQException that says no message came (reason 2033); returns
	 * any other for the caller to throw.
	 */
	public static MQException orTimeOut(MQException e) throws TimeOutException {
		if (e.reasonCode == 2033) {
			throw new TimeOutException("No message within the wait", e);
		}
		return e;
	}
}
