package com.norrifen.adapters.mqadapterreport;

import com.norrifen.adapters.mqadapter.MQStringMessage;

/**
 * A message as MQHelperReport sees it, reports among them.
 */
public class MQStringMessageReport extends MQStringMessage {

	/**
	 * The MQ message type: 1 request, 2 reply, 4 report, 8 datagram.
	 */
	public int getMsgType() {
		return getMQMessage().messageType;
	}
}
