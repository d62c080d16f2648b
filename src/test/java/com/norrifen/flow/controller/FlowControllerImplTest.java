package com.norrifen.flow.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norrifen.cachemanager.base.NorrifenCacheManager;
import com.norrifen.exception.mq.MQListenException;
import com.norrifen.mq.util.MQHelper;

import org.junit.Test;

/**
 * Routes from config/data.xml: subflow 2 leads to the billing and the notification queues.
 */
public class FlowControllerImplTest {

	private static void assertEmpty(String queue) {
		try {
			MQHelper.instance().listenToMQ(queue, "UTF-8");
			fail(queue + " should be empty");
		} catch (MQListenException e) {
			// time out
		}
	}

	@Test
	public void requestGoesToTheQueueOfEachRoute() throws Exception {
		NorrifenCacheManager.init("config/configuration");
		MQHelper.initializeInstance("QM.FLOW", 2, 200);

		FlowControllerImpl.instance().sendToNextSubflow("2", " 123 ");
		assertEquals("ServiceRequestId=123;", MQHelper.instance().listenToMQ("NORRIFEN.BILLING.REQUEST", "UTF-8")
				.getMesseageContent());
		assertEquals("ServiceRequestId=123;", MQHelper.instance().listenToMQ("NORRIFEN.NOTIFICATION.REQUEST", "UTF-8")
				.getMesseageContent());
		assertEmpty("NORRIFEN.PROVISIONING.REQUEST");

		FlowControllerImpl.instance().sendToNextSubflow("9", "456");
		assertEmpty("NORRIFEN.PROVISIONING.REQUEST");
		assertEmpty("NORRIFEN.BILLING.REQUEST");
		assertEmpty("NORRIFEN.NOTIFICATION.REQUEST");
	}
}
