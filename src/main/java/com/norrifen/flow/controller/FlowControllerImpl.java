/*
 * Routes a service request from one subflow to the next by sending a message to a queue. The
 * constructor loads subflow beans from the rules and data XML, and instance() builds one
 * controller on its first call and returns it afterwards. sendToNextSubflow copies the beans and
 * keeps those whose current code matches the given one. For each of those it sends
 * ServiceRequestId=<id>; through MQHelper to the bean's queue. A failed load leaves the cache
 * null, and the next routing call tries once more to load it before giving up with a
 * FlowException.
 */
package com.norrifen.flow.controller;

import com.norrifen.exception.common.FlowException;
import com.norrifen.exception.mq.MQSendException;
import com.norrifen.logger.service.NorrifenLoggerInterface;
import com.norrifen.mq.util.MQHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class FlowControllerImpl implements FlowController {

	// log4j log set up
	private static final Logger log = NorrifenLoggerInterface.log;

	// Objects needed
	private static FlowController flowController = null;
	/**
	 * Loaded SubflowInfoBean entries, null until a load succeeds and shared by every call on this
	 * instance.
	 */
	private List cache = null;

	// Static data needed
	private static final String RULES_FILE_NAME = "subflows-rules.xml";
	private static final String DATA_FILE_NAME = "config/data.xml";
	private static final String SUBFLOW_TAG = "ServiceRequestId=";

	// Constructors
	//---------------------------
	public FlowControllerImpl() {
		initializeCache();
	}
	//============================================================
	
	private void initializeCache() {
		LoadDigester loadDigester = new LoadDigester();
		try {

			// On an IO or parse failure the error is only logged and cache keeps its prior value,
			// null until a load succeeds.
			cache = loadDigester.digest(RULES_FILE_NAME, DATA_FILE_NAME);
		} catch (IOException e) {
			log.fatal("Error in loading the subflows data" + e);

		} catch (SAXException e) {
			log.fatal("Error in loading the subflows data" + e);
		}

	}
	
	//============================================================
	
	public void sendToNextSubflow(String currentSubflow,
			String serviceRequestID) throws FlowException {
		ArrayList subflowInfo = getNextSubflow(currentSubflow);
		Iterator iter = subflowInfo.iterator();
		while (iter.hasNext()) {
			SubflowInfoBean subflowInfoBean = (SubflowInfoBean) iter.next();
			// Each matching bean gets its own message, so two matching rules send two messages,
			// and a null currentSubflow matches none.
			if (subflowInfoBean.getCurrentSubflowCode().equals(currentSubflow)) {
				String queueName = subflowInfoBean.getNextSubflowQueueName();
				String nextSubflowRequest = generateNextSubflowRequest(serviceRequestID);
				try {
					MQHelper.instance().sendToMQ(nextSubflowRequest, queueName);
				} catch (MQSendException e) {

					// A failed send ends the routing, and the caller gets a FlowException.
					log.fatal("Error sending to next Subflow");
					throw new FlowException();
				}

			}

		}
		
	}
	//============================================================
	
	public static FlowController instance() throws FlowException {

		if (flowController == null) {
			flowController = new FlowControllerImpl();
		}
		return flowController;
	}
	//============================================================
	
	private ArrayList getNextSubflow(String currentSubflow) throws FlowException {
		if (cache == null) {
			// cache is missing, load the data again
			initializeCache();
		}
		// Second check after the reload: still null means the data could not be loaded, so routing
		// stops here.
		if (cache == null) {
			throw new FlowException();
		}
		ArrayList list = new ArrayList();
		Iterator iter = cache.iterator();
		while (iter.hasNext()) {

			SubflowInfoBean element = (SubflowInfoBean) iter.next();
			list.add(element);
		}
		return list;
	}
	//============================================================
	
	private String generateNextSubflowRequest(String serviceRequestId) {
		// For " 42 " this gives ServiceRequestId=42;, and a null id gives null.
		if (serviceRequestId != null)
			return SUBFLOW_TAG + serviceRequestId.trim() + ";";
		else
			return null;
	}
}
