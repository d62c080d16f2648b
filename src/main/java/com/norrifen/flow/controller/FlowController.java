/*
 * Contract for passing a service request on from its current subflow to the next one.
 */
package com.norrifen.flow.controller;

import com.norrifen.exception.common.FlowException;

//============================================================
public interface FlowController {
	
	public void sendToNextSubflow(String currentSubflow, String serviceRequestID) throws FlowException;

}
