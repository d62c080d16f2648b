package com.norrifen.mq.util;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.norrifen.adapters.mqadapter.MQConnectionManager;
import com.norrifen.adapters.mqadapter.MQStringMessage;
import com.norrifen.adapters.mqadapter.exception.AdapterMQException;
import com.norrifen.adapters.mqadapter.util.ListedHashMap;
import com.norrifen.exception.mq.MQSendException;

import org.apache.log4j.Logger;

/**
 * Shared MQ plumbing: commits, backs out and retries messages on pooled connections, and puts a
 * quiesce message. Every method except commit and backout assumes mqConnectionManager is set and
 * not yet cleared by closePoolConnections.
 */
public class BaseMQHelper {
	
	/**
	 * log4j category.
	 */
	protected static final Logger log	= Logger.getLogger(BaseMQHelper.class);	
		
	/**
	 * Ids passed to MQSendException and MQListenException. Within this class, quiesce throws only
	 * 1 and 2.
	 */
	protected static final int MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION		= 1;	
	protected static final int MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED		= 2;	
	protected static final int MQ_EXCEPTION_ID_IO_OPERATION_FAILED			= 3;	
	protected static final int MQ_EXCEPTION_ID_BACKOUT_QUEUE_FULL			= 4;	
	protected static final int MQ_EXCEPTION_ID_BACKOUT_THRESHOLD			= 5;	
	protected static final int MQ_EXCEPTION_ID_TIMEOUT						= 6;
	protected static final int MQ_EXCEPTION_ID_EXCEPTION					= 7;		
	
	/**
	 * Pool manager for the MQ connections.
	 */
	protected MQConnectionManager mqConnectionManager; 
	
	/**
	 * Commit Message in MQ Queue if it is acknowledged.
	 * Message should be released from MQ Queue.
	 * 
	 * @param mqMessage The MQStringMessage to be released from MQ Queue.
	 */
	public void commit(MQStringMessage mqMessage) {
		// A null message is ignored, so callers need not check before committing.
		if(mqMessage == null) {
			return;
		}		
		MQQueueManager conn = mqMessage.getConn();		
		try {
			if(conn != null) {
				conn.commit();				
			}		
			// return connection to connection pool.
			mqConnectionManager.returnConnection(conn);
			log.debug("Message committed successfully");
		}
		catch (MQException e) {
			// explicitly remove the failed connection from the pool.
			log.error("Unable to commit queue operation, going to remove connection ...");
			// A connection that failed to commit is dropped rather than returned, so the pool
			// never hands it out again.
			mqConnectionManager.removeConnection(conn);
		}
	}
	
	/**
	 * Closes all remaining connections.
	 */	
	public void closePoolConnections() {
		log.debug("Going to close the MQ pool connections");
		// Get handle to the set of Connection Maps.
		ListedHashMap[] connectionMaps = mqConnectionManager.getConnectionMaps();
		// Loop through the Connection Map array
		for( int i=0; i < connectionMaps.length; i++ ){
			ListedHashMap connectionMap = connectionMaps[i];					
			// Index 0 is taken each pass, and removing that key shrinks the map, which is what
			// ends the loop. A true value marks a connection in use; it is removed without being
			// disconnected.
			while (connectionMap.size() > 0) {				
				// retrieve first connection in the connectionPool
				MQQueueManager connection = (MQQueueManager) connectionMap.getKeyAt(0);
				if(!(Boolean)connectionMap.getValueAt(0)) {
					try {
						connection.disconnect();
					}
					catch (Exception e) {
						log.error("Unable to close a connection", e);
					}
				}
				else {
					log.info("Caught a connection that's still in use");
				}				
				connectionMap.remove(connection);					
			}
			log.info("Connections has been removed from the Connection pool " + 
					 i);
		}		
		// After this, any call that reaches mqConnectionManager throws NullPointerException.
		mqConnectionManager = null;
	}
	
	/**
	 * Remove the message's connection from the pool.
	 * 
	 * @param mqMessage The MQStringMessage whose connection is removed.
	 */
	public void removeConnection(MQStringMessage mqMessage) {
		mqConnectionManager.removeConnection(mqMessage.getConn());
	}
	
	/**
	 * Return the connection to the pool. Do not commit
	 * 
	 * @param mqMessage The MQStringMessage to be released from MQ Queue.
	 */
	public void returnConnection(MQStringMessage mqMessage) {
		mqConnectionManager.returnConnection(mqMessage.getConn());
	}
	
	/**
	 * Retries indefinitly, reverse is done so that 
	 * message is put again in the MQ Queue.
	 * 
	 * @param mqMessage the MQStringMessage
	 */
	public void retryIndefinitly(MQStringMessage mqMessage) {		
		backout(mqMessage);
		// The count is read after the backout. Waits are 10 s below 10, 1 min below 25, and 10 min
		// from 25 on, with no upper limit.
		int backoutCount = mqMessage.getBackoutCount();
		try {
			if (backoutCount < 10){
				Thread.sleep(10000);
			} else if (backoutCount < 25) {
				Thread.sleep(60000);
			} else {
				Thread.sleep(600000);
			}				
		} catch (InterruptedException e) {
			// An interrupt only ends the wait early; the message is still backed out.
			log.info("Sleeping interrupted");
		}
	}
	
