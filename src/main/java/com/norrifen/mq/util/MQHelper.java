package com.norrifen.mq.util;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.norrifen.adapters.mqadapter.MINSATQueueManager;
import com.norrifen.adapters.mqadapter.MQConnectionManager;
import com.norrifen.adapters.mqadapter.MQStringMessage;
import com.norrifen.adapters.mqadapter.StringMsgTransceiver;
import com.norrifen.adapters.mqadapter.exception.AdapterMQException;
import com.norrifen.adapters.mqadapter.exception.BackoutQueueFullException;
import com.norrifen.adapters.mqadapter.exception.BackoutThresholdException;
import com.norrifen.adapters.mqadapter.exception.MQParameterException;
import com.norrifen.adapters.mqadapter.exception.QueueFullException;
import com.norrifen.adapters.mqadapter.exception.TerminationException;
import com.norrifen.adapters.mqadapter.exception.TimeOutException;
import com.norrifen.alarm.service.AlarmServiceImpl;
import com.norrifen.exception.mq.MQListenException;
import com.norrifen.exception.mq.MQSendException;

import java.io.IOException;
import java.util.Properties;

/**
 * Provides message handling capabilities.
 * <p>
 * Exposes functions to be used for sending to and receiving from IBM-MQSeries queues.
 * This class is a singleton.
 * </p>
 * @see BaseMQHelper
 */
public class MQHelper extends BaseMQHelper {

	/**
	 * Alarm IDs sent to AlarmServiceImpl. ALARM_MQ_EEROR covers setup and queue operation
	 * failures, ALARM_MQ_EEROR2 covers failing to get a pooled connection, and
	 * ALARM_MQ_TIME_OUT_EEROR covers timeouts and is raised with the queue name.
	 */
	public static int ALARM_MQ_EEROR = 1001;
	public static int ALARM_MQ_EEROR2 = 10012;
	public static int ALARM_MQ_TIME_OUT_EEROR = 10013;
	
	private static MQHelper uniqueHelper = null;
	/**
	 * Null unless initializeInstanceWithMINSATSupport has run; only sendToMinsatMQWithReply uses
	 * it.
	 */
	public MINSATQueueManager queueCache;
	
	/**
	 * -1 and null mean a setting was never given; instance() rebuilds only when all three are set.
	 */
	private static int poolSize = -1;
	private static String qmName = null;
	private static long timeOut = -1;
	
	/**
	 * Static so that initMINSATMQ can read them after initializeInstanceWithMINSATSupport stores
	 * them.
	 */
	private static String minsatRequestQueue;
	private static String  minsatReplyQueue; 

	/**
	 * Instances come only from the initializeInstance methods.
	 */
	private MQHelper() {
	}

	/**
	 * Instance accessor.
	 * @return the MQHelper instance, if the singleton is not initialized before, it returns null.
	 */
	public static synchronized MQHelper instance() {
		// Rebuilds from the last stored settings; before any initializeInstance call it returns
		// null. The rebuild uses the three-argument form, so host, port, channel and credentials
		// from the eight-argument form are not reused.
		if ( uniqueHelper == null) {
			if (poolSize == -1 || qmName == null || timeOut == -1) {
				//if the singleton is not initiated yet, return null
				return null;
			}else{
				initializeInstance(qmName,poolSize, timeOut);
			}
		}
		return uniqueHelper;
	}

	/**
	 * Initializes the singleton's instance using the properties passed.
	 * This instance will have MINSAT support turned off
	 * @param qmName which the MQHelper depends on to connect to MQ
	 * @param poolSize optimal number of connections/channels in the pool
	 * @param queueTimeOut wait time out, passed as WAIT_TIME_OUT_NAME 
	 */
	public static synchronized void initializeInstance(String qmName,int poolSize, long queueTimeOut) {
		// Assigned before initMQ, which can retry for a long time. Meanwhile instance() waits on
		// this class's lock in other threads, so they get the helper once initMQ has assigned
		// mqConnectionManager. Each call also replaces any earlier helper.
		uniqueHelper = new MQHelper();
		MQHelper.qmName = qmName;
		MQHelper.poolSize = poolSize;
		MQHelper.timeOut = queueTimeOut;

		// Returns only once a connection manager has been built; until then it keeps retrying
		// every 30 seconds.
		uniqueHelper.initMQ(qmName,poolSize,queueTimeOut);
	}
	
	/**
	 * Initializes the singleton's instance using the properties passed.
	 * This instance will have MINSAT support turned off
	 * @param qmName which the MQHelper depends on to connect to MQ
	 * @param poolSize optimal number of connections/channels in the pool
	 * @param queueTimeOut wait time out, passed as WAIT_TIME_OUT_NAME 
	 */
	public static synchronized void initializeInstance(String qmName,int poolSize, long queueTimeOut,String hostname,int port,String channel,String userId,String password) {
		uniqueHelper = new MQHelper();
		MQHelper.qmName = qmName;
		MQHelper.poolSize = poolSize;
		MQHelper.timeOut = queueTimeOut;
	
		uniqueHelper.initMQ(qmName,poolSize,queueTimeOut,hostname, port, channel, userId, password);
	}
	
	/**
	 * Initializes the singleton's instance using the properties passed.
	 * This instance will have MINSAT support turned on
	 * @param qmName which the MQHelper depends on to connect to MQ
	 * @param poolSize optimal number of connections/channels in the pool
	 * @param queueTimeOut wait time out, passed as WAIT_TIME_OUT_NAME 
	 * @param requestQ name of the MINSAT request queue
	 * @param replyQ name of the MINSAT reply queue
	 */
	public static synchronized void initializeInstanceWithMINSATSupport(String qmName,int poolSize, long queueTimeOut,String requestQ, String replyQ){
		// Must run first: it creates uniqueHelper, which the last line of this method
		// dereferences.
		initializeInstance(qmName,poolSize,queueTimeOut);
		// The queue names must be stored before initMINSATMQ runs, because it reads these static
		// fields.
		minsatRequestQueue = requestQ;
		minsatReplyQueue = replyQ;
		uniqueHelper.initMINSATMQ(qmName, poolSize, queueTimeOut);
	}
	
