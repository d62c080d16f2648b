/*
 * Runs two command-line programs and one service thread against files and live MQ queues. The
 * first test starts the program Test in a child JVM inside a temp folder. The other tests run in
 * this JVM, so outfilename.txt lands in the current directory. The last test plays the far end of
 * a request-reply exchange on its own thread while com.norrifen.mq.util.Test runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.norrifen.adapters.mqadapter.MQStringMessage;
import com.norrifen.cachemanager.base.NorrifenCacheManager;
import com.norrifen.mq.util.MQHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The programs Test and com.norrifen.mq.util.Test, and the service thread TestThread.
 */
public class ProgramsTest {

	private static final String ARABIC = "عربي";

	@Test
	public void testProgramWritesWhatItReadBack() throws Exception {
		File folder = Files.createTempDirectory("test-program").toFile();
		// The trailing space after hello keeps the words apart once the program joins the lines,
		// giving hello followed by the Arabic word.
		Files.write(new File(folder, "inFile.txt").toPath(), ("hello " + "\n" + ARABIC + "\n").getBytes(StandardCharsets.UTF_8));
		// Starts a fresh JVM with UTF-8 as its default encoding and the test class path. It runs
		// in the temp folder, so it reads inFile.txt and writes outfilename.txt there, and its
		// console output goes to output.log.
		Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-cp",
				System.getProperty("java.class.path"), "Test").directory(folder).redirectErrorStream(true)
				.redirectOutput(new File(folder, "output.log")).start();
		// Fails rather than hangs if the program has not ended within 60 seconds.
		assertTrue(program.waitFor(60, TimeUnit.SECONDS));
		// lines are joined without a separator
		assertEquals("hello " + ARABIC, new String(Files.readAllBytes(new File(folder, "outfilename.txt").toPath()),
				StandardCharsets.UTF_8));
	}

	@Test
	public void testProgramEndsWhenItReadsNoMessage() throws Exception {
		// a quit message waits on the queue that the program reads back from
		NorrifenCacheManager.init("config/configuration");
		MQHelper.initializeInstance("DISQM", 1, 1000);
		MQHelper.instance().quiesce("REPLY");
		// the program's class Test, which org.junit.Test hides here
		Class.forName("Test").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		// A relative path, so this checks the current directory of this JVM.
		assertFalse(new File("outfilename.txt").exists());
	}

	@Test
	public void serviceThreadRunsUntilStopped() throws Exception {
		NorrifenCacheManager.init("config/configuration");
		MQHelper.initializeInstance("QM.THREAD", 2, 1000);
		final CountDownLatch processed = new CountDownLatch(1);
		final Object[] payload = new Object[1];
		// The override only records the payload and releases the latch. The file checked below
		// therefore comes from TestThread's own code, not from here.
		TestThread thread = new TestThread() {
			@Override
			public void processRequest(Object msgPayload) {
				payload[0] = msgPayload;
				processed.countDown();
			}
		};
		File out = new File("outfilename.txt");
		try {
			thread.start();
			assertTrue(processed.await(10, TimeUnit.SECONDS));
			// Stops the loop, then waits up to 10 seconds for run to return before the running
			// flag is checked.
			thread.stopThread();
			thread.join(10000);
			assertFalse(thread.isThreadRunning());
			assertEquals(ARABIC, ((MQStringMessage) payload[0]).getMesseageContent());
			assertEquals(ARABIC, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		} finally {
			// Deleted even on failure, so the absence check in testProgramEndsWhenItReadsNoMessage
			// still holds when it runs later.
			out.delete();
		}
	}

	@Test
	public void mqUtilTestListensAndGetsItsReply() throws Exception {
		MQQueueManager qm = new MQQueueManager("MQTEST");
		MQMessage waiting = new MQMessage();
		waiting.writeString("waiting on Deliver5");
		// A message left on Deliver5 before the program runs; the final checks expect it to be
		// gone.
		qm.accessQueue("Deliver5", 16, null, null, null).put(waiting, new MQPutMessageOptions());
		final MQMessage request = new MQMessage();
		// Acts as the service behind Deliver3. It takes the program's request and replies to the
		// queue the request names, using the request's message id as the correlation id so the
		// program can match the reply.
		Thread replier = new Thread() {
			@Override
			public void run() {
				try {
					MQQueueManager conn = new MQQueueManager("MQTEST");
					MQGetMessageOptions gmo = new MQGetMessageOptions();
					// wait
					gmo.options = 1;
					gmo.waitInterval = 10000;
					conn.accessQueue("Deliver3", 33, null, null, null).get(request, gmo);
					MQMessage reply = new MQMessage();
					reply.correlationId = request.messageId;
					reply.writeString("reply");
					conn.accessQueue(request.replyToQueueName, 16, null, null, null).put(reply, new MQPutMessageOptions());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// A daemon, so a replier still blocked in its get cannot keep the JVM alive.
		replier.setDaemon(true);
		replier.start();

		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard error, where the program must print nothing; any stack trace it prints
		// fails the test.
		System.setErr(new PrintStream(printed, true, "UTF-8"));
		try {
			com.norrifen.mq.util.Test.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertEquals("", printed.toString("UTF-8"));
		// Lets the replier finish before the test reads the request it filled in.
		replier.join(5000);
		assertEquals("test message", request.readString(request.getMessageLength()));
		assertEquals("Deliver4", request.replyToQueueName);
		assertEquals(50, request.expiry);
		// the listened message is held, and the reply taken
		assertNoMessage(qm.accessQueue("Deliver5", 33, null, null, null));
		assertNoMessage(qm.accessQueue("Deliver4", 33, null, null, null));
	}

	/**
	 * Gets with default options, so an empty queue throws at once instead of waiting.
	 */
	private static void assertNoMessage(MQQueue queue) {
		try {
			queue.get(new MQMessage(), new MQGetMessageOptions());
			fail("no message");
		} catch (MQException e) {
			// no message available
			assertEquals(2033, e.reasonCode);
		}
	}
}
