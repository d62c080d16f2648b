/*
 * Stand-in for IBM MQ's MQMessage (see the README): the descriptor fields the project sets and
 * reads, and the message data, written and read as text in the message's characterSet (a CCSID:
 * 1208 UTF-8, 1256 windows-1256, 819 ISO-8859-1, others as Java's "Cp" + CCSID).
 */
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public class MQMessage {

	public byte[] messageId = new byte[24];
	public byte[] correlationId = new byte[24];
	public String replyToQueueName = "";
	public String replyToQueueManagerName = "";
	/** Tenths of a second; -1 without limit. */
	public int expiry = -1;
	public int report = 0;
	public int messageType = 8;
	public int feedback = 0;
	public int persistence = 2;
	public int priority = -1;
	public String format = "        ";
	public int characterSet = 1208;
	public int backoutCount = 0;

	/** When the queue manager took the message, in ms; expiry counts from it. */
	long putTime;
	private byte[] data = new byte[0];
	private int position = 0;

	public void writeString(String text) throws IOException {
		write(text.getBytes(charsetName()));
	}

	public void write(byte[] bytes) throws IOException {
		byte[] joined = Arrays.copyOf(data, data.length + bytes.length);
		System.arraycopy(bytes, 0, joined, data.length, bytes.length);
		data = joined;
	}

	/**
	 * Reads up to length characters from the current position.
	 */
	public String readString(int length) throws IOException {
		String rest = new String(data, position, data.length - position, charsetName());
		String text = rest.length() > length ? rest.substring(0, length) : rest;
		position += text.getBytes(charsetName()).length;
		return text;
	}

	public void readFully(byte[] bytes) throws IOException {
		if (data.length - position < bytes.length) {
			throw new EOFException();
		}
		System.arraycopy(data, position, bytes, 0, bytes.length);
		position += bytes.length;
	}

	public int getMessageLength() {
		return data.length;
	}

	public void clearMessage() {
		data = new byte[0];
		position = 0;
	}

	private String charsetName() {
		switch (characterSet) {
		case 0:
		case 1208:
			return "UTF-8";
		case 819:
			return "ISO-8859-1";
		case 1200:
			return "UTF-16";
		default:
			return "Cp" + characterSet;
		}
	}

	/**
	 * Takes every field and the data of the other message, to be read from the start.
	 */
	MQMessage copyFrom(MQMessage other) {
		messageId = other.messageId.clone();
		correlationId = other.correlationId.clone();
		replyToQueueName = other.replyToQueueName;
		replyToQueueManagerName = other.replyToQueueManagerName;
		expiry = other.expiry;
		report = other.report;
		messageType = other.messageType;
		feedback = other.feedback;
		persistence = other.persistence;
		priority = other.priority;
		format = other.format;
		characterSet = other.characterSet;
		backoutCount = other.backoutCount;
		putTime = other.putTime;
		data = other.data.clone();
		position = 0;
		return this;
	}
}
