package com.norrifen.adapters.mqadapterreport;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueueManager;
import com.norrifen.adapters.mqadapter.MQConnectionManager;
import com.norrifen.adapters.mqadapter.StringMsgTransceiver;
import com.norrifen.adapters.mqadapter.exception.BackoutQueueFullException;
import com.norrifen.adapters.mqadapter.exception.BackoutThresholdException;
import com.norrifen.adapters.mqadapter.exception.TerminationException;
import com.norrifen.adapters.mqadapter.exception.TimeOutException;

import java.io.IOException;

/**
 * Sends messages that ask the queue manager for confirm-on-arrival, confirm-on-delivery and
 * expiration reports, and receives messages and reports alike, through StringMsgTransceiver.
 * Reports go to the report reply-to queue and queue manager the caller names, or to the reply-to
 * queue where it names only that; a message that names neither asks for none. Sends do not wait
 * for a reply. Expiry is in tenths of a second, -1 without limit; encoding is the message's
 * character set (CCSID).
 */
public class TransceiverReport {

	/**
	 * The character set of the sends that take none: UTF-8.
	 */
	private static final int DEFAULT_ENCODING = 1208;

	private final StringMsgTransceiver transceiver = new StringMsgTransceiver();

	// ---------------------------------------------------------------- gets

	public MQStringMessageReport getMessageWithoutCommit(MQQueueManager conn, String queueName) throws MQException,
			TerminationException {
		try {
			return get(conn, queueName, false);
		} catch (TerminationException e) {
			throw e;
		} catch (Exception e) {
			throw StringMsgTransceiver.asMQException(e);
		}
	}

	public MQStringMessageReport getMessage(MQQueueManager conn, String queueName) throws MQException, IOException,
			TerminationException, BackoutThresholdException, BackoutQueueFullException, TimeOutException {
		try {
			return get(conn, queueName, true);
		} catch (MQException e) {
			throw StringMsgTransceiver.orTimeOut(e);
		}
	}

	/**
	 * The text, encoded with charset encode, comes back decoded with charset decode. The message is
	 * committed once it is converted, and backed out when it cannot be.
	 */
	public MQStringMessageReport getMessageWithEncodeDecode(MQQueueManager conn, String queueName, String encode,
			String decode) throws MQException, IOException, TerminationException, BackoutThresholdException,
			BackoutQueueFullException, TimeOutException {
		MQStringMessageReport message;
		try {
			message = get(conn, queueName, false);
		} catch (MQException e) {
			throw StringMsgTransceiver.orTimeOut(e);
		}
		try {
			message.setMesseageContent(new String(message.getMesseageContent().getBytes(encode), decode));
		} catch (IOException e) {
			conn.backout();
			throw e;
		}
		conn.commit();
		return message;
	}

	private MQStringMessageReport get(MQQueueManager conn, String queueName, boolean commit) throws MQException,
			IOException, TerminationException, BackoutThresholdException, BackoutQueueFullException {
		return (MQStringMessageReport) transceiver.get(new MQStringMessageReport(), conn, queueName, null, commit,
				MQConnectionManager.getWaitTimeOut(conn));
	}

	// ---------------------------------------------------------------- sends

	public MQStringMessageReport sendMessage(MQQueueManager conn, String queueName, String msg, int expireAfter,
			String reportReplyToQueueName, String reportReplyToQueueManagerName) throws MQException, IOException,
			BackoutQueueFullException, BackoutThresholdException, TimeOutException {
		return sendMessageWithEncoding(conn, queueName, msg, expireAfter, reportReplyToQueueName,
				reportReplyToQueueManagerName, DEFAULT_ENCODING);
	}

	public MQStringMessageReport sendMessageWithEncoding(MQQueueManager conn, String queueName, String msg,
			int expireAfter, String reportReplyToQueueName, String reportReplyToQueueManagerName, int encoding)
			throws MQException, IOException, BackoutQueueFullException, BackoutThresholdException, TimeOutException {
		return send(conn, queueName, null, 8, null, expireAfter, reportReplyToQueueName, reportReplyToQueueManagerName,
				encoding, msg);
	}

