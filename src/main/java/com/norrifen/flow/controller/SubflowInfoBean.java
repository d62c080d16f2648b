/*
 * Plain holder for one routing rule: the current subflow's code and name, the next subflow's code
 * and name, and the queue that reaches it. FlowControllerImpl matches on the current code and
 * sends to the queue name. Every field starts null until its setter is called.
 */
package com.norrifen.flow.controller;

public class SubflowInfoBean {

	//--------------------------------
	private String currentSubflowCode=null; 
	private String nextSubflowCode=null; 
	private String currentSubflowName=null; 
	private String nextSubflowName=null; 
	private String nextSubflowQueueName=null; 
	//=================================
	
	public String getCurrentSubflowName() {
		return currentSubflowName;
	}
	

	public void setCurrentSubflowName(String currentSubflowName) {
		this.currentSubflowName = currentSubflowName;
	}
	

	public String getNextSubflowName() {
		return nextSubflowName;
	}
	

	public void setNextSubflowName(String nextSubflowName) {
		this.nextSubflowName = nextSubflowName;
	}
	

	public String getNextSubflowQueueName() {
		return nextSubflowQueueName;
	}
	

	public void setNextSubflowQueueName(String nextSubflowQueueName) {
		this.nextSubflowQueueName = nextSubflowQueueName;
	}
	

	public String getCurrentSubflowCode() {
		return currentSubflowCode;
	}
	

	public void setCurrentSubflowCode(String currentSubflowCode) {
		this.currentSubflowCode = currentSubflowCode;
	}
	

	public String getNextSubflowCode() {
		return nextSubflowCode;
	}
	

	public void setNextSubflowCode(String nextSubflowCode) {
		this.nextSubflowCode = nextSubflowCode;
	}
	

}
