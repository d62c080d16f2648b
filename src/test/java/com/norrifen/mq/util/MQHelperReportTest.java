/*
 * Exercises MQHelperReport against the queue manager QM.REPORT. It covers reports on arrival and
 * on commit, correlation and reply-to fields, charset conversion, moving a failed message to its
 * backout queue, and dropping connections after failed sends. Per-queue behaviour, such as the
 * backout queue or a maximum depth, is set through system properties named after the queue.
 * Emptiness is checked with a raw MQ get, so no listener pause has to be waited out.
 */
package com.norrifen.mq.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueueManager;
import com.norrifen.adapters.mqadapterreport.MQStringMessageReport;
import com.norrifen.adapters.mqadapterreport.TransceiverReport;
import com.norrifen.cachemanager.base.NorrifenCacheManager;
import com.norrifen.exception.mq.MQSendException;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

public class MQHelperReportTest {

	private static final String QM = "QM.REPORT";

	/**
	 * Shared by all tests; aSendThatFailsDropsItsConnection takes its own reference after
	 * initializing again.
	 */
	private static MQHelperReport helper;

	@BeforeClass
	public static void pool() {
		NorrifenCacheManager.init("config/configuration");
		MQHelperReport.initializeInstance(QM, 2, 1000);
		helper = MQHelperReport.instance();
	}

	/**
	 * Looks at the queue without waiting (MQHelperReport's own listeners pause 30 s on a time out).
	 */
	private static void assertEmpty(String queue) throws Exception {
		try {
			new MQQueueManager(QM).accessQueue(queue, 33, null, null, null).get(new MQMessage(), new MQGetMessageOptions());
			fail(queue + " should be empty");
		} catch (MQException e) {
			// no message available
			assertEquals(2033, e.reasonCode);
		}
	}

	private static void assertReport(int feedback, byte[] correlationId, String queue) throws Exception {
		// The report must carry the expected type and feedback code, and the sent message's id as
		// its correlation id.
		MQStringMessageReport report = helper.listenToMQ(queue);
		assertEquals(4, report.getMsgType());
		assertEquals(feedback, report.getMQMessage().feedback);
		assertArrayEquals(correlationId, report.getMQMessage().correlationId);
	}

	@Test
	public void sentMessageIsReportedOnArrivalAndOnDelivery() throws Exception {
		MQStringMessageReport sent = helper.sendMessageOnly("hello", "WORK.Q", "WORK.REPORTS", QM, -1);
		// confirm on arrival
		assertReport(259, sent.getMessageID(), "WORK.REPORTS");
		// Only the arrival report so far.
		assertEmpty("WORK.REPORTS");
		MQStringMessageReport got = helper.listenToMQWithoutCommit("WORK.Q");
		assertEquals("hello", got.getMesseageContent());
		assertEquals(1, got.getMsgType());
		// A get without commit sends no delivery report yet.
		assertEmpty("WORK.REPORTS");
		helper.commit(got);
		// confirm on delivery
		assertReport(260, sent.getMessageID(), "WORK.REPORTS");

		// A datagram with a correlation id and an explicit CCSID still asks for an arrival report
		// on DATA.REPORTS.
		MQStringMessageReport datagram = helper.sendToMQWithCorrelWithencoding("data", new byte[24], "DATA.Q", QM, -1,
				"DATA.REPORTS", QM, 1208);
		assertReport(259, datagram.getMessageID(), "DATA.REPORTS");
	}

	@Test
	public void replyCarriesTheCorrelationId() throws Exception {
		// Exactly 24 ASCII bytes, 11 for "request id " plus 13 digits, which is the size of an MQ
		// correlation id.
		byte[] correlationId = "request id 0000000000001".getBytes("US-ASCII");
		// With no reply-to queue or manager, this is a plain message that only carries the
		// correlation id.
		helper.sendToMQWithCorrel("answer", correlationId, "ANSWER.Q", QM, -1, null, null);
		MQStringMessageReport reply = helper.listenToMQ("ANSWER.Q");
		assertEquals("answer", reply.getMesseageContent());
		assertArrayEquals(correlationId, reply.getMQMessage().correlationId);

		helper.sendToMQWithCorrelWithReply("ask", correlationId, "ANSWER.Q", QM, "ASK.REPLY", QM, -1);
		MQStringMessageReport request = helper.listenToMQ("ANSWER.Q");
		assertArrayEquals(correlationId, request.getMQMessage().correlationId);
		assertEquals("ASK.REPLY", request.getMQMessage().replyToQueueName);
		// The arrival report goes to the reply-to queue ASK.REPLY, correlated to the request's own
		// message id.
		assertReport(259, request.getMessageID(), "ASK.REPLY");
	}

