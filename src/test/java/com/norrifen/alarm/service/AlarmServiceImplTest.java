/*
 * Checks that alarms reach the SMS log only past their thresholds and that clears follow a raise.
 * It does this by capturing NorrifenLoggerInterface.alarmLog around each test.
 */
package com.norrifen.alarm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrifen.LogCapture;
import com.norrifen.cachemanager.base.NorrifenCacheManager;
import com.norrifen.exception.mq.MQListenException;
import com.norrifen.logger.service.NorrifenLoggerInterface;
import com.norrifen.mq.util.MQHelper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AlarmServiceImplTest {

	private LogCapture sms;

	@Before
	public void settings() {
		NorrifenCacheManager.init("config/configuration");
		NorrifenCacheManager.init("test-settings");
		// A new capture for each test, removed in close so captures do not pile up on the shared
		// logger.
		sms = new LogCapture(NorrifenLoggerInterface.alarmLog);
	}

	@After
	public void close() {
		sms.close();
	}

	private static void timeOut() throws Exception {
		try {
			// Listening on the empty queue must throw MQListenException; a returned message fails
			// the test.
			MQHelper.instance().listenToMQ("ALARM.Q", "UTF-8");
			fail("the queue is empty");
		} catch (MQListenException e) {
			// time out
		}
	}

	/**
	 * MQHelper raises 10013 (max number 5) on each time out and clears it on each message got.
	 */
	@Test
	public void timeOutAlarmGoesOutOncePastMaxAndClears() throws Exception {
		MQHelper.initializeInstance("QM.ALARM", 1, 20);
		MQHelper.instance().sendToMQ("first", "ALARM.Q");
		MQHelper.instance().listenToMQ("ALARM.Q", "UTF-8");
		// Drops whatever the successful get logged, so counting starts from zero.
		sms.messages.clear();

		for (int i = 0; i < 5; i++) {
			timeOut();
		}
		assertTrue(sms.messages.isEmpty());
		// With a maximum of 5, timeouts one to five stay silent, the sixth sends the SMS and the
		// seventh sends nothing more.
		timeOut();
		timeOut();
		assertEquals(Arrays.asList("SMS to [0560000001]: MQ time out: no message came on queue ALARM.Q"), sms.messages);

		MQHelper.instance().sendToMQ("second", "ALARM.Q");
		MQHelper.instance().listenToMQ("ALARM.Q", "UTF-8");
		// Index 1: the message that was got sends the clear right after the raise.
		assertEquals("SMS to [0560000001]: MQ time out cleared: messages come again", sms.messages.get(1));
		for (int i = 0; i < 5; i++) {
			timeOut();
		}
		// The clear restarted the count: five new timeouts send nothing, and the sixth raises
		// again as the third message.
		assertEquals(2, sms.messages.size());
		timeOut();
		assertEquals(3, sms.messages.size());
	}

	@Test
	public void givenTextAndClearWithParameters() {
		AlarmServiceImpl.clearAlarm(902);
		AlarmServiceImpl.raiseAlarm(901, "Disk full");
		assertTrue(sms.messages.isEmpty());
		// The second raise of 901 sends one SMS to each of two recipients.
		AlarmServiceImpl.raiseAlarm(901, "Disk full");
		assertEquals(Arrays.asList("SMS to [0500000901]: Disk full", "SMS to [0500000902]: Disk full"), sms.messages);

		AlarmServiceImpl.clearAlarm(901, new String[] { "node 7" });
		// Index 3 means this clear also sent two messages; the one checked has node 7 filled into
		// its text.
		assertEquals("SMS to [0500000902]: Test alarm cleared on node 7", sms.messages.get(3));
		// nothing raised since the reset
		AlarmServiceImpl.clearAlarm(901);
		assertEquals(4, sms.messages.size());
	}
}
