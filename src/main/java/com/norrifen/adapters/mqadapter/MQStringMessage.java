package com.norrifen.adapters.mqadapter;

import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueueManager;

/**
 * A message as the MQ helpers see it: its text, its MQMessage, the connection that holds it until
 * it is committed or backed out, and the backout settings of the queue it came from.
 */
public class MQStringMessage {

	private String messeageContent;
	private MQMessage mqMessage;
	private MQQueueManager conn;
	private String backoutQueue;
	private int backoutThreShold;

	public String getMesseageContent() {
		return messeageContent;
	}

	public void setMesseageContent(String messeageContent) {
		this.messeageContent = messeageContent;
	}

	public MQMessage getMQMessage() {
		return mqMessage;
	}

	public void setMQMessage(MQMessage mqMessage) {
		this.mqMessage = mqMessage;
	}

	public MQQueueManager getConn() {
		return conn;
	}

	public void setConn(MQQueueManager conn) {
		this.conn = conn;
	}

	public byte[] getMessageID() {
		return mqMessage.messageId;
	}

	public String getReplyToQueueManager() {
		return mqMessage.replyToQueueManagerName.trim();
	}

	public int getBackoutCount() {
		return mqMessage.backoutCount;
	}

	public String getBackoutQueue() {
		return backoutQueue;
	}

	public void setBackoutQueue(String backoutQueue) {
		this.backoutQueue = backoutQueue;
	}

	public void setBackoutThreShold(int backoutThreShold) {
		this.backoutThreShold = backoutThreShold;
	}

	@Override
	public String toString() {
		return "content [" + messeageContent + "], backout count [" + getBackoutCount() + "], backout queue ["
				+ backoutQueue + "], backout threshold [" + backoutThreShold + "]";
	}
}
