/*
 * Wraps a pool of IBM MQ queue-manager connections behind one shared helper, and receives and
 * sends string messages with report options through a fresh TransceiverReport on each call.
 * initializeInstance must run first: it stores the queue-manager name, pool size and timeout, then
 * blocks until the inherited mqConnectionManager is built, and instance() returns the stored
 * helper. Each operation takes a connection from the manager, performs one TransceiverReport call,
 * and then returns the connection or, after an MQException, removes it. Failures raise or clear
 * alarms through AlarmServiceImpl. Most failures also pause the calling thread before rethrowing
 * as MQListenException or MQSendException.
 */
package com.norrifen.mq.util;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.norrifen.adapters.mqadapter.MQConnectionManager;
import com.norrifen.adapters.mqadapter.MQStringMessage;
import com.norrifen.adapters.mqadapter.exception.AdapterMQException;
import com.norrifen.adapters.mqadapter.exception.BackoutQueueFullException;
import com.norrifen.adapters.mqadapter.exception.BackoutThresholdException;
import com.norrifen.adapters.mqadapter.exception.MQParameterException;
import com.norrifen.adapters.mqadapter.exception.TerminationException;
import com.norrifen.adapters.mqadapter.exception.TimeOutException;
import com.norrifen.adapters.mqadapterreport.MQStringMessageReport;
import com.norrifen.adapters.mqadapterreport.TransceiverReport;
import com.norrifen.alarm.service.AlarmServiceImpl;
import com.norrifen.exception.mq.MQListenException;
import com.norrifen.exception.mq.MQSendException;

import java.io.IOException;
import java.util.Properties;

public class MQHelperReport extends BaseMQHelper {
	/**
	 * Alarm id that this class only ever clears: after initMQ succeeds and after successful
	 * listens and sends. Nothing here raises it.
	 */
	public static int ALARM_MQ_EEROR = 1001;
	/**
	 * Alarm id raised whenever a single-shot getConnection fails, and cleared as soon as one
	 * succeeds, in the listen and send methods that do not retry.
	 */
	public static int ALARM_MQ_EEROR2 = 10012;
	/**
	 * Alarm id raised with the queue name as its only parameter when a TimeOutException occurs,
	 * and cleared after a successful listen or send.
	 */
	public static int ALARM_MQ_TIME_OUT_EEROR = 10013;
	/**
	 * Set only by initializeInstance; instance() hands out this one object to all callers.
	 */
	private static MQHelperReport uniqueHelper = null;
	/**
	 * -1 and null in these three fields mean "not configured yet"; instance() refuses to build a
	 * helper while any of them still holds that value.
	 */
	private static int poolSize = -1;
	private static String qmName = null;
	private static long timeOut = -1;	

	/**
	 * Private so that instances come only from initializeInstance.
	 */
	private MQHelperReport() {
	}

	/**
	 * Returns null while the stored settings are unconfigured, that is, before initializeInstance
	 * has been called. Because this method and initializeInstance synchronize on the class, a
	 * caller waits here while another thread is still inside initializeInstance's connection loop.
	 */
	public static synchronized MQHelperReport instance() {
		if (uniqueHelper == null) {
			// A null return tells the caller that no queue manager has been configured; callers
			// must check for it.
			if ((poolSize == -1) || (qmName == null) || (timeOut == -1)) {
				return null;
			}
			initializeInstance(qmName, poolSize, timeOut);
		}
		return uniqueHelper;

	}

	public static synchronized void initializeInstance(String qmName, int poolSize, long queueTimeOut) {
		// The new helper is assigned before initMQ runs. initMQ does not return until a
		// connection manager is built, so this call, and instance() in other threads meanwhile,
		// can block indefinitely while the queue manager is unreachable. Each call replaces any
		// earlier singleton.
		uniqueHelper = new MQHelperReport();
		// The settings are stored in the static fields so that instance() can later pass its
		// "configured" check.
		MQHelperReport.qmName = qmName;
		MQHelperReport.poolSize = poolSize;
		MQHelperReport.timeOut = queueTimeOut;
		uniqueHelper.initMQ(qmName, poolSize, queueTimeOut);

	}