	@Test
	public void encodeDecodeGivesTheTextBackInTheDecodeCharset() throws Exception {
		String arabic = "عربي";
		// the UTF-8 bytes of the Arabic text, sent as ISO-8859-1 (CCSID 819) text
		String asLatin1 = new String(arabic.getBytes("UTF-8"), "ISO-8859-1");
		helper.sendToMQWithEncoding(asLatin1, "ENCODED.Q", -1, null, null, 819);
		// a charset Java does not know leaves the message on its queue (the helper would pause 30 s)
		try {
			new TransceiverReport().getMessageWithEncodeDecode(new MQQueueManager(QM), "ENCODED.Q", "NO-SUCH-CHARSET", "UTF-8");
			fail("the charset is unknown");
		} catch (UnsupportedEncodingException e) {
			// expected
		}
		// The message is still on the queue. ISO-8859-1 turns the eight characters back into the
		// eight bytes, and read as UTF-8 they give the Arabic text.
		assertEquals(arabic, helper.listenToMQWithEncodeDecode("ENCODED.Q", "ISO-8859-1", "UTF-8").getMesseageContent());
	}

	@Test
	public void moveToBackoutQueueCopiesAndCommits() throws Exception {
		System.setProperty("mq.backoutQueue.FAILING.Q", "FAILING.BACKOUT");
		helper.sendToMQ("failing", "FAILING.Q", -1, null, null);
		MQStringMessageReport failing = helper.listenToMQWithoutCommit("FAILING.Q");
		// The copy goes to the queue named by mq.backoutQueue.FAILING.Q, and the original get is
		// committed.
		helper.moveToBackoutQueue(failing);
		MQStringMessageReport copy = helper.listenToMQ("FAILING.BACKOUT");
		assertEquals("failing", copy.getMesseageContent());
		assertArrayEquals(failing.getMessageID(), copy.getMQMessage().correlationId);
		assertEmpty("FAILING.Q");

		// a copy that cannot be put leaves the message on its queue
		System.setProperty("mq.backoutQueue.STUCK.Q", "STUCK.BACKOUT");
		// A depth of 0 on the backout queue makes the copy fail.
		System.setProperty("mq.maxDepth.STUCK.BACKOUT", "0");
		helper.sendToMQ("stuck", "STUCK.Q", -1, null, null);
		helper.moveToBackoutQueue(helper.listenToMQWithoutCommit("STUCK.Q"));
		MQStringMessageReport stuck = helper.listenToMQWithoutCommit("STUCK.Q");
		assertEquals("stuck", stuck.getMesseageContent());
		// The failed move rolled the get back, so the message returns with a backout count of 1.
		assertEquals(1, stuck.getBackoutCount());
		// Committed so that STUCK.Q is left empty.
		helper.commit(stuck);
	}

	@Test
	public void instanceWaitsForTheInitializationUnderWay() throws Exception {
		// Initializes a new queue manager on one side while the other side sends through
		// instance(). The callable returns null, which is also the expected result.
		assertEquals(null, MQHelperTest.useDuringInitialization("QM.LATE.REPORT", new Runnable() {
			@Override
			public void run() {
				MQHelperReport.initializeInstance("QM.LATE.REPORT", 2, 1000);
			}
		}, new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				MQHelperReport.instance().sendToMQ("after the start", "LATE.Q", -1, null, null);
				return null;
			}
		}));
	}

	/**
	 * Waits out the 30 s pause of the two sends, which run side by side.
	 */
	@Test
	public void aSendThatFailsDropsItsConnection() throws Exception {
		MQHelperReport.initializeInstance(QM, 2, 1000);
		final MQHelperReport fresh = MQHelperReport.instance();
		// A depth of 0 makes both sends fail: one with an encoding on its own thread, one plain on
		// this thread, running side by side.
		System.setProperty("mq.maxDepth.FULL.Q", "0");
		Thread encoded = new Thread() {
			@Override
			public void run() {
				try {
					fresh.sendToMQWithEncoding("full", "FULL.Q", -1, null, null, 1208);
				} catch (MQSendException e) {
					// queue full
				}
			}
		};
		encoded.start();
		try {
			fresh.sendToMQ("full", "FULL.Q", -1, null, null);
			fail("the queue is full");
		} catch (MQSendException e) {
			// queue full
		}
		encoded.join();
		// With both sends failed, connection map 0 holds nothing, so neither failed connection
		// went back to it.
		assertTrue(fresh.mqConnectionManager.getConnectionMaps()[0].isEmpty());
	}
}
