/*
 * Sends service request ids through FlowControllerImpl and reads back what lands on each subflow
 * queue. Each route puts "ServiceRequestId=<id>;" on its queue, and a queue counts as empty when a
 * listen on it times out. One test moves config/data.xml aside to start a controller without
 * routes. Another limits a queue's depth to zero so that the send to it fails.
 */
package com.norrifen.flow.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrifen.cachemanager.base.NorrifenCacheManager;
import com.norrifen.exception.common.FlowException;
import com.norrifen.exception.mq.MQListenException;
import com.norrifen.mq.util.MQHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Routes from config/data.xml: subflow 2 leads to the billing and the notification queues.
 */
public class FlowControllerImplTest {

	@BeforeClass
	public static void pool() {
		NorrifenCacheManager.init("config/configuration");
		MQHelper.initializeInstance("QM.FLOW", 2, 200);
	}

	private static void assertEmpty(String queue) {
		try {
			// A listen on an empty queue ends in MQListenException when its wait runs out.
			MQHelper.instance().listenToMQ(queue, "UTF-8");
			fail(queue + " should be empty");
		} catch (MQListenException e) {
			// time out
		}
	}

	private static void assertNotRouted(FlowController controller, String subflow) {
		try {
			controller.sendToNextSubflow(subflow, "1");
			fail("the request is not routed");
		} catch (FlowException e) {
			// expected
		}
	}

	@Test
	public void requestGoesToTheQueueOfEachRoute() throws Exception {
		// The spaces around the id are trimmed before it goes into the message.
		FlowControllerImpl.instance().sendToNextSubflow("2", " 123 ");
		assertEquals("ServiceRequestId=123;", MQHelper.instance().listenToMQ("NORRIFEN.BILLING.REQUEST", "UTF-8")
				.getMesseageContent());
		assertEquals("ServiceRequestId=123;", MQHelper.instance().listenToMQ("NORRIFEN.NOTIFICATION.REQUEST", "UTF-8")
				.getMesseageContent());
		assertEmpty("NORRIFEN.PROVISIONING.REQUEST");

		// Subflow 9 has no route: it raises no exception and sends nothing to any queue.
		FlowControllerImpl.instance().sendToNextSubflow("9", "456");
		assertEmpty("NORRIFEN.PROVISIONING.REQUEST");
		assertEmpty("NORRIFEN.BILLING.REQUEST");
		assertEmpty("NORRIFEN.NOTIFICATION.REQUEST");
	}

	@Test
	public void routesLoadFromTheNamedDataFile() throws Exception {
		File data = File.createTempFile("subflows", ".xml");
		data.deleteOnExit();
		Files.write(data.toPath(), ("<subflows><subflow><currentSubflowCode>5</currentSubflowCode>"
				+ "<nextSubflowQueueName>FIVE.Q</nextSubflowQueueName></subflow></subflows>").getBytes(StandardCharsets.UTF_8));
		// The digester takes its rules by name and its data from the given path instead of
		// config/data.xml.
		List subflows = new LoadDigester().digest("subflows-rules.xml", data.getPath());
		assertEquals(1, subflows.size());
		assertEquals("FIVE.Q", ((SubflowInfoBean) subflows.get(0)).getNextSubflowQueueName());
	}

	@Test
	public void routesMissingAtStartLoadOnTheNextRequest() throws Exception {
		File data = new File("config/data.xml");
		File aside = new File("config/data.xml.aside");
		FlowController controller;
		// With the file gone, a new controller starts without routes and refuses subflow 1.
		assertTrue(data.renameTo(aside));
		try {
			controller = new FlowControllerImpl();
			assertNotRouted(controller, "1");
		} finally {
			// Put back in finally, so a failure cannot leave other tests without routes.
			assertTrue(aside.renameTo(data));
		}
		// The same controller now finds the restored file on this request.
		controller.sendToNextSubflow("1", "7");
		assertEquals("ServiceRequestId=7;", MQHelper.instance().listenToMQ("NORRIFEN.PROVISIONING.REQUEST", "UTF-8")
				.getMesseageContent());
	}

	@Test
	public void aFailedSendFailsTheRequest() throws Exception {
		// A maximum depth of 0 on the provisioning queue makes its put fail, which must surface as
		// FlowException.
		System.setProperty("mq.maxDepth.NORRIFEN.PROVISIONING.REQUEST", "0");
		try {
			assertNotRouted(FlowControllerImpl.instance(), "1");
		} finally {
			System.clearProperty("mq.maxDepth.NORRIFEN.PROVISIONING.REQUEST");
		}
	}
}
