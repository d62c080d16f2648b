/*
 * Exercises MQHelper, a singleton rebuilt before each test, against an in-process queue manager
 * that system properties steer per queue or queue manager. Tests put messages and read them back
 * through the helper's send, listen, commit, backout, request/reply, copy, quiesce and
 * pool-closing calls, checking contents, ids, correlation ids and backout counts. Background
 * threads act as repliers or race initialization, handing results back through fields the test
 * thread reads after join. Each test drains the queues it uses, since queues persist for the whole
 * JVM.
 */
package com.norrifen.mq.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.norrifen.adapters.mqadapter.MQStringMessage;
import com.norrifen.adapters.mqadapter.exception.BackoutThresholdException;
import com.norrifen.adapters.mqadapter.exception.TerminationException;
import com.norrifen.cachemanager.base.NorrifenCacheManager;
import com.norrifen.exception.mq.MQListenException;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MQHelperTest {

	private static final String QM = "QM.HELPER";
	private static final String ARABIC = "عربي";

	private MQHelper helper;

	/**
	 * Loads the configuration once for the class, before any pool is built.
	 */
	@BeforeClass
	public static void settings() {
		NorrifenCacheManager.init("config/configuration");
	}

	@Before
	public void pool() {
		// Re-initialized before every test, so a test that swaps the instance, as the MINSAT one
		// does, does not carry over.
		MQHelper.initializeInstance(QM, 2, 1000);
		helper = MQHelper.instance();
	}

	/**
	 * Relies on listenToMQ throwing MQListenException once its wait finds nothing; any message
	 * still queued fails the test.
	 */
	private void assertEmpty(String queue) {
		try {
			helper.listenToMQ(queue, "UTF-8");
			fail(queue + " should be empty");
		} catch (MQListenException e) {
			// time out
		}
	}

	private void assertNoConnectionInUse() {
		// Passes only if the first connection map holds no TRUE value, which the tests use to mean
		// no connection is still in use.
		assertFalse(helper.mqConnectionManager.getConnectionMaps()[0].containsValue(Boolean.TRUE));
	}

	/**
	 * Starts init while queue manager qm refuses connections and, during its 30 s pause, use in
	 * another thread; then lets qm take connections and cuts the pause short. Returns what use
	 * threw, or null.
	 */
	static Throwable useDuringInitialization(String qm, Runnable init, final Callable<?> use) throws Exception {
		// A one-element array lets the anonymous thread hand back its exception, since a captured
		// local must be effectively final.
		final Throwable[] thrown = new Throwable[1];
		Thread initializer = new Thread(init);
		Thread user = new Thread() {
			@Override
			public void run() {
				try {
					use.call();
				} catch (Throwable e) {
					thrown[0] = e;
				}
			}
		};
		System.setProperty("mq.unavailable." + qm, "true");
		try {
			initializer.start();
			// TIMED_WAITING means the initializer has reached its timed pause after the refused
			// connection.
			while (initializer.getState() != Thread.State.TIMED_WAITING) {
				Thread.sleep(10);
			}
			user.start();
			// BLOCKED means the user is waiting for a monitor held by the initializer; a user that
			// finishes first also ends the loop.
			while (user.isAlive() && user.getState() != Thread.State.BLOCKED) {
				Thread.sleep(10);
			}
		} finally {
			// Cleared in finally so that later connections to qm succeed even if the waiting loops
			// are interrupted.
			System.clearProperty("mq.unavailable." + qm);
			initializer.interrupt();
		}
		// Joins are bounded so that a stuck thread fails the assertions instead of hanging the
		// run.
		initializer.join(10000);
		user.join(10000);
		return thrown[0];
	}

	/**
	 * Answers count requests of the queue, each with "reply to " and its text, correlated by its
	 * message id.
	 */
	private Thread replier(final String requestQueue, final String replyQueue, final int count) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The counter moves only when a reply was sent, so timeouts of listenToMQ are
				// retried until count requests are answered.
				for (int answered = 0; answered < count;) {
					try {
						MQStringMessage request = MQHelper.instance().listenToMQ(requestQueue, "UTF-8");
						MQHelper.instance().sendToMQWithCorrel("reply to " + request.getMesseageContent(),
								request.getMessageID(), replyQueue, QM);
						answered++;
					} catch (Exception e) {
						// no request yet
					}
				}
			}
		};
		// Daemon, so a replier still waiting after its test does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	@Test
	public void sendAndListen() throws Exception {
		helper.sendToMQ("plain", "SEND.Q");
		assertEquals("plain", helper.listenToMQ("SEND.Q").getMesseageContent());
		helper.sendToMQ(ARABIC, "SEND.Q");
		assertEquals(ARABIC, helper.listenToMQWithEncoding("SEND.Q", "UTF-8").getMesseageContent());
		helper.sendToMQ(ARABIC, "SEND.Q");
		assertEquals(ARABIC, helper.listenToMQWithEncoding("SEND.Q").getMesseageContent());
		// The text is sent in windows-1256 and must come back unchanged through the CP1256
		// listener.
		helper.sendToMQWithCorrel(ARABIC, new byte[24], "SEND.Q", QM, "windows-1256");
		assertEquals(ARABIC, helper.listenToMQWithCP1256Encoding("SEND.Q").getMesseageContent());
		assertEmpty("SEND.Q");
	}

	@Test
	public void backoutPutsBackAndCommitRemoves() throws Exception {
		helper.sendToMQ(ARABIC, "UOW.Q");
		MQStringMessage first = helper.listenToMQWithoutCommit("UOW.Q");
		assertEmpty("UOW.Q");
		helper.backout(first);
		MQStringMessage again = helper.listenToMQWithEncodingWithoutCommit("UOW.Q", "UTF-8");
		assertEquals(ARABIC, again.getMesseageContent());
		// One backout raises the count from 0 to 1 when the message returns to the queue.
		assertEquals(1, again.getBackoutCount());
		helper.commit(again);
		try {
			helper.listenToMQWithoutCommit("UOW.Q");
			fail("UOW.Q should be empty");
		} catch (MQListenException e) {
			// the failed get's connection is not left in use
			assertNoConnectionInUse();
		}
	}

	@Test
	public void instanceWaitsForTheInitializationUnderWay() throws Exception {
		assertEquals(null, useDuringInitialization("QM.LATE", new Runnable() {
			@Override
			public void run() {
				MQHelper.initializeInstance("QM.LATE", 2, 1000);
			}
		}, new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				MQHelper.instance().sendToMQ("after the start", "LATE.Q");
				return null;
			}
		}));
		// The send must have reached the instance built by the delayed initialization, so the
		// message is read back from it.
		assertEquals("after the start", MQHelper.instance().listenToMQ("LATE.Q", "UTF-8").getMesseageContent());
	}

	@Test
	public void requestAndReply() throws Exception {
		Thread thread = replier("REQUEST.Q", "REPLY.Q", 4);
		assertEquals("reply to one", helper.sendToMQWithReply("one", "REQUEST.Q", "REPLY.Q", QM));
		// Each overload is checked against its own request, so the replier's four answers pair
		// with the four calls in order.
		assertEquals("reply to two", helper.sendToMQWithReply("two", "REQUEST.Q", "REPLY.Q", QM, 2000));
		assertEquals("reply to three", helper.sendToMQWithReplyWithExpiry("three", "REQUEST.Q", "REPLY.Q", QM, 50));
		assertEquals("reply to four", helper.sendToMQWithReplyWithExpiry("four", "REQUEST.Q", "REPLY.Q", QM, 50, 2000));
		thread.join(5000);
	}

	@Test
	public void repliesMatchTheRequestId() throws Exception {
		Thread thread = replier("ONLY.Q", "ONLY.REPLY.Q", 1);
		MQStringMessage sent = helper.sendMessageOnly("question", "ONLY.Q", "ONLY.REPLY.Q", QM);
		thread.join(5000);
		MQStringMessage reply = helper.listenToMQ("ONLY.REPLY.Q", "UTF-8");
		assertEquals("reply to question", reply.getMesseageContent());
		// The replier correlates its answer with the request's message id, so the reply's
		// correlation id equals the id the helper returned.
		assertArrayEquals(sent.getMessageID(), reply.getMQMessage().correlationId);

		// Both ids are 24 ASCII bytes, the length of an MQ message id.
		byte[] id = "given message id 0000001".getBytes("US-ASCII");
		helper.sendMessageOnlyWithCorrel("with id", "IDS.Q", "ONLY.REPLY.Q", QM, id);
		assertArrayEquals(id, helper.listenToMQ("IDS.Q", "UTF-8").getMessageID());
		byte[] copyId = "copied message id 000002".getBytes("US-ASCII");
		helper.copyMessage("copy", "IDS.Q", QM, copyId, "ONLY.REPLY.Q", QM);
		MQStringMessage copy = helper.listenToMQ("IDS.Q", "UTF-8");
		assertEquals("copy", copy.getMesseageContent());
		assertArrayEquals(copyId, copy.getMessageID());
		helper.sendToMQWithCorrelWithExpiry("correlated", id, "IDS.Q", QM, 100);
		assertArrayEquals(id, helper.listenToMQ("IDS.Q", "UTF-8").getMQMessage().correlationId);
	}

	@Test
	public void messagePastBackoutThresholdEndsOnBackoutQueue() throws Exception {
		// With a threshold of 2, two backouts bring the count to 2, and the next get is expected
		// to move the message to POISON.BACKOUT and fail.
		System.setProperty("mq.backoutThreshold.POISON.Q", "2");
		System.setProperty("mq.backoutQueue.POISON.Q", "POISON.BACKOUT");
		helper.sendToMQ("poison", "POISON.Q");
		helper.backout(helper.listenToMQWithoutCommit("POISON.Q"));
		helper.backout(helper.listenToMQWithoutCommit("POISON.Q"));
		try {
			helper.listenToMQWithEncoding("POISON.Q", "UTF-8");
			fail("the message is past the threshold");
		} catch (MQListenException e) {
			assertTrue(e.getCause() instanceof BackoutThresholdException);
		}
		assertEquals("poison", helper.listenToMQ("POISON.BACKOUT", "UTF-8").getMesseageContent());
		assertEmpty("POISON.Q");
	}

	@Test
	public void retryLimitedlyMovesAMessageBackedOutTwelveTimes() throws Exception {
		System.setProperty("mq.backoutQueue.RETRY.Q", "RETRY.BACKOUT");
		helper.sendToMQ("retry me", "RETRY.Q");
		MQStringMessage message = helper.listenToMQWithoutCommit("RETRY.Q");
		// The loop holds the message under syncpoint again after each of the 12 backouts, leaving
		// it with a backout count of 12.
		for (int i = 0; i < 12; i++) {
			helper.backout(message);
			message = helper.listenToMQWithoutCommit("RETRY.Q");
		}
		// A maximum depth of 0 makes every put to RETRY.BACKOUT fail as queue full.
		System.setProperty("mq.maxDepth.RETRY.BACKOUT", "0");
		helper.retryLimitedly(message);
		// a copy that cannot be put leaves the message on its queue
		message = helper.listenToMQWithoutCommit("RETRY.Q");
		// 12 backouts in the loop plus the one retryLimitedly made when the copy failed give 13.
		assertEquals(13, message.getBackoutCount());
		System.clearProperty("mq.maxDepth.RETRY.BACKOUT");
		helper.retryLimitedly(message);
		MQStringMessage moved = helper.listenToMQ("RETRY.BACKOUT", "UTF-8");
		assertEquals("retry me", moved.getMesseageContent());
		// The moved copy carries the original message id as its correlation id.
		assertArrayEquals(message.getMessageID(), moved.getMQMessage().correlationId);
		assertEmpty("RETRY.Q");
	}

	@Test
	public void quitMessageEndsTheListener() throws Exception {
		helper.sendToMQ("waiting", "QUIESCE.Q");
		helper.quiesce("QUIESCE.Q");
		try {
			helper.listenToMQWithoutCommit("QUIESCE.Q");
			fail("the quit message comes first");
		} catch (TerminationException e) {
			// expected
		}
		assertEquals("waiting", helper.listenToMQ("QUIESCE.Q", "UTF-8").getMesseageContent());

		// The first call puts a quit message; the second, reading the queue, is expected to end
		// with TerminationException.
		helper.sendMessageToQueue("thread-2", "quit", 5);
		try {
			helper.sendMessageToQueue("ignored", 0);
			fail("the message put with feedback 256 ends the get");
		} catch (TerminationException e) {
			// expected
		}
		assertNoConnectionInUse();
		// any other message goes back on the queue
		helper.sendToMQ("stays", "NORRIFEN.FUNC.FAVORITE.NUMBER.REQUEST");
		// A message that is not the quit message is expected to be backed out, so it returns with
		// backout count 1 and no connection left in use.
		helper.sendMessageToQueue("ignored", 0);
		assertNoConnectionInUse();
		MQStringMessage stays = helper.listenToMQWithoutCommit("NORRIFEN.FUNC.FAVORITE.NUMBER.REQUEST");
		assertEquals("stays", stays.getMesseageContent());
		assertEquals(1, stays.getBackoutCount());
		helper.commit(stays);
	}

	@Test
	public void minsatRequestAndReply() throws Exception {
		// Replaces the instance with one that knows the MINSAT request and reply queues, so
		// sendToMinsatMQWithReply takes only the text and queue manager.
		MQHelper.initializeInstanceWithMINSATSupport(QM, 2, 2000, "MINSAT.REQUEST", "MINSAT.REPLY");
		Thread thread = replier("MINSAT.REQUEST", "MINSAT.REPLY", 1);
		assertEquals("reply to balance", MQHelper.instance().sendToMinsatMQWithReply("balance", QM));
		thread.join(5000);
	}

	@Test
	public void closePoolConnectionsDisconnectsIdleOnes() throws Exception {
		MQQueueManager idle = helper.mqConnectionManager.getConnection();
		// Returned before closing, so the connection is idle when closePoolConnections disconnects
		// it.
		helper.mqConnectionManager.returnConnection(idle);
		helper.closePoolConnections();
		try {
			idle.accessQueue("ANY.Q", 16, null, null, null);
			fail("the connection is closed");
		} catch (MQException e) {
			// connection handle not valid
			assertEquals(2018, e.reasonCode);
		}
	}
}
