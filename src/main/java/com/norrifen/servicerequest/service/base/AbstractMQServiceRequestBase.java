package com.norrifen.servicerequest.service.base;

import com.norrifen.logger.service.NorrifenLoggerInterface;

import org.apache.log4j.Logger;

/**
 * Abstract Class which all Service Requests for invoking products / services on the fly from MQ Queue should extend.
 * <p>
 * Subclasses must implement runServiceThread and processRequest methods 
 */
public abstract class AbstractMQServiceRequestBase extends Thread implements ServiceRequestServiceInterface {
	
	/**
	 * Log4j Instance used for the logging process.
	 */
	private static final Logger log = NorrifenLoggerInterface.log;
	
	/**
     * If this is set to true, then a thread will stop running.
     * This can be done only from called classes to let the thread
     * know that it is has to stop and die.
     */
	protected volatile boolean stopRunning = false;
	
	/**
	 * Indicates if the current thread is running or not.
	 */
	protected volatile boolean threadRunning = true;
	
	/**
	 * Subclass implements this method and should contain the processing logic.
	 * It is called repeatedly until the thread is stopped.
	 */
	public abstract void runServiceThread();

	/**
     * Constructor (with thread name).
     */
	public AbstractMQServiceRequestBase(String threadName) {
		super(threadName);
	}
	
	/**
     * Constructor (without thread name).
     */
	public AbstractMQServiceRequestBase() {
	}
	
	/**
     * Main Entry Point to Thread, from external classes.
     */
	@Override
	public void run() {
		log.info(this.getName() + " will start new Thread now");
	    // threadRunning is already true from construction, so isThreadRunning reports true even
	    // before start().
	    threadRunning = true;
		// The flag is checked only between calls, so a call that blocks delays the stop until it
		// returns.
		try {
			while(!stopRunning){
				runServiceThread();
			}
		} finally {
		    // Goes false once the loop has exited, also when runServiceThread throws, which lets
		    // callers wait for a clean stop.
		    threadRunning = false;
		}
		log.info("Thread [" +  this.getName() + "] Stopped successfully");
	}	
	
	/**
     * This method exists to let external direct called classes or threads 
     * to quickly stop other threads within class.  Whether or not this happens
     * really also depends on the internal thread logic, that is to say if it 
     * is stuck in an endless loop before checking for this flag, it won't stop immediatly.
     */
	public void stopThread(){
		log.info("Going to stop Thread [" + this.getName() + "]");
		// volatile makes the run loop see this write. The thread is not interrupted.
		stopRunning = true;
	}

	/**
     * This method determines if the current thread is running.
     */
	public boolean isThreadRunning() {
		return threadRunning;
	}
}
