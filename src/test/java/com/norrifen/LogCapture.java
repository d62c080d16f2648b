/*
 * Attaches itself to the given log4j logger when constructed and stores each event's rendered
 * message until close detaches it.
 */
package com.norrifen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Collects what a logger logs, from creation until close.
 */
public class LogCapture extends AppenderSkeleton {

	/**
	 * Synchronized because events may be appended from threads other than the test's own.
	 */
	public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	private final Logger logger;

	public LogCapture(Logger logger) {
		this.logger = logger;
		logger.addAppender(this);
	}

	@Override
	protected void append(LoggingEvent event) {
		messages.add(event.getRenderedMessage());
	}

	@Override
	public void close() {
		logger.removeAppender(this);
	}

	@Override
	public boolean requiresLayout() {
		// No layout is needed, because only the rendered message text is kept.
		return false;
	}
}