	/**
	 * Initializes the list of properties needed for the first time on constructing the MQConnectionManager.
	 * Retries every 30 seconds until the connection manager is created.
	 * @param qmName which the MQHelper depends on to connect to MQ
	 * @param poolSize optimal number of connections/channels in the pool
	 * @param queueTimeOut wait time out, passed as WAIT_TIME_OUT_NAME 
	 */
	private void initMQ(String qmName,int poolSize, long queueTimeOut ) {
		log.info("Initializing MQ Connections  ");
		Properties props = new Properties();
		props.setProperty("MQ_MANAGER_NAME", qmName);
		props.setProperty("POOL_SIZE", poolSize + "");
		props.setProperty("WAIT_TIME_OUT_NAME", queueTimeOut+"");
		boolean mqSetupSucess = false;
		// Retries forever, 30 s apart, raising ALARM_MQ_EEROR on every failure and clearing it on
		// success. Only MQParameterException and AdapterMQException are retried; any other
		// exception escapes to the caller of initializeInstance. An interrupt during the sleep is
		// caught and the loop continues.
		while (!mqSetupSucess) {
			try {
				mqConnectionManager = new MQConnectionManager(props,
						qmName);
				// Built only after the connection manager exists. If it throws one of the two
				// caught exceptions, the next pass builds a new connection manager too.
				new PoolSwitcher();				
				AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR);
				log.info("MQ Connection Initialized Successfully ");
				mqSetupSucess = true;
				
				
			} catch (MQParameterException e) {
				log.error(" Error While initilizing MQ \n", e);
				AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);
				try {
					Thread.sleep(30 * 1000);
				} catch (Exception ex) {
					log.equals(ex);
				}
				mqSetupSucess = false;
			} catch (AdapterMQException e) {
				log.error(" Error While initilizing MQ \n", e);
				AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);
				try {
					Thread.sleep(30 * 1000);
				} catch (Exception ex) {
					log.equals(ex);
				}
				mqSetupSucess = false;
			}
		}
		log.info(" Finished Initializing MQ Connections successfully ");
	}

	private void initMQ(String qmName,int poolSize, long queueTimeOut ,String hostname,
			int port, String channel, String userId, String password) {
		log.info("Initializing MQ Connections  ");
		Properties props = new Properties();
		props.setProperty("MQ_MANAGER_NAME", qmName);
		props.setProperty("POOL_SIZE", poolSize + "");
		props.setProperty("WAIT_TIME_OUT_NAME", queueTimeOut+"");
		// Properties.setProperty rejects null values with NullPointerException, so hostname,
		// channel, userId and password must be non-null. That exception comes before the retry
		// loop and is not retried.
		props.setProperty("HOST_NAME", hostname);
		props.setProperty("CHANNEL", channel);
		props.setProperty("PORT", port+"");
		props.setProperty("USER_ID", userId);
		props.setProperty("PASSWORD", password);
		boolean mqSetupSucess = false;
		// Same retry rule as the three-argument initMQ.
		while (!mqSetupSucess) {
			try {
				mqConnectionManager = new MQConnectionManager(props,
						qmName);
				
				new PoolSwitcher( );				
				AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR);
				log.info("MQ Connection Initialized Successfully ");
				mqSetupSucess = true;
				
				
			} catch (MQParameterException e) {
				log.error(" Error While initilizing MQ \n", e);
				AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);
				try {
					Thread.sleep(30 * 1000);
				} catch (Exception ex) {
					log.equals(ex);
				}
				mqSetupSucess = false;
			} catch (AdapterMQException e) {
				log.error(" Error While initilizing MQ \n", e);
				AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);
				try {
					Thread.sleep(30 * 1000);
				} catch (Exception ex) {
					log.equals(ex);
				}
				mqSetupSucess = false;
			}
		}
		log.info(" Finished Initializing MQ Connections successfully ");
	}
	
	/**
	 * Creates a MINSATQueueManager object for the singleton.
	 * Retries every 30 seconds until the queue manager is created.
	 */
	private void initMINSATMQ(String qmName,int poolSize, long queueTimeOut){
		log.info("Initializing MQ Connections  ");
		Properties props = new Properties();
		props.setProperty("MQ_MANAGER_NAME", qmName);
		props.setProperty("POOL_SIZE", poolSize + "");
		props.setProperty("WAIT_TIME_OUT_NAME", queueTimeOut+"");
		boolean mqSetupSucess = false;
		// Same retry rule as initMQ, applied only to the MINSAT queue manager; mqConnectionManager
		// is not touched here.
		while (!mqSetupSucess) {
			try {
				// Takes the queue names from the static fields set in
				// initializeInstanceWithMINSATSupport.
				queueCache = new MINSATQueueManager(props,qmName,minsatRequestQueue,minsatReplyQueue);				
				AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR);
				log.info("MINSAT MQ Connection Initialized Successfully ");
				mqSetupSucess = true;
				
			} catch (MQParameterException e) {
				log.error("Error While initilizing MINSAT MQ \n", e);
				AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);
				try {
					Thread.sleep(30 * 1000);
				} catch (Exception ex) {
					log.equals(ex);
				}
				mqSetupSucess = false;
			} catch (AdapterMQException e) {
				log.error("Error While initilizing MINSAT MQ \n", e);
				AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);
				try {
					Thread.sleep(30 * 1000);
				} catch (Exception ex) {
					log.equals(ex);
				}
				mqSetupSucess = false;
			}
		}
		log.info("Finished Initializing MINSAT MQ Connections successfully ");
	}
	
	/**
	 * Sends the message to its backout queue and commits the original message; when the copy
	 * fails, the original is backed out onto its own queue instead.
	 */
	@Override
	public void moveToBackoutQueue(MQStringMessage mqStrMessage){		
		// The copy goes through sendToMQWithCorrel, which tries up to 6 times, 5 s apart, to get a
		// connection. The original message ID becomes the correlation ID of the copy.
		try{			
			log.debug("Sending message to backout queue ...");
			sendToMQWithCorrel(mqStrMessage.getMesseageContent(), mqStrMessage.getMessageID(),mqStrMessage.getBackoutQueue(),mqStrMessage.getReplyToQueueManager());
			log.debug("Message sent successfully to backout queue");		
			commit(mqStrMessage);
		}catch (Exception ex){		
			log.error("Could not send message\n" + mqStrMessage.getMesseageContent() + "\nto backout queue",ex);			
			backout(mqStrMessage);
		}		
	}
	
	/**
	 * Listens to the queue using the given encoding for the message.
	 */
	public MQStringMessage listenToMQWithEncoding(String queueName,String encoding)throws MQListenException {
		log.debug("Will start listenting to MQ on queue [" +queueName +"]");
		StringMsgTransceiver msgSender  = new StringMsgTransceiver();
		MQQueueManager conn=null;
		
		// One attempt only; there is no retry or sleep when no connection is available.
		try{
			conn= mqConnectionManager.getConnection();
		}catch (AdapterMQException e){
			log.error(e);
			throw new MQListenException("AdapterMQException",e);
		}
		
		try{
			MQStringMessage msg = msgSender.getMessageWithEconding(conn,queueName,encoding);
			
			log.info("New message received\n" +msg.getMesseageContent());

			return msg;
				
		}catch (BackoutQueueFullException e){
			log.error(e);
			throw new MQListenException("BackoutQueueFullException",e);
		}catch (MQException e){
			log.error(e);
			mqConnectionManager.removeConnection(conn);
			throw new MQListenException("TimeOutException",e);
		}catch (IOException e){
			log.error(e);
			throw new MQListenException("IOException",e);
		}catch (BackoutThresholdException e){
			log.error(e);
			throw new MQListenException("BackoutThresholdException",e);																				
		}catch (TimeOutException e){			
			log.error(e);			
			String[] params = {queueName};
			// The timeout alarm carries the queue name as its only parameter.
			AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_TIME_OUT_EEROR, params);
			throw new MQListenException("TimeOutException",e);
		}catch (Exception e){
			mqConnectionManager.removeConnection(conn);
			throw new MQListenException("TimeOutException",e);				
		}finally{
			// Runs on every exit, including those that already called removeConnection.
			mqConnectionManager.returnConnection(conn);
		}	
	}

	/**
	 * Listens to the queue using the given encoding without committing the message.
	 * The connection stays with the received message.
	 */
	public MQStringMessage listenToMQWithEncodingWithoutCommit(String queueName,String encoding)throws MQListenException,TerminationException {
		log.debug("Will start listenting to MQ on queue [" +queueName +"]");
		StringMsgTransceiver msgSender  = new StringMsgTransceiver();
		MQQueueManager conn=null;
		MQStringMessage msg = null;		
		// Up to 10 attempts, with a 30 s sleep after each failure including the last, so giving up
		// takes about 300 s. Unlike listenToMQ, an interrupt during a sleep ends the method with
		// MQListenException.
		int attempt=1;
		
		try{
			do{
				 try{
					   conn= mqConnectionManager.getConnection();
				 }catch (AdapterMQException e){
						log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");				
		      Thread.sleep(30*1000);
			   }
			}while (conn==null && attempt++ < 10);
		}catch (InterruptedException ie){
			log.info("Sleeping interrupted");
			throw new MQListenException("Thread is interrupted ... returning silently");
		}

		// Code 1 marks that no connection was obtained; code 2 below marks a failed queue
		// operation.
		if(conn == null){
			throw new MQListenException("Could not create a new connection",MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}

		// On success conn is neither returned nor removed here; it stays with the returned
		// message.
		try{			
			msg = msgSender.getMessageWithEcondingWithoutcommit(conn,queueName,encoding);
			log.info("New message received\n" +msg.getMesseageContent());
			return msg;																		
		}catch (MQException mqe){
			mqConnectionManager.removeConnection(conn);
			throw new MQListenException("Queue operation exception",MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);				
		}catch (TerminationException te){
			mqConnectionManager.returnConnection(conn);
			throw te;
		}				
	}

	/**
	 * Listens to the queue using the transceiver's default encoding.
	 */
	public MQStringMessage listenToMQWithEncoding(String queueName)throws MQListenException {
		log.debug("Will start listenting to MQ on queue [" +queueName +"]");
		StringMsgTransceiver msgSender  = new StringMsgTransceiver();
		MQQueueManager conn=null;

		
		// One attempt. On failure it sleeps 30 s before throwing, so a caller that retries at once
		// still waits 30 s per failed attempt.
		try{
			conn= mqConnectionManager.getConnection();			
			// ALARM_MQ_EEROR2 follows connection acquisition; ALARM_MQ_EEROR and the timeout alarm
			// follow the queue operation below.
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
		}catch (AdapterMQException e){
			log.error(e);
			AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR2);		
			try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
			throw new MQListenException("AdapterMQException",e);
		}
		
		try{
			log.debug("Will start listenting to MQ Now ");
			MQStringMessage msg = msgSender.getMessageWithEconding(conn,queueName);
			AlarmServiceImpl.clearAlarm(MQHelper.ALARM_MQ_EEROR);		
			AlarmServiceImpl.clearAlarm(ALARM_MQ_TIME_OUT_EEROR);	
			
			log.info("New message received\n" +msg.getMesseageContent());
			return msg;				
		}catch (BackoutQueueFullException e){
			// Each failure path sleeps 30 s before throwing. An interrupt only cuts that sleep
			// short; the exception is still thrown.
			log.error(e);			
			try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
			AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);		
			throw new MQListenException("BackoutQueueFullException",e);
		}catch (MQException e){
			log.error(e);
			try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
			mqConnectionManager.removeConnection(conn);
			throw new MQListenException("MQException",e);
		}catch (IOException e){
			log.error(e);
			try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
			throw new MQListenException("IOException",e);
		}catch (BackoutThresholdException e){
			log.error(e);
			try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
			throw new MQListenException("BackoutThresholdException",e);																				
		}catch (TimeOutException e){			
			log.error(e);			
			try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
			String[] params = {queueName};
			AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_TIME_OUT_EEROR, params);
			throw new MQListenException("TimeOutException",e);
		}catch (Exception e){
			mqConnectionManager.removeConnection(conn);
			try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
			log.error(e);			
			throw new MQListenException("Exception",e);				

		}finally{
			mqConnectionManager.returnConnection(conn);
		}	
	}

	
	
	/**
	 * listens to the queue with CP1256 Econding
	 * @param queueName queue to listen to
	 * @return the message received from MQ
	 * @throws MQListenException
	 */
	public MQStringMessage listenToMQWithCP1256Encoding(String queueName)throws MQListenException {
		// Same flow as listenToMQWithEncoding(String); only the transceiver call differs.
		log.debug("Will start listenting to MQ on queue [" +queueName +"]");
		StringMsgTransceiver msgSender  = new StringMsgTransceiver();
		MQQueueManager conn=null;

		
		try{
			conn= mqConnectionManager.getConnection();			
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
		}catch (AdapterMQException e){
			log.error(e);
			AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR2);		
			try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
			throw new MQListenException("AdapterMQException",e);
		}
		
		try{
			log.debug("Will start listenting to MQ Now ");
			MQStringMessage msg = msgSender.getMessageWithCP1256Econding(conn,queueName);
			AlarmServiceImpl.clearAlarm(MQHelper.ALARM_MQ_EEROR);		
			AlarmServiceImpl.clearAlarm(ALARM_MQ_TIME_OUT_EEROR);	
			
			log.info("New message received\n" +msg.getMesseageContent());
			return msg;				
		}catch (BackoutQueueFullException e){
			log.error(e);			
			try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
			AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);		
			throw new MQListenException("BackoutQueueFullException",e);
		}catch (MQException e){
			log.error(e);
			try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
			mqConnectionManager.removeConnection(conn);
			throw new MQListenException("MQException",e);
		}catch (IOException e){
			log.error(e);
			try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
			throw new MQListenException("IOException",e);
		}catch (BackoutThresholdException e){
			log.error(e);
			try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
			throw new MQListenException("BackoutThresholdException",e);																				
		}catch (TimeOutException e){			
			log.error(e);			
			try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
			String[] params = {queueName};
			AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_TIME_OUT_EEROR, params);
			throw new MQListenException("TimeOutException",e);
		}catch (Exception e){
			mqConnectionManager.removeConnection(conn);
			try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
			log.error(e);			
			throw new MQListenException("Exception",e);				

		}finally{
			mqConnectionManager.returnConnection(conn);
		}	
	}

	
	
	/**
	 * Listens to the queue, retrying to get a connection every 30 seconds.
	 */
	public MQStringMessage listenToMQ(String queueName)throws MQListenException {
		log.debug("Will start listenting to MQ on queue [" +queueName +"]");
		StringMsgTransceiver msgSender  = new StringMsgTransceiver();
		MQQueueManager conn=null;
		MQStringMessage msg = null;
		// Up to 10 attempts, with a 30 s sleep after each failure, so about 300 s pass before code
		// 1. An interrupt only cuts the current sleep short; the loop goes on.
		int attempt=1;
		do{
			try{
				 conn= mqConnectionManager.getConnection();
			}catch (AdapterMQException e){
				try{
					log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");				
			  Thread.sleep(30*1000);
				}catch (InterruptedException ie){
				  log.info("Sleeping interrupted");
				}
			 }
		}while(conn==null && attempt++ < 10);
		
		if(conn == null){
			throw new MQListenException("Could not create a new connection",MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}

		try{
			msg = msgSender.getMessage(conn,queueName);
			log.info("New message received\n" +msg.getMesseageContent());
			return msg;		
		}catch (MQException mqe){
			mqConnectionManager.removeConnection(conn);
			throw new MQListenException("Queue operation exception",MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);
		}finally {
			mqConnectionManager.returnConnection(conn);
		}			
	}
	
	/**
	 * Listens to the queue without committing the message.
	 * The connection stays with the received message.
	 */
	public MQStringMessage listenToMQWithoutCommit(String queueName)throws MQListenException,TerminationException {
		log.debug("Will start listenting to MQ on queue [" +queueName +"]");
		StringMsgTransceiver msgSender  = new StringMsgTransceiver();
		MQQueueManager conn=null;
		MQStringMessage msg = null;
		// Same 10-attempt, 30 s retry as listenToMQ.
		int attempt=1;
		do{
			try{
				 conn= mqConnectionManager.getConnection();
			}catch (AdapterMQException e){
				try{
					log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");				
			  Thread.sleep(30*1000);
				}catch (InterruptedException ie){
				  log.info("Sleeping interrupted");
				}
			 }
		}while(conn==null && attempt++ < 10);
		
		if(conn == null){
			throw new MQListenException("Could not create a new connection",MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}

		// On success conn stays with the returned message and is not returned to the pool here.
		try{			
			msg = msgSender.getMessageWithoutCommit(conn,queueName);
			log.info("New message received\n" +msg.getMesseageContent());
			return msg;																		
		}catch (MQException mqe){
			mqConnectionManager.removeConnection(conn);
			throw new MQListenException("Queue operation exception",MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);				
		}catch (TerminationException te){
			mqConnectionManager.returnConnection(conn);
			throw te;
		}		
	}

		
	
	
	/**
	 * sends message to MQ 
	 * @param msg The actual message to send to mq
	 * @param queueName name of the queue to send to
	 * @param replyQN name of the reply queue
	 * @param replyToQMName name of the reply queue manager
	 * @param bytMsgId the message ID to send as part of the message descriptor
	 * @return return an instance of the message that was sent
	 * @throws MQSendException
	 */
	public MQStringMessage sendMessageOnlyWithCorrel(String msg,String queueName,String replyQN,String replyToQMName,byte[] bytMsgId)throws MQSendException{
		StringMsgTransceiver sender = new StringMsgTransceiver();
		MQQueueManager conn=null;
		MQStringMessage messageSent = null;
		
		// Up to 6 attempts with a 5 s sleep after each failed one, so about 30 s pass before code
		// 1. The codes below tell failures apart: 1 no connection, 2 MQException, 3 IOException, 4
		// backout queue full, 5 backout threshold, 6 timeout, 7 anything else.
		int attempt=1;
		do{
			try{
				conn= mqConnectionManager.getConnection();
			}catch (AdapterMQException e){
				try{
					log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");				
					Thread.sleep(5000);
				}catch (InterruptedException ie){
					log.info("Sleeping interrupted");
				}
			}
		}while(conn==null && attempt++ < 6);
	
		if(conn == null){
			throw new MQSendException(MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}
		
		try{													
			messageSent = sender.sendMessageOnlyWithCorrel(conn,queueName,replyQN,replyToQMName,msg,bytMsgId);
		}catch (MQException qme){			
			// Only an MQException discards the connection; every other failure returns it to the
			// pool.
			mqConnectionManager.removeConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);
		}catch (IOException e){
			mqConnectionManager.returnConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_IO_OPERATION_FAILED);
		}catch (BackoutQueueFullException e){
			mqConnectionManager.returnConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_BACKOUT_QUEUE_FULL);
		}catch (BackoutThresholdException e){
			mqConnectionManager.returnConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_BACKOUT_THRESHOLD);
		}catch (TimeOutException e){
			mqConnectionManager.returnConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_TIMEOUT);
		}catch (Exception e){
			mqConnectionManager.returnConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_EXCEPTION);
		}		
		mqConnectionManager.returnConnection(conn);
		
		return messageSent;
	}
	
	/**
	 * sends message with correlationID to MQ
	 * @param msg message to be sent to MQ
	 * @param correlId correlation ID
	 * @param replyQN reply queue name
	 * @param replyToQMName reply queue manager name
	 * @param expireAfter time allowed before the message is discarded from MQ
	 * @throws MQSendException
	 */
	public void sendToMQWithCorrelWithExpiry(String msg, byte[] correlId,String replyQN,String replyToQMName,int expireAfter)throws MQSendException {
		log.debug("Sending Reply to channel["  +msg +"]");
		StringMsgTransceiver msgSender = new StringMsgTransceiver();
		
		MQQueueManager conn=null;
		
		
			// One attempt. A failure sleeps 30 s, raises ALARM_MQ_EEROR2 and throws.
			try{
				conn= mqConnectionManager.getConnection( );
				AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
			}catch (AdapterMQException e){
				log.error("Unable to get connection to send [" + msg +"]",e);
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR2);		
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				throw new MQSendException("AdapterMQException",e);
			}
	
			try{								
				msgSender.sendMessageWithCorrelationRemoteWithExpiry(conn,replyQN,replyToQMName,msg,correlId,expireAfter);
				AlarmServiceImpl.clearAlarm(MQHelper.ALARM_MQ_EEROR);		
			}catch (BackoutQueueFullException e){
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);		
				log.error(e);
				throw new MQSendException("BackoutQueueFullException",e);
			}catch (MQException e){
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				mqConnectionManager.removeConnection(conn);
				log.error(e);
				throw new MQSendException("MQException",e);
			}catch (IOException e){
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				log.error(e);
				throw new MQSendException("IOException",e);
			}catch (BackoutThresholdException e){
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				log.error(e);
				throw new MQSendException("BackoutThresholdException",e);																				
			}catch (TimeOutException e){			
				// Here a timeout raises ALARM_MQ_EEROR, not the timeout alarm.
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				log.error(e);
				throw new MQSendException("TimeOutException",e);
			}catch (Exception e){
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				mqConnectionManager.removeConnection(conn);
				log.error(e);
				throw new MQSendException("Exception",e);				
			}finally{
				mqConnectionManager.returnConnection(conn);
			}	
	}
	
	/**
	 * Copies a message to the request queue, keeping the given message ID.
	 * @param msg The message to be sent to MQ
	 * @param requestQN Request queue name
	 * @param requestQM Request queue manager name
	 * @param msgId messageID to be sent
	 * @param replyQN reply queue name
	 * @param replyToQMName reply queue manager name
	 * @throws MQSendException
	 */
	public void copyMessage(String msg,String requestQN,String requestQM,byte[] msgId,  String replyQN,String replyToQMName) throws MQSendException{
		
		log.debug("Sending Reply to channel["  +msg +"]");
		StringMsgTransceiver msgSender = new StringMsgTransceiver();
		
		MQQueueManager conn=null;
		
		
			// No sleeps in this method: connection and send failures reach the caller at once.
			try{
				conn= mqConnectionManager.getConnection( );
				AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
			}catch (AdapterMQException e){
				log.error("Unable to get connection to send [" + msg +"]",e);
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR2);		
				throw new MQSendException("AdapterMQException",e);
			}
	
			try{								
				
				// msgId is passed through so that the copy keeps the given message ID.
				msgSender.copyStringMessageRemote(conn,requestQN,msg,msgId,requestQM,replyQN,replyToQMName);
				AlarmServiceImpl.clearAlarm(MQHelper.ALARM_MQ_EEROR);	
				
			}catch (BackoutQueueFullException e){
				AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);		
				log.error(e);
				throw new MQSendException("BackoutQueueFullException",e);
			}catch (MQException e){
				
				mqConnectionManager.removeConnection(conn);
				log.error(e);
				throw new MQSendException("MQException",e);
			}catch (IOException e){
				
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				log.error(e);
				throw new MQSendException("IOException",e);
			}catch (BackoutThresholdException e){
				
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				log.error(e);
				throw new MQSendException("BackoutThresholdException",e);																				
			}catch (TimeOutException e){			
				
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				log.error(e);
				throw new MQSendException("TimeOutException",e);
			}catch (Exception e){
				
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				mqConnectionManager.removeConnection(conn);
				log.error(e);
				throw new MQSendException("Exception",e);				
			}finally{
				mqConnectionManager.returnConnection(conn);
			}	
	}
	

	/**
	 * 
	 * @param msg The message to be sent to MQ
	 * @param correlId CorrelationID
	 * @param qName Queue name
	 * @param qMName Queue manager name
	 * @throws MQSendException
	 */
	public void sendToMQWithCorrel(String msg, byte[] correlId,String qName,String qMName) 
				throws MQSendException{
		StringMsgTransceiver sender = new StringMsgTransceiver();
		MQQueueManager conn=null;
		
		// Up to 6 attempts, 5 s apart, so about 30 s pass before code 1. Only MQException (code 2,
		// connection discarded) and IOException (code 3) are caught here.
		int attempt=1;
		do{
			try{
				conn= mqConnectionManager.getConnection();
			}catch (AdapterMQException e){
				try{
					log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");				
					Thread.sleep(5000);
				}catch (InterruptedException ie){
					log.info("Sleeping interrupted");
				}
			}
		}while(conn==null && attempt++ < 6);
	
		if(conn == null){
			throw new MQSendException(MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}
		
		try{													
			sender.sendMessageWithCorrelationRemote(conn,qName,qMName,msg,correlId);
		}catch (MQException qme){			
			mqConnectionManager.removeConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);
		}catch (IOException e){
			mqConnectionManager.returnConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_IO_OPERATION_FAILED);
		}
		mqConnectionManager.returnConnection(conn);
	}
	
	/**
	 * 
	 * @param msg Message to be sent to MQ
	 * @param qName queue name 
	 * @param replyQN Reply queue name
	 * @param replyToQMName reply queue manager name
	 * @return The message which was received from MQ
	 * @throws MQSendException
	 */
	public String sendToMQWithReply(String msg, String qName, String  replyQN,String replyToQMName)
	throws MQSendException {
		StringMsgTransceiver sender = new StringMsgTransceiver();
		MQQueueManager conn=null;
		
		String responseMsg = null;
		// Same 6-attempt, 5 s retry and codes as sendToMQWithCorrel.
		int attempt=1;
		do{
			try{
				conn= mqConnectionManager.getConnection();
			}catch (AdapterMQException e){
				try{
					log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");				
					Thread.sleep(5000);
				}catch (InterruptedException ie){
					log.info("Sleeping interrupted");
				}
			}
		}while(conn==null && attempt++ < 6);
	
		if(conn == null){
			throw new MQSendException(MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}
		
		try{													
			responseMsg = sender.sendMessage(conn,qName,replyQN,replyToQMName,msg);
		}catch (MQException qme){			
			mqConnectionManager.removeConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);
		}catch (IOException e){
			mqConnectionManager.returnConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_IO_OPERATION_FAILED);
		}		

		mqConnectionManager.returnConnection(conn);
		
		return responseMsg;
	}

	
	
	/**
	 * 
	 * @param msg Message to be sent to MQ
	 * @param qName queue name 
	 * @param replyQN Reply queue name
	 * @param replyToQMName reply queue manager name
	 * @param timeout time allowed to wait for reply message on the reply queue
	 * @return The message which was received from MQ
	 * @throws MQSendException
	 */
	public String sendToMQWithReply(String msg, String qName, String  replyQN,String replyToQMName,int timeout)
		throws MQSendException {
		StringMsgTransceiver sender = new StringMsgTransceiver();
		MQQueueManager conn=null;
		
		String responseMsg = null;
		// Up to 6 attempts. Between failures the wait is timeout/6 ms, so the waits add up to
		// about timeout: timeout 6000 gives 1000 ms per wait and 6000 ms in all. Integer division
		// makes a timeout of 1 to 5 wait 0 ms, and a timeout of 0 or less waits 1000 ms per
		// attempt. The same timeout is then passed to sendMessage as the reply wait, so the worst
		// case is roughly twice timeout.
		int attempt=1;
		do{
			try{
				conn= mqConnectionManager.getConnection();
			}catch (AdapterMQException e){
				try{
					log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");				
					if (timeout > 0){
						Thread.sleep((timeout / 6));
					}else{
						Thread.sleep(1000);
					}
				}catch (InterruptedException ie){
					log.info("Sleeping interrupted");
				}
			}
		}while(conn==null && attempt++ < 6);
	
		if(conn == null){
			throw new MQSendException(MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}
		
		try{													
			responseMsg = sender.sendMessage(conn,qName,replyQN,replyToQMName,msg,timeout);
		}catch (MQException qme){			
			mqConnectionManager.removeConnection(conn);
			// Unlike the other overload, the MQException is kept as the cause.
			throw new MQSendException(qme,MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);
		}catch (IOException e){
			mqConnectionManager.returnConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_IO_OPERATION_FAILED);
		}		

		mqConnectionManager.returnConnection(conn);
		
		return responseMsg;
	}

	/**
	 * send message to MINSAT MQ Manager with reply
	 * @param msg message to be sent
	 * @param replyToQMName reply queue manager name
	 * @return the reply message from MINSAT
	 * @throws MQSendException
	 */
	public String sendToMinsatMQWithReply(String msg, String  replyToQMName) throws MQSendException {
		String responseMsg = null;
		log.debug("Sending message to Internal Service [" + msg + "]");
		
		StringMsgTransceiver msgSender  = new StringMsgTransceiver();

		try{
			// Uses queueCache rather than the connection pool, so nothing is borrowed or returned
			// here. Only the reply queue name is passed; queueCache was built with both MINSAT
			// queue names in initMINSATMQ.
			responseMsg = msgSender.sendMessage(queueCache,minsatReplyQueue,replyToQMName,msg);
			
			AlarmServiceImpl.clearAlarm(MQHelper.ALARM_MQ_EEROR);		
			AlarmServiceImpl.clearAlarm(ALARM_MQ_TIME_OUT_EEROR);	
		}catch (BackoutQueueFullException e){
			AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);		
			log.error(e);
			throw new MQSendException("BackoutQueueFullException",e);
		}catch (MQException e){
			log.error(e);
			AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);		
			throw new MQSendException("MQException",e);
		}catch (IOException e){
			log.error(e);
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
			throw new MQSendException("IOException",e);
		}catch (BackoutThresholdException e){
			log.error(e);
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
			throw new MQSendException("BackoutThresholdException",e);																				
		}catch (TimeOutException e){			
			// A timeout raises no alarm here, unlike every other failure in this method.
			log.error(e);
			throw new MQSendException("TimeOutException",e);
		}catch (Exception e){
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
			log.error(e);
			throw new MQSendException("Exception",e);
		}
		
		return responseMsg;
	}

	/**
	 * send message to MQ
	 * @param msg message to be sent
	 * @param qName queue to send the message on 
	 */
	public void sendToMQ(String msg, String qName) throws MQSendException{
		StringMsgTransceiver sender = new StringMsgTransceiver();
		MQQueueManager conn=null;
		
		// Same 6-attempt, 5 s retry as sendToMQWithCorrel.
		int attempt=1;
		do{
			try{
				conn= mqConnectionManager.getConnection();
			}catch (AdapterMQException e){
				try{
					log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");				
					Thread.sleep(5000);
				}catch (InterruptedException ie){
					log.info("Sleeping interrupted");
				}
			}
		}while(conn==null && attempt++ < 6);
	
		if(conn == null){
			throw new MQSendException(MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}
		
		try{													
			sender.sendMessage(conn,qName,msg);
		}catch (MQException qme){			
			mqConnectionManager.removeConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);
		}catch (IOException e){
			mqConnectionManager.returnConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_IO_OPERATION_FAILED);
		}		

		mqConnectionManager.returnConnection(conn);
	}
	
	/**
	 * 
	 * @param msg The message which will be sent to MQ
	 * @param queueName , the queue to send the message to
	 * @param replyQN reply queue name
	 * @param replyToQMName reply queue manager name
	 * @return The message Sent
	 * @throws MQSendException
	 */
	public MQStringMessage sendMessageOnly(String msg,String queueName,String replyQN,String replyToQMName)throws MQSendException{
		MQStringMessage messageSent = null;
		log.debug("Sending message to Internal Service [" + msg + "]");
		
		StringMsgTransceiver msgSender  = new StringMsgTransceiver();
		MQQueueManager conn=null;
		
			// One attempt, with a 30 s sleep on failure before throwing.
			try{
				conn= mqConnectionManager.getConnection();
				AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
			}catch (AdapterMQException e){
				log.error("Unable to get connection to send [" + msg +"]",e);
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR2);		
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				throw new MQSendException("AdapterMQException",e);
			}
	
			try{								
			   messageSent = msgSender.sendMessageOnly(conn,queueName,replyQN,replyToQMName,msg);
			   AlarmServiceImpl.clearAlarm(MQHelper.ALARM_MQ_EEROR);		
			   AlarmServiceImpl.clearAlarm(ALARM_MQ_TIME_OUT_EEROR);	
			}catch (MQException e){
				log.error(e);
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				//Important, the connection needs to be removed 
				mqConnectionManager.removeConnection(conn);
				throw new MQSendException("MQException",e);
			}catch (IOException e){
				log.error(e);
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				throw new MQSendException("IOException",e);
			}catch (Exception e){
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);	
				//Important, the connection needs to be removed 
				mqConnectionManager.removeConnection(conn);
				log.error(e);
				throw new MQSendException("Exception",e);				
			}finally{
				mqConnectionManager.returnConnection(conn);
			}
	
		return messageSent;
	}

	/**
	 * Will send a message to MQ, and waits for reply 
	 * @param msg Message to be sent to mq
	 * @param queueName queue to send the message to
	 * @param replyQN reply queue name
	 * @param replyToQMName reply queue manager to send the reply to
	 * @param expireAfter duration to leave the request on the MQ
	 * @return a string representing the message/reply received from mq
	 * @throws MQSendException
	 */
	public String sendToMQWithReplyWithExpiry(String msg, String queueName,String replyQN,String replyToQMName,int expireAfter)throws MQSendException{
		String responseMsg = null;
		log.debug("Sending message to Internal Service [" + msg + "]");
		
		StringMsgTransceiver msgSender  = new StringMsgTransceiver();
		MQQueueManager conn=null;
		
			try{
				conn= mqConnectionManager.getConnection();
				AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
			}catch (AdapterMQException e){
				log.error("Unable to get connection to send [" + msg +"]",e);
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR2);		
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				throw new MQSendException("AdapterMQException",e);
			}
	
			try{								
			   responseMsg = msgSender.sendMessageWithExpiry(conn,queueName,replyQN,replyToQMName,msg,expireAfter);
			   AlarmServiceImpl.clearAlarm(MQHelper.ALARM_MQ_EEROR);		
			   AlarmServiceImpl.clearAlarm(ALARM_MQ_TIME_OUT_EEROR);	
			}catch (BackoutQueueFullException e){
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);		
				log.error(e);
				throw new MQSendException("BackoutQueueFullException",e);
			}catch (MQException e){
				log.error(e);
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				mqConnectionManager.removeConnection(conn);
				AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);		
				throw new MQSendException("MQException",e);
			}catch (IOException e){
				log.error(e);
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				throw new MQSendException("IOException",e);
			}catch (BackoutThresholdException e){
				log.error(e);
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				throw new MQSendException("BackoutThresholdException",e);																				
			}catch (TimeOutException e){			
				log.error(e);
				// In this method only a timeout raises the timeout alarm, with the queue name as
				// its parameter.
				String[] params = {queueName};
				AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_TIME_OUT_EEROR, params);
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				throw new MQSendException("TimeOutException",e);
			}catch (Exception e){
				try {Thread.sleep(30*1000);} catch (InterruptedException e1) {log.error(e1);}
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				mqConnectionManager.removeConnection(conn);
				log.error(e);
				throw new MQSendException("Exception",e);				
			}finally{
				mqConnectionManager.returnConnection(conn);
			}	
			return responseMsg;
	}
	
	/**
	 * Will send a message to MQ, and waits for reply 
	 * @param msg Message to be sent to mq
	 * @param queueName queue to send the message to
	 * @param replyQN reply queue name
	 * @param replyToQMName reply queue manager to send the reply to
	 * @param expireAfter duration to leave the request on the MQ
	 * @param timeout allowed time to wait for reply message
	 * @return a string representing the message/reply received from mq
	 * @throws MQSendException
	 */
	public String sendToMQWithReplyWithExpiry(String msg, String queueName,String replyQN,String replyToQMName,int expireAfter,int timeout)throws MQSendException{
		String responseMsg = null;
		log.debug("Sending message to Internal Service [" + msg + "]");
		
		StringMsgTransceiver msgSender  = new StringMsgTransceiver();
		MQQueueManager conn=null;
		
		// 6 attempts, 5 s apart. Unlike sendToMQWithReply, the timeout is not used for these
		// waits.
		int attempt=1;
		do{
			try{
				conn= mqConnectionManager.getConnection();
			}catch (AdapterMQException e){
				try{
					log.debug("Sleeping in loop #" + attempt + " before trying with the connection again");				
					Thread.sleep(5000);
				}catch (InterruptedException ie){
					log.info("Sleeping interrupted");
				}
			}
		}while(conn==null && attempt++ < 6);
	
		if(conn == null){
			throw new MQSendException(MQ_EXCEPTION_ID_CANNOT_CREATE_CONNECTION);
		}
		
		try{													
			responseMsg = msgSender.sendMessageWithExpiry(conn,queueName,replyQN,replyToQMName,msg,expireAfter,timeout);
		}catch (MQException qme){			
			mqConnectionManager.removeConnection(conn);
			throw new MQSendException(qme,MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);
		}catch (IOException e){
			mqConnectionManager.returnConnection(conn);
			throw new MQSendException(MQ_EXCEPTION_ID_IO_OPERATION_FAILED);
		}catch (Exception e){
			mqConnectionManager.removeConnection(conn);
			throw new MQSendException(e,MQ_EXCEPTION_ID_QUEUE_OPERATION_FAILED);
		}		

		mqConnectionManager.returnConnection(conn);
			
		return responseMsg;
	}
	
	/**
	 * Repeatedly gets a message under syncpoint and rolls it back.
	 * It is used for testing the backout threshold.
	 * @param thread name of the calling thread
	 * @throws Exception
	 */
	public void testBackout(String thread) throws Exception  {
		
	    MQQueue queue = null;
	    final String qName = "NORRIFEN.FUNC.FAVORITE.NUMBER.REQUEST";
	    MQQueueManager conn = mqConnectionManager.getConnection();
	    // input as queue default, inquire
	    final int openOptions = 33;
	   
	    MQMessage message = null;
	    MQGetMessageOptions gmo = new MQGetMessageOptions();

	   // Only "thread-1" enters this loop, and it never leaves it. Each pass takes a message under
	   // syncpoint, holds it 2 s, then backs out so the message goes back on the queue.
	   if (thread.equals("thread-1")){
	    while(true){
	    	 System.out.println(thread + "Trying to access queue: " + qName);
	    	 queue = conn.accessQueue(qName,openOptions,null,null,null);
	       
	       System.out.println(thread + "Accessed queue: " + qName + " successfully.");
	    
	       message = new MQMessage();
	       // wait, syncpoint, fail if quiescing
	       gmo.options = 8195;
	       // unlimited wait
	       gmo.waitInterval = -1;
	       gmo.matchOptions = 0;
	    	
            message.clearMessage();       
            System.out.println(thread + " is listening to mq");
            	queue.get(message, gmo);
            System.out.println(thread + " got the message from queue: " + qName + " successfully.");
            System.out.println(thread + " message: " + message.readString(message.getMessageLength()));
            // Feedback 256 is the value sendMessageToQueue(thread, msg, priority) sets on the
            // messages it puts.
            System.out.println("bye bye? " + (message.feedback == 256));
            System.out.println(thread + " sleeping");
            Thread.sleep(2000);
            conn.backout();
            // The count printed is the one the message carried when it was got, before this
            // backout.
            System.out.println("backout count: " + message.backoutCount);
        	queue.close();
	       	
            System.out.println(thread + " awakened");
	       }
	   }
	    
	    
	    // Other thread names skip the loop and wait 7 s before their own get.
	    System.out.println(thread + " sleeping");
	    Thread.sleep(7000);
	    System.out.println(thread + " awakened");
	    
	    queue = conn.accessQueue(qName,openOptions,null,null,null);
	    message = new MQMessage();
	    // wait, syncpoint, fail if quiescing
	    gmo.options = 8195;
	    // unlimited wait
	    gmo.waitInterval = -1;
	   System.out.println(thread + " is listening to mq");
	   queue.get(message, gmo);
	   System.out.println(thread + " got the message from queue: " + qName + " successfully.");
	   conn.backout();
	   System.out.println("backout count: " + message.backoutCount);
	   System.out.println(thread + " message: " + message.readString(message.getMessageLength()));
   
   System.out.println(thread + " is listening to mq");
   System.out.println(thread + " got the message from queue: " + qName + " successfully.");
   mqConnectionManager.removeConnection(conn);
   System.out.println(thread + " returned");

}
	
	/**
	 * sends a message to MQ
	 * @param thread name of the calling thread
	 * @param msg Message to be sent to mq
	 * @param priority priority of the message
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public void sendMessageToQueue(String thread,String msg, int priority) throws Exception {
		
        String qName ="NORRIFEN.FUNC.FAVORITE.NUMBER.REQUEST";
        MQQueue queue =  null;
        MQMessage pobjMsg = new MQMessage();
        pobjMsg.writeString(msg);
        
        MQQueueManager conn=mqConnectionManager.getConnection();
        try {
            // output
            int openOptions = 16;
            
                        
              System.out.println(thread + " trying to access queue--: " + qName);
              queue =  conn.accessQueue(qName, 
        	                        openOptions, 
        	                        null,
        	                        null,
        	                        null);
              
              System.out.println(thread + " access queue: " + qName + " successfully");
              
              // not persistent
              pobjMsg.persistence = 0;
   	          // The format field is 8 characters wide, so the name is blank-padded to that length.
   	          pobjMsg.format="MQSTR   ";	          
   	          pobjMsg.priority=priority;
   	          // This feedback value makes the two-argument sendMessageToQueue commit the message
   	          // and throw TerminationException.
   	          pobjMsg.feedback=256;
                  
   	          MQPutMessageOptions pmo= new MQPutMessageOptions();
   	          // syncpoint, fail if quiescing
   	          pmo.options =8194;
                  
              queue.put(pobjMsg, pmo);
              
              System.out.println(thread + " put message in queue: " + qName + " successfully");
              
        }	catch (MQException ex) {
        	// queue manager stopping
        	if (ex.reasonCode == 2162 ) {
        		log.fatal("queue manager "+conn.name+" is stopped: "+ex.reasonCode);
        		throw ex;
        	}
        	//else if you lost the connection to the queue manager or Channel
   	        else if (ex.reasonCode == 2009) {
   	      	
   	       log.fatal("connection to queue manager " +conn.name+" is broken: "+ex.reasonCode);
   	       throw ex;
   	       	
   	        	  
   	        }//else if queue is full
   	        else if (ex.reasonCode == 2053){
            		
            		log.error("Queue Full Exception: "+ex.reasonCode);
       	      	// Callers get QueueFullException in place of the MQException for this reason code.
       	      	throw new QueueFullException("Queue is full.");
            	}                                    
           	else {
           		log.error("An MQSeries error occurred on put message: "
           				+ "Completion code " + ex.completionCode 
           				+ " Reason code " + ex.reasonCode,ex);
           		throw ex;
           	}
           } catch (Exception ex) {
               log.error("An MQSeries error occurred on put message " + ex.getMessage());
               throw ex;
               
           } finally {
               // The put was made under syncpoint, so the message becomes visible only after this
               // commit. The commit also runs on the failure paths.
               conn.commit();
               if (queue != null) {
                   queue.close();
               }
               queue = null;
               // This method owns conn to the end: it is disconnected and dropped from the pool
               // here, not handed back for reuse.
               mqConnectionManager.removeConnection(conn);
               
               System.out.println(thread + " Queue: " + qName + " closed successfully");
           }
    }

	/**
	 * Gets a message from the queue and builds an MQ message object from it,
	 * using the queue's backout settings. The message is then backed out onto the queue,
	 * unless it is the quit message, and the connection goes back to the pool.
	 * @param msg not used
	 * @param priority not used
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public void sendMessageToQueue(String msg, int priority) throws Exception {
		
		// backout threshold, backout requeue queue name
		int[] selectors = {22, 2019};
        String qName ="NORRIFEN.FUNC.FAVORITE.NUMBER.REQUEST";
        MQMessage inMessage = null;
        MQQueue queue =  null;
        MQQueueManager connection=mqConnectionManager.getConnection();
        // queue name length
        byte[] charAttrs = new byte[48];
        try {
            // input as queue default, inquire
            int openOptions = 33;
            if (log.isDebugEnabled()) {
                log.debug("Trying to access queue: " + qName);
            }
            queue = connection.accessQueue(qName, openOptions, null, null, null);
            if (log.isDebugEnabled()) {
                log.debug("Accessed queue: " + qName + " successfully.");
            }
            MQGetMessageOptions gmo = new MQGetMessageOptions();
            // wait, syncpoint, fail if quiescing
            gmo.options = 8195;
            gmo.matchOptions = 0;
            // unlimited wait
            gmo.waitInterval = -1;
            int[] intAttrs = new int[1];
            // inquire fills intAttrs with one value per integer selector and charAttrs with the
            // character selector's value, so adding a selector means resizing these arrays.
            queue.inquire(selectors, intAttrs, charAttrs);
            int backoutThreshold = intAttrs[0];
            System.out.println("backout threshold is: " + backoutThreshold);
            inMessage = new MQMessage();
            queue.get(inMessage, gmo);
            if (log.isDebugEnabled()) {
                log.debug("Got a message from queue: " + qName + " successfully.");
            }
            // The message is committed, so it leaves the queue, before TerminationException is
            // thrown.
            if (inMessage.feedback == 256) {
                connection.commit();
                throw new TerminationException();
            }
            MQStringMessage mqMsg = new MQStringMessage();
            // Keeps all 48 bytes, including any blank padding MQ returned, decoded with the
            // platform default charset.
            String backoutQueueName = new String(charAttrs);
            mqMsg.setMQMessage(inMessage);
            mqMsg.setBackoutQueue(backoutQueueName);
            mqMsg.setBackoutThreShold(backoutThreshold);
            mqMsg.setConn(connection);
            if (log.isDebugEnabled()) {
                log.debug("Built an MQ message object with this information:\n" + mqMsg);
            }
        } catch (MQException mqe) {
            // queue manager stopping
            if (mqe.reasonCode == 2162) {
                log.fatal("Queue manager " + connection.name + " is stopped: " + mqe.reasonCode, mqe);
            }
            // connection broken
            else if (mqe.reasonCode == 2009) {
                log.error("Connection to queue manager " + connection.name + " is broken: " + mqe.reasonCode, mqe);
            } else {
                log.error("MQException with reason code " + mqe.reasonCode + " occurred", mqe);
            }
            throw mqe;
        } finally {
            if (queue != null) {
                queue.close();
            }
            if (log.isDebugEnabled()) {
                log.debug("Closed queue " + qName + " successfully.");
            }
            // Backs out what was not committed and hands the connection back to the pool.
            MQStringMessage held = new MQStringMessage();
            held.setConn(connection);
            backout(held);
        }
	}
	
	/**
	 * Will listen to MQ using the provided encoding for the message 
	 * @param queueName queue to listen to
	 * @param charsetName encoding to use for the message received from MQ
	 * @return the MQStringMessage received from MQ
	 * @throws MQListenException
	 */
	public MQStringMessage listenToMQ(String queueName, String charsetName) throws MQListenException{

		log.debug("Will start listenting to MQ on queue [" +queueName +"]");
		StringMsgTransceiver msgSender  = new StringMsgTransceiver();
		MQQueueManager conn=null;
		
		// One attempt, and no failure path in this method sleeps.
		try{
			conn= mqConnectionManager.getConnection();			
			AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
		}catch (AdapterMQException e){
			log.error(e);
			AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR2);		
			throw new MQListenException("AdapterMQException",e);
		}
		
		try{
			log.debug("Will start listenting to MQ Now ");
			MQStringMessage msg = msgSender.getMessage(conn,queueName,charsetName);
			AlarmServiceImpl.clearAlarm(MQHelper.ALARM_MQ_EEROR);		
			AlarmServiceImpl.clearAlarm(ALARM_MQ_TIME_OUT_EEROR);	
			
			log.info("New Message Received\n" +msg.getMesseageContent());
			return msg;				
		}catch (BackoutQueueFullException e){
			log.error(e);			
			AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);		
			throw new MQListenException("BackoutQueueFullException",e);
		}catch (MQException e){
			log.error(e);
			mqConnectionManager.removeConnection(conn);
			throw new MQListenException("MQException",e);
		}catch (IOException e){
			log.error(e);
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
			throw new MQListenException("IOException",e);
		}catch (BackoutThresholdException e){
			log.error(e);
			AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
			throw new MQListenException("BackoutThresholdException",e);																				
		}catch (TimeOutException e){			
			log.error(e);			
			String[] params = {queueName};
			AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_TIME_OUT_EEROR, params);
			throw new MQListenException("TimeOutException",e);
		}catch (Exception e){
			mqConnectionManager.removeConnection(conn);
			log.error(e);			
			throw new MQListenException("Exception",e);				
		}finally{
			mqConnectionManager.returnConnection(conn);
		}
	}

	/**
	 * sends message with Correlation ID to MQ, using the provided encoding
	 * @param msg message to be sent to mq
	 * @param correlId correlation ID to use
	 * @param replyQN reply queue name
	 * @param replyToQMName queue manager name
	 * @param charset encoding to use
	 * @throws MQSendException
	 */
	public void sendToMQWithCorrel(String msg, byte[] correlId,String replyQN,String replyToQMName, String charset)throws MQSendException {
		log.debug("Sending Reply to channel["  +msg +"]");
		StringMsgTransceiver msgSender = new StringMsgTransceiver();
		
		MQQueueManager conn=null;
		
		
			// Single attempt without sleeps; a timeout raises ALARM_MQ_EEROR, not the timeout
			// alarm.
			try{
				conn= mqConnectionManager.getConnection();
				AlarmServiceImpl.clearAlarm(ALARM_MQ_EEROR2);
			}catch (AdapterMQException e){
				log.error("Unable to get connection to send [" + msg +"]",e);
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR2);		
				throw new MQSendException("AdapterMQException",e);
			}
	
			try{								
				msgSender.sendMessageWithCorrelationRemote(conn,replyQN,replyToQMName,msg,correlId,charset);
				AlarmServiceImpl.clearAlarm(MQHelper.ALARM_MQ_EEROR);		
			}catch (BackoutQueueFullException e){
				AlarmServiceImpl.raiseAlarm(MQHelper.ALARM_MQ_EEROR);		
				log.error(e);
				throw new MQSendException("BackoutQueueFullException",e);
			}catch (MQException e){
				mqConnectionManager.removeConnection(conn);
				log.error(e);
				throw new MQSendException("MQException",e);
			}catch (IOException e){
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				log.error(e);
				throw new MQSendException("IOException",e);
			}catch (BackoutThresholdException e){
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				log.error(e);
				throw new MQSendException("BackoutThresholdException",e);																				
			}catch (TimeOutException e){			
				AlarmServiceImpl.raiseAlarm(ALARM_MQ_EEROR);				
				log.error(e);
				throw new MQSendException("TimeOutException",e);
			}catch (Exception e){
				mqConnectionManager.removeConnection(conn);
				log.error(e);
				throw new MQSendException("Exception",e);				
			}finally{
				mqConnectionManager.returnConnection(conn);
			}	
	}

}