	/**
	 * Retries limitidly, reverse is done so that 
	 * message is put again in the MQ Queue.
	 * 
	 * @param mqMessage the MQStringMessage
	 */
	public void retryLimitedly(MQStringMessage mqMessage) {
		// Waits are 10 s for counts 0 to 9 and 1 min for 10 and 11, after a backout. From 12 on
		// there is no wait and no backout; the message goes to moveToBackoutQueue, which commits it
		// once it is copied and returns its connection.
		int backoutCount = mqMessage.getBackoutCount();
		if (backoutCount < 12) {
			backout(mqMessage);
		}
		try {
			if (backoutCount < 10){
				Thread.sleep(10000);
			} else if (backoutCount < 12) {
				Thread.sleep(60000);
			} else {
				// Move message to a backout Queue.
				moveToBackoutQueue(mqMessage);
			}				
		} catch (InterruptedException e) {
			log.info("Sleeping interrupted");
		}		
	}
	
	/**
	 * Reverse is done so that message is put again in the MQ Queue.
	 * 
	 * @param mqMessage the MQStringMessage
	 */
	public void backout(MQStringMessage mqMessage) {
		// A null message is ignored, as in commit.
		if(mqMessage == null) {
			return;
		}
		MQQueueManager conn = mqMessage.getConn();		
		try {
			if(conn != null) {
				conn.backout();
			}		
			// return connection to connection pool.
			mqConnectionManager.returnConnection(conn);
			log.debug("Message backedout successfully");
		}
		catch (MQException e) {
			// explicitly remove the failed connection from the pool.
			log.error("Unable to backout queue operation, going to remove connection ...");
			// A connection that failed to back out is dropped rather than returned.
			mqConnectionManager.removeConnection(conn);
		}
	}
	
	
	/**
	 * Move a message to a backout Queue. Does nothing here.
	 * 
	 * @param mqStrMessage the MQStringMessage
	 */
	public void moveToBackoutQueue(MQStringMessage mqStrMessage) {		
		
	}
	
	/**
	 * Handles quiescing queue cutover scanario.
	 * 
	 * @param qName The name of the Queue to be quiesced.
	 * @throws MQSendException
	 */
	public void quiesce(String qName) throws MQSendException {	
		log.info("Quiescing queue " + qName);
		MQQueue queue;
		MQQueueManager conn = null;
		// Up to 6 connection attempts, with a 5 s sleep after each failure, including the last.
		// That is about 30 s before giving up with id 1.
		int attempt = 1;
		do {
			try {
				conn = mqConnectionManager.getConnection();
			} catch (AdapterMQException e) {
				try {
					log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");	
					Thread.sleep(5000);
				} catch (InterruptedException ie) {
					log.info("Sleeping interrupted");
				}
			}
		} while (conn == null && attempt++ < 6);
		
		if (conn == null){
			throw new MQSendException(MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}
		
		try {			
			queue = null;
			try {
				// open for output
				int openOptions = 16;
				// accessing queue name with open options
				log.debug(new StringBuffer("Trying to access queue ").append(qName));
				queue = conn.accessQueue(qName, openOptions, null, null, null);
				// queue has been access
				log.debug(new StringBuffer("Accessed queue ").append(qName).append(" successfully"));
				MQMessage outMessage = new MQMessage();
				// not persistent
				outMessage.persistence = 0;
				// 9 is the top MQ priority.
				outMessage.priority	= 9;
				// quit feedback
				outMessage.feedback	= 256;
				MQPutMessageOptions pmo = new MQPutMessageOptions();
				// fail if quiescing, no syncpoint
				pmo.options = 8196;
				// now send the message
				queue.put(outMessage, pmo);
				//message has been sent
				log.debug(new StringBuffer("Message put in queue ").append(qName).append(" successfully"));
			}
			catch (MQException mqe) {
				// The reason code only picks the log level and text. Every MQException is
				// rethrown, so the connection is removed and id 2 is raised.
				switch (mqe.reasonCode) {
					// connection broken
					case 2009:
						log.fatal(new StringBuilder("Connection to queue manager ").append(conn.name)
								.append(" is broken with reason code ")
								.append(mqe.reasonCode).toString(), mqe);
						break;
					// queue full
					case 2053:
						log.error(new StringBuilder("Queue is full as reason code ")
									.append(mqe.reasonCode).toString(), mqe);
						break;
					// queue manager stopping
					case 2162:
						log.fatal(new StringBuilder("Queue manager ")
									.append(conn.name).append(" is stopped with reason code ")
									.append(mqe.reasonCode).toString(), mqe);
						break;
					default:
						log.error("An MQSeries error occurred on put message with completion code: " + 
								mqe.completionCode + ", and reason code: " + mqe.reasonCode, mqe);					
						break;
				}
				throw mqe;
			}
			finally {
				// close can also throw MQException, which reaches the outer catch in the same way.
				if (queue != null){
					queue.close();
					if (log.isDebugEnabled()) {
						log.debug(new StringBuffer("Closed queue: ").append(qName).append(" successfully."));
					}	
				}
			}		
		}
		catch (MQException e) {
			mqConnectionManager.removeConnection(conn);
			// throw error to calling Class.
			throw new MQSendException(MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);
		}			
		// Reached only when the put succeeds. No syncpoint was used, so there is nothing to commit
		// first.
		mqConnectionManager.returnConnection(conn);		
	}	
	
}
