/*
 * Runs one manual pass from main: it loads configuration through the cache manager, sets up the
 * MQHelper instance, listens once on one queue with UTF-8 and then sends one test message. Each MQ
 * step catches and prints its own exceptions, so a failed listen still lets the send run.
 */
package com.norrifen.mq.util;

import com.norrifen.adapters.mqadapter.MQStringMessage;
import com.norrifen.cachemanager.base.NorrifenCacheManager;
import com.norrifen.exception.mq.MQListenException;
import com.norrifen.exception.mq.MQSendException;
import com.norrifen.logger.service.NorrifenLoggerInterface;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Manual test that listens to and sends to MQ queues through MQHelper.
 */
public class Test {

    /**
     * log4j category.
     */
    private static final Logger log = NorrifenLoggerInterface.log;

    // Used only for testing purposes.
    private static ArrayList<String> files = new ArrayList<String>();

    public static void main (String[] args){
        log.debug("Start Reading the property file");

        files.add("config/configuration");
        NorrifenCacheManager.init(files);
        log.debug("before initMQ () ");
        initMQ();
        log.debug("after  initMQ () ");

        // Starts as null and stays null if the listen throws.
        MQStringMessage mqStrMsg = null;
        try {
            mqStrMsg = MQHelper.instance().listenToMQWithEncodingWithoutCommit("Deliver5", "UTF-8");
            log.debug ("after listen");
        } catch (MQListenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Runs even when the listen above failed, because that failure was already caught and
            // printed.
            MQHelper.instance().sendToMQWithReplyWithExpiry("test message", "Deliver3", "Deliver4", "MQTEST", 50);
        } catch (MQSendException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from main before the first MQHelper.instance() call, using queue manager name MQTEST,
     * a count of 5 and a timeout of 6000.
     */
    private static void initMQ () {
        String QM_NAME = "MQTEST";
        int timeOut = 6000;
        MQHelper.initializeInstance(QM_NAME, 5, timeOut);
    }
}