	/**
	 * Builds the connection manager from a Properties bag and retries forever until it is built,
	 * so the thread is held for as long as the queue manager stays unreachable.
	 */
	private void initMQ(String qmName, int poolSize, long queueTimeOut) {
		log.info("Initializing MQ Connections  ");
		Properties props = new Properties();
		// The connection manager reads these three keys; pool size and timeout are turned into
		// strings by concatenating them with "".
		props.setProperty("MQ_MANAGER_NAME", qmName);
		props.setProperty("POOL_SIZE", "" + poolSize);
		props.setProperty("WAIT_TIME_OUT_NAME", "" + queueTimeOut);

		boolean mqSetupSucess = false;
		// Each failed attempt logs the error and pauses 30 seconds. For example, a queue manager
		// that comes up after 95 seconds is reached on the fourth attempt, at about 90 seconds
		// plus build time.
		while (!mqSetupSucess) {
			try {
				mqConnectionManager = new MQConnectionManager(props, qmName);
				// A successful build clears the general MQ alarm in case an earlier run left it
				// raised.
				AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR);
				log.info("MQ Connection Initialized Successfully ");
				mqSetupSucess = true;

			} catch (MQParameterException e) {
				log.error(" Error While initilizing MQ \n", e);

				// An interrupt only cuts this pause short. The loop still goes on, because the
				// flag stays false.
				try {
					Thread.sleep(30000);
				} catch (Exception ex) {
					log.equals(ex);
				}
				mqSetupSucess = false;
			} catch (AdapterMQException e) {

				log.error(" Error While initilizing MQ \n", e);

				try {
					Thread.sleep(30000);
				} catch (Exception ex) {
					log.equals(ex);
				}
				mqSetupSucess = false;
			}
		}
		log.info(" Finished Initializing MQ Connections successfully ");
	}

	/**
	 * Receives one message through getMessageWithoutCommit. On success the connection is neither
	 * returned nor removed, so it stays checked out of the pool after this method ends. This
	 * method does not touch any alarms, unlike listenToMQ.
	 */
	public MQStringMessageReport listenToMQWithoutCommit(String queueName) throws MQListenException,TerminationException {
		log.debug("Will start listenting to MQ on queue [" + queueName + "]");
		TransceiverReport msgSender = new TransceiverReport();
		MQQueueManager conn = null;
		MQStringMessageReport msg = null;
		// attempt counts tries up to 10. With every try failing, the post-increment check passes
		// 1<10 through 9<10 and stops at 10<10. That gives ten tries and ten 30-second sleeps,
		// about 300 seconds in all.
		int attempt = 1;
		try {
			do {
				try {
					conn = mqConnectionManager.getConnection();
					break;
				} catch (AdapterMQException e) {
					log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");
					Thread.sleep(30000);
				}
			} while (conn == null && attempt++ < 10);
		} catch (InterruptedException ie) {
			// An interrupt during any sleep leaves the whole retry loop at once, with conn still
			// null, so the call ends with the cannot-create-connection error below.
			log.info("Sleeping interrupted");
		}

		// Reached after ten failed tries or an interrupt; the error id is an inherited constant,
		// and no cause is attached.
		if (conn == null) {
			throw new MQListenException("Could not create a new connection", MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}
		try {
			// The connection is deliberately kept on the success path. Only the two catch blocks
			// below give it back, in different ways.
			msg =  msgSender.getMessageWithoutCommit(conn, queueName);
			// 4 is the MQ report message type
			if (msg.getMsgType() == 4)
				log.info("New report message received");
			else
				log.info("New message received\n" + msg.getMesseageContent());
			return msg;
		} catch (MQException mqe) {
			// An MQ-level failure makes the connection suspect, so it is removed from the pool
			// instead of reused; the MQException itself is not attached to the thrown error.
			mqConnectionManager.removeConnection(conn);
			throw new MQListenException("Queue operation exception", MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);
		} catch (TerminationException te) {
			// A TerminationException leaves the connection usable, so it goes back to the pool,
			// and the same exception is rethrown to the caller unchanged.
			mqConnectionManager.returnConnection(conn);
			throw te;
		}
	}
	
	/**
	 * Receives one message in a single attempt, with no retry. A failed getConnection raises the
	 * connection alarm, pauses 30 seconds and throws. A successful receive clears the general and
	 * timeout alarms. The finally block hands the connection to returnConnection on every path
	 * after it was obtained.
	 */
	public MQStringMessageReport listenToMQ(String queueName) throws MQListenException {
		log.debug("Will start listenting to MQ on queue [" + queueName + "]");
		TransceiverReport msgSender = new TransceiverReport();
		MQQueueManager conn = null;		
		try {
			conn = mqConnectionManager.getConnection();
			// Getting a connection proves the pool works again, so the connection alarm is cleared
			// at once, before the receive.
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
		} catch (AdapterMQException e) {
			log.error(e);
			e.printStackTrace();
			// The raise happens before the pause, so the alarm is visible for the whole 30
			// seconds.
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR2);
			try {
				// Every failure path in this method pauses 30 seconds before it throws. A caller
				// that calls again right away in a loop therefore tries at most about twice a
				// minute while the problem lasts.
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQListenException("AdapterMQException", e);
		}
		try {
			log.debug("Will start listenting to MQ Now ");
			// The message content is written to the debug log below, so payloads reach the logs
			// whenever debug is on.
			MQStringMessageReport msg = msgSender.getMessage(conn, queueName);
			// Both alarms are cleared only after a message has really arrived.
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR);
			AlarmServiceImpl.clearAlarm(ALARM_MQ_TIME_OUT_EEROR);

			log.debug("New message received:\n" + msg.getMesseageContent());
			return msg;
		} catch (BackoutQueueFullException e) {
			log.error(e.getMessage(), e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQListenException("BackoutQueueFullException", e);
		} catch (MQException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			// Only the MQException branch and the catch-all branch remove the connection.
			// Backout-queue, threshold, timeout and IO failures keep it for reuse.
			mqConnectionManager.removeConnection(conn);
			throw new MQListenException("MQException", e);
		} catch (IOException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQListenException("IOException", e);
		} catch (BackoutThresholdException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQListenException("BackoutThresholdException", e);
		} catch (TimeOutException e) {
			log.error(e);
			e.printStackTrace();
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			// The queue name becomes the alarm's only parameter, so the alarm shows which queue
			// timed out.
			String[] params = { queueName };
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_TIME_OUT_EEROR, params);
			throw new MQListenException("TimeOutException", e);
		} catch (Exception e) {
			// This catches any remaining exception, unchecked ones included, such as a failure
			// while reading the message. It treats the connection as broken and removes it.
			e.printStackTrace();
			mqConnectionManager.removeConnection(conn);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			throw new MQListenException("Exception", e);
		} finally {
			// This also runs after removeConnection in the MQException and catch-all branches, so
			// returnConnection sees those connections too.
			mqConnectionManager.returnConnection(conn);
		}
	}

	/**
	 * Same flow, alarms and per-exception handling as listenToMQ. The only difference is that
	 * encode and decode are passed through to getMessageWithEncodeDecode for the transceiver to
	 * apply.
	 */
	public MQStringMessageReport listenToMQWithEncodeDecode(String queueName,String encode,String decode) throws MQListenException {
		log.debug("Will start listenting to MQ on queue [" + queueName + "]");
		TransceiverReport msgSender = new TransceiverReport();

		MQQueueManager conn = null;
		try {
			conn = mqConnectionManager.getConnection();
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
		} catch (AdapterMQException e) {
			log.error(e);
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR2);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQListenException("AdapterMQException", e);
		}
		try {
			log.debug("Will start listenting to MQ Now ");
			// The content logged below is the message as returned after the transceiver has
			// applied the given encode and decode values.
			MQStringMessageReport msg =  msgSender.getMessageWithEncodeDecode(conn, queueName, encode, decode);
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR);
			AlarmServiceImpl.clearAlarm(ALARM_MQ_TIME_OUT_EEROR);

			log.debug("New message received:\n" + msg.getMesseageContent());
			return msg;
		} catch (BackoutQueueFullException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQListenException("BackoutQueueFullException", e);
		} catch (MQException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			mqConnectionManager.removeConnection(conn);
			throw new MQListenException("MQException", e);
		} catch (IOException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQListenException("IOException", e);
		} catch (BackoutThresholdException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQListenException("BackoutThresholdException", e);
		} catch (TimeOutException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			String[] params = { queueName };
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_TIME_OUT_EEROR, params);
			throw new MQListenException("TimeOutException", e);
		} catch (Exception e) {
			mqConnectionManager.removeConnection(conn);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			e.printStackTrace();
			throw new MQListenException("Exception", e);
		} finally {
			// As in listenToMQ, every path that got a connection ends here, whether it succeeded,
			// failed or removed it.
			mqConnectionManager.returnConnection(conn);
		}
	}

	
	/**
	 * Sends msg with a correlation id and report reply-to settings, using an explicit encoding,
	 * and returns the report object produced by the transceiver. Connection handling matches
	 * listenToMQ: one try, the connection alarm on failure, a 30-second pause before every thrown
	 * MQSendException, and a return in finally.
	 */
	public MQStringMessageReport sendToMQWithCorrelWithencoding(String msg, byte[] correlId, String replyQN,
			String replyToQMName, int expireAfter, String reportReplyToQueueName, String reportReplyToQueueManagerName,
			int encoding) throws MQSendException {
		log.debug("Sending Reply to channel[" + msg + "]");
		MQStringMessageReport report = null;
		TransceiverReport msgSender = new TransceiverReport();

		MQQueueManager conn = null;
		try {
			conn = mqConnectionManager.getConnection();
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
		} catch (AdapterMQException e) {
			log.error("Unable to get connection to send [" + msg + "]", e);
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR2);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQSendException("AdapterMQException", e);
		}
		try {
			// replyQN and replyToQMName name the destination passed to the transceiver. The two
			// report fields say where report messages should go.
			report =  msgSender.sendMessageWithCorrelationWithEncoding(conn, replyQN, replyToQMName, msg, correlId,
					expireAfter, reportReplyToQueueName, reportReplyToQueueManagerName, encoding);
			// Only the general alarm is cleared on success here; the timeout alarm is left as it
			// was.
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR);
			return report;
		} catch (BackoutQueueFullException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			throw new MQSendException("BackoutQueueFullException", e);
		} catch (MQException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			mqConnectionManager.removeConnection(conn);
			log.error(e);
			throw new MQSendException("MQException", e);
		} catch (IOException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			throw new MQSendException("IOException", e);
		} catch (BackoutThresholdException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			throw new MQSendException("BackoutThresholdException", e);
		} catch (TimeOutException e) {
			// A timeout in this method raises no alarm, unlike the other single-shot send methods,
			// which raise the timeout alarm with the queue name.
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			throw new MQSendException("TimeOutException", e);
		} catch (Exception e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			mqConnectionManager.removeConnection(conn);
			log.error(e);
			throw new MQSendException("Exception", e);
		} finally {
			mqConnectionManager.returnConnection(conn);
		}
	}
	
	/**
	 * Sends msg with a correlation id and report reply-to settings, retrying only the connection
	 * step. This method never touches alarms and attaches no cause to its exceptions. It throws
	 * one of three inherited error ids: no connection, queue operation failed, or IO failed.
	 */
	public MQStringMessageReport sendToMQWithCorrel(String msg, byte[] correlId, String qName, String qMName, int expireAfter, String reportReplyToQueueName, String reportReplyToQueueManagerName) throws MQSendException {
		
		TransceiverReport sender = new TransceiverReport();
		MQStringMessageReport report = null;
		MQQueueManager conn = null;
		
		// Six tries at most: the check passes 1<6 through 5<6 and stops at 6<6. Each failed try
		// sleeps 5 seconds, so about 30 seconds are lost before giving up.
		int attempt = 1;
		do {
			try {
				conn = mqConnectionManager.getConnection();
				break;
			} catch (AdapterMQException e) {
				log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");
				try {					
					// An interrupt here is logged, and the loop still goes on to its next try.
					Thread.sleep(5000);
				} catch (InterruptedException ie) {
					log.info("Sleeping interrupted");
				}
			}
		} while (conn == null && attempt++ < 6);
		
		if (conn == null) {
			// Reached only after all six tries have failed.
			throw new MQSendException(MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}
		try {
			report = sender.sendMessageWithCorrelation(conn, qName, qMName, msg, correlId, expireAfter, reportReplyToQueueName, reportReplyToQueueManagerName);
			
		} catch (MQException e) {
			// After an MQException the connection is dropped from the pool rather than reused.
			mqConnectionManager.removeConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);
		} catch (IOException e) {	
			// An IO failure is not taken as a broken connection, so the connection goes back to
			// the pool before the error is thrown.
			mqConnectionManager.returnConnection(conn);	
			throw new MQSendException(MQ_EXCEPTION_ID_IO_OPERATION_FAILED);
		}
		// The success path returns the connection explicitly, because this method has no finally
		// block.
		mqConnectionManager.returnConnection(conn);
		return report;
	}

	/**
	 * Fire-and-forget send with an explicit encoding and report reply-to settings; nothing is
	 * returned. Connection alarm, 30-second pauses, per-exception handling and the return in
	 * finally follow the same pattern as listenToMQ.
	 */
	public void sendToMQWithEncoding(String msg, String queuName,int expireAfter, String reportReplyToQueueName,String reportReplyToQueueManagerName, int encoding)
			throws MQSendException {
		log.debug("Sending message to Internal Service [" + msg + "]");
		TransceiverReport msgSender = new TransceiverReport();

		MQQueueManager conn = null;
		try {
			conn = mqConnectionManager.getConnection();
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
		} catch (AdapterMQException e) {
			log.error("Unable to get connection to send [" + msg + "]", e);
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR2);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQSendException("AdapterMQException", e);
		}
		try {
			// A completed send clears both the general and the timeout alarm.
			msgSender.sendMessageWithEncoding(conn, queuName, msg, expireAfter, reportReplyToQueueName,
					reportReplyToQueueManagerName, encoding);
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR);
			AlarmServiceImpl.clearAlarm(ALARM_MQ_TIME_OUT_EEROR);
		} catch (BackoutQueueFullException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			throw new MQSendException("BackoutQueueFullException", e);
		} catch (MQException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			mqConnectionManager.removeConnection(conn);
			log.error(e);
			throw new MQSendException("MQException", e);
		} catch (IOException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			throw new MQSendException("IOException", e);
		} catch (BackoutThresholdException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			throw new MQSendException("BackoutThresholdException", e);
		} catch (TimeOutException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			// The queue that timed out is passed as the alarm parameter before the send error is
			// thrown.
			String[] params = { queuName };
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_TIME_OUT_EEROR, params);
			log.error(e);
			throw new MQSendException("TimeOutException", e);
		} catch (Exception e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			mqConnectionManager.removeConnection(conn);
			log.error(e);
			throw new MQSendException("Exception", e);
		} finally {
			// Every path that obtained a connection passes it to returnConnection here, including
			// after removeConnection.
			mqConnectionManager.returnConnection(conn);
		}
	}

	/**
	 * Same as sendToMQWithEncoding but without an encoding argument, so the transceiver chooses
	 * how the text is encoded.
	 */
	public void sendToMQ(String msg, String queuName, int expireAfter, String reportReplyToQueueName,
			String reportReplyToQueueManagerName) throws MQSendException {
		log.debug("Sending message to Internal Service [" + msg + "]");
		TransceiverReport msgSender = new TransceiverReport();

		MQQueueManager conn = null;
		try {
			conn = mqConnectionManager.getConnection();
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
		} catch (AdapterMQException e) {
			log.error("Unable to get connection to send [" + msg + "]", e);
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR2);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQSendException("AdapterMQException", e);
		}
		try {
			// The only difference from sendToMQWithEncoding is this transceiver call; all alarm
			// and pause handling is the same.
			msgSender.sendMessage(conn, queuName, msg, expireAfter, reportReplyToQueueName,
					reportReplyToQueueManagerName);
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR);
			AlarmServiceImpl.clearAlarm(ALARM_MQ_TIME_OUT_EEROR);
		} catch (BackoutQueueFullException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			throw new MQSendException("BackoutQueueFullException", e);
		} catch (MQException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			mqConnectionManager.removeConnection(conn);
			log.error(e);
			throw new MQSendException("MQException", e);
		} catch (IOException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			throw new MQSendException("IOException", e);
		} catch (BackoutThresholdException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			throw new MQSendException("BackoutThresholdException", e);
		} catch (TimeOutException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			String[] params = { queuName };
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_TIME_OUT_EEROR, params);
			log.error(e);
			throw new MQSendException("TimeOutException", e);
		} catch (Exception e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			mqConnectionManager.removeConnection(conn);
			log.error(e);
			throw new MQSendException("Exception", e);
		} finally {
			mqConnectionManager.returnConnection(conn);
		}
	}

	

	/**
	 * Sends msg to queueName with reply-to queue and queue manager set, using an explicit
	 * encoding, and returns the message object the transceiver reports as sent. This method uses
	 * single-shot connection handling with alarms and 30-second pauses.
	 */
	public MQStringMessageReport sendMessageOnlyWithEncoding(String msg, String queueName, String replyQN,
			String replyToQMName, int expireAfter, int encoding) throws MQSendException {
		MQStringMessageReport messageSent = null;
		log.debug("Sending message to Internal Service [" + msg + "]");
		TransceiverReport msgSender = new TransceiverReport();

		MQQueueManager conn = null;
		try {
			conn = mqConnectionManager.getConnection();
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
		} catch (AdapterMQException e) {
			log.error("Unable to get connection to send [" + msg + "]", e);
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR2);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQSendException("AdapterMQException", e);
		}
		try {
			// messageSent stays null only if an exception is thrown, and every catch rethrows, so
			// a normal return always carries the transceiver's result.
			messageSent =  msgSender.sendMessageWithReplyToWithEncoding(conn, queueName, replyQN, replyToQMName, msg,
					expireAfter, encoding);
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR);
			AlarmServiceImpl.clearAlarm(ALARM_MQ_TIME_OUT_EEROR);
		} catch (BackoutQueueFullException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			throw new MQSendException("BackoutQueueFullException", e);
		} catch (MQException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			mqConnectionManager.removeConnection(conn);
			throw new MQSendException("MQException", e);
		} catch (IOException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQSendException("IOException", e);
		} catch (BackoutThresholdException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQSendException("BackoutThresholdException", e);
		} catch (TimeOutException e) {
			log.error(e);
			String[] params = { queueName };
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_TIME_OUT_EEROR, params);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQSendException("TimeOutException", e);
		} catch (Exception e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			mqConnectionManager.removeConnection(conn);
			log.error(e);
			throw new MQSendException("Exception", e);
		} finally {
			mqConnectionManager.returnConnection(conn);
		}
		// Reached only after finally has returned the connection.
		return messageSent;
	}
	
	/**
	 * Sends msg with reply-to queue and queue manager set, using the quiet retry pattern of
	 * sendToMQWithCorrel: six tries with 5-second sleeps, no alarms, and bare error ids.
	 */
	public MQStringMessageReport sendMessageOnly(String msg, String qName, String replyQ, String replyQManager, int expireAfter) throws MQSendException {
		
		TransceiverReport sender = new TransceiverReport();
		MQStringMessageReport messageSent =null;
		MQQueueManager conn = null;
		
		int attempt = 1;
		do {
			try {
				conn = mqConnectionManager.getConnection();
				break;
			} catch (AdapterMQException e) {
				log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");
				try {					
					Thread.sleep(5000);
				} catch (InterruptedException ie) {
					log.info("Sleeping interrupted");
				}
			}
		} while (conn == null && attempt++ < 6);
		
		if (conn == null) {
			throw new MQSendException(MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}
		try {
			// The transceiver's returned object is passed straight back to the caller.
			messageSent = sender.sendMessageWithReplyTo(conn, qName, replyQ, replyQManager, msg, expireAfter);
			
		} catch (MQException e) {
			mqConnectionManager.removeConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);
		} catch (IOException e) {	
			mqConnectionManager.returnConnection(conn);	
			throw new MQSendException(MQ_EXCEPTION_ID_IO_OPERATION_FAILED);
		}
		mqConnectionManager.returnConnection(conn);
		return messageSent;
	}
	
	/**
	 * Sends to qName on the queue manager qMName with a reply-to pair and the given correlation
	 * id. It uses the six-try, 5-second retry pattern with no alarms.
	 */
	public MQStringMessageReport sendToMQWithCorrelWithReply(String msg, byte[] correlId, String qName, String qMName, String replyQ, String replyQManager, int expireAfter) throws MQSendException {
		
		TransceiverReport sender = new TransceiverReport();
		MQStringMessageReport messageSent = null;
		MQQueueManager conn = null;
		
		int attempt = 1;
		do {
			try {
				conn = mqConnectionManager.getConnection();
				break;
			} catch (AdapterMQException e) {
				log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");
				try {					
					Thread.sleep(5000);
				} catch (InterruptedException ie) {
					log.info("Sleeping interrupted");
				}
			}
		} while (conn == null && attempt++ < 6);
		
		if (conn == null) {
			throw new MQSendException(MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}
		try {
			// sendToMQWithReply(6 args) calls the same transceiver method with a null correlation
			// id. That is the only thing separating these two methods.
			messageSent = sender.sendMessageWithReplyToRemote(conn, qName, qMName, replyQ, replyQManager, msg, expireAfter, correlId);
			
		} catch (MQException e) {
			mqConnectionManager.removeConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);
		} catch (IOException e) {	
			mqConnectionManager.returnConnection(conn);	
			throw new MQSendException(MQ_EXCEPTION_ID_IO_OPERATION_FAILED);
		}
		mqConnectionManager.returnConnection(conn);
		return messageSent;
	}

	/**
	 * Same as sendToMQWithCorrelWithReply except that no correlation id is supplied.
	 */
	public MQStringMessageReport sendToMQWithReply(String msg, String qName, String qMName, String replyQ, String replyQManager, int expireAfter) throws MQSendException {
		
		TransceiverReport sender = new TransceiverReport();
		MQStringMessageReport messageSent = null;
		MQQueueManager conn = null;
		
		int attempt = 1;
		do {
			try {
				conn = mqConnectionManager.getConnection();
				break;
			} catch (AdapterMQException e) {
				log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");
				try {					
					Thread.sleep(5000);
				} catch (InterruptedException ie) {
					log.info("Sleeping interrupted");
				}
			}
		} while (conn == null && attempt++ < 6);
		
		if (conn == null) {
			throw new MQSendException(MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}
		try {
			// A null correlation id is passed, leaving it to the transceiver to decide what id the
			// message carries.
			messageSent = sender.sendMessageWithReplyToRemote(conn, qName, qMName, replyQ, replyQManager, msg, expireAfter, null);
			
		} catch (MQException e) {
			mqConnectionManager.removeConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);
		} catch (IOException e) {	
			mqConnectionManager.returnConnection(conn);	
			throw new MQSendException(MQ_EXCEPTION_ID_IO_OPERATION_FAILED);
		}
		mqConnectionManager.returnConnection(conn);
		return messageSent;
	}


	
	/**
	 * Sends with a reply-to pair and an explicit encoding and returns the transceiver's result.
	 * Alarm and pause handling is the same as in sendMessageOnlyWithEncoding, but this method
	 * calls sendMessageWithEncoding rather than sendMessageWithReplyToWithEncoding.
	 */
	public MQStringMessageReport sendToMQWithReplyWithEncoding(String msg, String queueName, String replyQN,
			String replyToQMName, int expireAfter, int encoding) throws MQSendException {
		MQStringMessageReport responseMsg = null;
		log.debug("Sending message to Internal Service [" + msg + "]");
		TransceiverReport msgSender = new TransceiverReport();

		MQQueueManager conn = null;
		try {
			conn = mqConnectionManager.getConnection();
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
		} catch (AdapterMQException e) {
			log.error("Unable to get connection to send [" + msg + "]", e);
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR2);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQSendException("AdapterMQException", e);
		}
		try {
			// This seven-argument overload of sendMessageWithEncoding takes the reply-to pair,
			// unlike the six-argument one used by sendToMQWithEncoding, which takes report queues.
			responseMsg = msgSender.sendMessageWithEncoding(conn, queueName, replyQN, replyToQMName, msg, expireAfter,
					encoding);
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR);
			AlarmServiceImpl.clearAlarm(ALARM_MQ_TIME_OUT_EEROR);
		} catch (BackoutQueueFullException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			throw new MQSendException("BackoutQueueFullException", e);
		} catch (MQException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			mqConnectionManager.removeConnection(conn);
			throw new MQSendException("MQException", e);
		} catch (IOException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQSendException("IOException", e);
		} catch (BackoutThresholdException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQSendException("BackoutThresholdException", e);
		} catch (TimeOutException e) {
			log.error(e);
			String[] params = { queueName };
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_TIME_OUT_EEROR, params);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQSendException("TimeOutException", e);
		} catch (Exception e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			mqConnectionManager.removeConnection(conn);
			log.error(e);
			throw new MQSendException("Exception", e);
		} finally {
			mqConnectionManager.returnConnection(conn);
		}
		return responseMsg;
	}

	/**
	 * Same as sendToMQWithReplyWithEncoding without an encoding argument, except in how a timeout
	 * is handled.
	 */
	public MQStringMessageReport sendToMQWithReply(String msg, String queueName, String replyQN, String replyToQMName,
			int expireAfter) throws MQSendException {
		MQStringMessageReport responseMsg = null;
		log.debug("Sending message to Internal Service [" + msg + "]");
		TransceiverReport msgSender = new TransceiverReport();

		MQQueueManager conn = null;
		try {
			conn = mqConnectionManager.getConnection();
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
		} catch (AdapterMQException e) {
			log.error("Unable to get connection to send [" + msg + "]", e);
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR2);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQSendException("AdapterMQException", e);
		}
		try {
			// A successful send clears both the general and the timeout alarm.
			responseMsg = msgSender.sendMessage(conn, queueName, replyQN, replyToQMName, msg, expireAfter);
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR);
			AlarmServiceImpl.clearAlarm(ALARM_MQ_TIME_OUT_EEROR);
		} catch (BackoutQueueFullException e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			log.error(e);
			throw new MQSendException("BackoutQueueFullException", e);
		} catch (MQException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			mqConnectionManager.removeConnection(conn);
			throw new MQSendException("MQException", e);
		} catch (IOException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQSendException("IOException", e);
		} catch (BackoutThresholdException e) {
			log.error(e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			throw new MQSendException("BackoutThresholdException", e);
		} catch (TimeOutException e) {
			log.error(e);
			// Unlike the other failure branches in this method, a timeout raises its alarm and
			// throws at once, without the 30-second pause.
			String[] params = { queueName };
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_TIME_OUT_EEROR, params);
			throw new MQSendException("TimeOutException", e);
		} catch (Exception e) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				log.error(e.getMessage(), e);
			}
			mqConnectionManager.removeConnection(conn);
			log.error(e);
			throw new MQSendException("Exception", e);
		} finally {
			mqConnectionManager.returnConnection(conn);
		}
		return responseMsg;
	}
	
	/**
	 * Copies a message to its backout queue and then commits the original, or backs it out if
	 * anything fails. commit and backout are inherited, and each takes the same MQStringMessage.
	 */
	@Override
	public void moveToBackoutQueue(MQStringMessage mqStrMessage) {
		try {
			log.debug("Sending message to backout queue ...");
			// The original message id becomes the copy's correlation id, and the backout queue is
			// addressed on the message's reply-to queue manager. -1 is passed as expireAfter, and
			// null for both report reply-to fields.
			this.sendToMQWithCorrel(mqStrMessage.getMesseageContent(), mqStrMessage.getMessageID(), mqStrMessage.getBackoutQueue(), mqStrMessage.getReplyToQueueManager(), -1, null, null);
			log.debug("Message sent successfully to backout queue");
			// Commit runs only after the send returns normally. If commit itself throws, the catch
			// below runs backout even though the copy is already on the backout queue.
			this.commit(mqStrMessage);
		} catch (Exception e) {
			// A copy that did not reach the backout queue leaves the original on its own queue.
			log.error("Could not send message\n" + mqStrMessage.getMesseageContent() + "\nto backout queue", e);
			// The catch takes every exception, so this method never throws. Callers learn of a
			// failure only from the log.
			this.backout(mqStrMessage);
		}
	}

}
