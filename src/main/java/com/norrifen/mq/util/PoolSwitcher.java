package com.norrifen.mq.util;

/**
 * Switches the MQ pool off when the program ends: made by MQHelper right after its pool, it
 * registers itself as a JVM shutdown hook that closes that helper's pool connections.
 */
public class PoolSwitcher extends Thread {

	private final BaseMQHelper helper = MQHelper.instance();

	public PoolSwitcher() {
		Runtime.getRuntime().addShutdownHook(this);
	}

	@Override
	public void run() {
		// A pool closed already is left alone.
		if (helper.mqConnectionManager != null) {
			helper.closePoolConnections();
		}
	}
}