	/**
	 * Puts a reply with the given correlation id on a queue of the named queue manager.
	 */
	public MQStringMessageReport sendMessageWithCorrelation(MQQueueManager conn, String qName, String qMName,
			String msg, byte[] correlId, int expireAfter, String reportReplyToQueueName,
			String reportReplyToQueueManagerName) throws MQException, IOException {
		return send(conn, qName, qMName, 2, correlId, expireAfter, reportReplyToQueueName,
				reportReplyToQueueManagerName, DEFAULT_ENCODING, msg);
	}

	public MQStringMessageReport sendMessageWithCorrelationWithEncoding(MQQueueManager conn, String replyQN,
			String replyToQMName, String msg, byte[] correlId, int expireAfter, String reportReplyToQueueName,
			String reportReplyToQueueManagerName, int encoding) throws MQException, IOException,
			BackoutQueueFullException, BackoutThresholdException, TimeOutException {
		return send(conn, replyQN, replyToQMName, 2, correlId, expireAfter, reportReplyToQueueName,
				reportReplyToQueueManagerName, encoding, msg);
	}

	/**
	 * Puts a request naming its reply-to queue and queue manager.
	 */
	public MQStringMessageReport sendMessageWithReplyTo(MQQueueManager conn, String qName, String replyQ,
			String replyQManager, String msg, int expireAfter) throws MQException, IOException {
		return sendMessageWithReplyToRemote(conn, qName, null, replyQ, replyQManager, msg, expireAfter, null);
	}

	public MQStringMessageReport sendMessage(MQQueueManager conn, String queueName, String replyQN,
			String replyToQMName, String msg, int expireAfter) throws MQException, IOException,
			BackoutQueueFullException, BackoutThresholdException, TimeOutException {
		return sendMessageWithReplyTo(conn, queueName, replyQN, replyToQMName, msg, expireAfter);
	}

	/**
	 * Puts a request on a queue of the named queue manager, with the given correlation id unless it
	 * is null.
	 */
	public MQStringMessageReport sendMessageWithReplyToRemote(MQQueueManager conn, String qName, String qMName,
			String replyQ, String replyQManager, String msg, int expireAfter, byte[] correlId) throws MQException,
			IOException {
		return send(conn, qName, qMName, 1, correlId, expireAfter, replyQ, replyQManager, DEFAULT_ENCODING, msg);
	}

	public MQStringMessageReport sendMessageWithReplyToWithEncoding(MQQueueManager conn, String queueName,
			String replyQN, String replyToQMName, String msg, int expireAfter, int encoding) throws MQException,
			IOException, BackoutQueueFullException, BackoutThresholdException, TimeOutException {
		return send(conn, queueName, null, 1, null, expireAfter, replyQN, replyToQMName, encoding, msg);
	}

	public MQStringMessageReport sendMessageWithEncoding(MQQueueManager conn, String queueName, String replyQN,
			String replyToQMName, String msg, int expireAfter, int encoding) throws MQException, IOException,
			BackoutQueueFullException, BackoutThresholdException, TimeOutException {
		return sendMessageWithReplyToWithEncoding(conn, queueName, replyQN, replyToQMName, msg, expireAfter, encoding);
	}

	private MQStringMessageReport send(MQQueueManager conn, String queueName, String qmName, int messageType,
			byte[] correlId, int expiry, String replyQN, String replyToQMName, int encoding, String msg)
			throws MQException, IOException {
		MQMessage message = StringMsgTransceiver.message(messageType, expiry, replyQN, replyToQMName, "");
		if (replyQN != null) {
			// confirm on arrival, confirm on delivery, expiration
			message.report = 256 + 2048 + 2097152;
		}
		if (correlId != null) {
			message.correlationId = correlId;
		}
		message.characterSet = encoding;
		message.writeString(msg);
		MQStringMessageReport sent = new MQStringMessageReport();
		sent.setMQMessage(transceiver.send(conn, queueName, qmName, message));
		sent.setMesseageContent(msg);
		return sent;
	}
}
