/*
 * Sends the contents of inFile.txt through an MQ queue and writes what comes back to
 * outfilename.txt. main first loads settings from the config/configuration bundle, then sets up
 * the MQ pool for queue manager DISQM, and only after that calls MQHelper.instance(). It reads the
 * file as UTF-8, sends the text to the REPLY queue, listens on that same queue, and writes the
 * received content out. If sending or listening fails, main stops early. runServiceThread listens
 * on REPLY in an endless loop and logs each message.
 */
import com.norrifen.adapters.mqadapter.MQStringMessage;
import com.norrifen.adapters.mqadapter.exception.TerminationException;
import com.norrifen.cachemanager.base.NorrifenCacheManager;
import com.norrifen.exception.mq.MQListenException;
import com.norrifen.exception.mq.MQSendException;
import com.norrifen.logger.service.NorrifenLoggerInterface;
import com.norrifen.mq.util.MQHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Test 
{ 
	private static final Logger log = NorrifenLoggerInterface.log;	
	private static final int REPORT_EXPIRY = 258;
	private static final int REPORT_COA = 259;
	private static final int REPORT_COD = 260;
	
	public static void main(String[] args) 
	{ 
		
		//intialize the caching manager
		initilaizeCachingManager();
		//initialize the mq helper
		initializeMQPool();
		
		// Starts empty, so a missing or unreadable input file leads to an empty message being
		// sent.
		String xmlResp = "";

		// Read the input file into a string
		FileInputStream inputStream = null;
		try
		{
			// Relative to the working directory; a FileNotFoundException skips the whole read.
			inputStream = new FileInputStream("inFile.txt");
			Reader connReader=null;
			try {
				// UTF-8 is a charset every Java platform must support, so this catch is not
				// reached in practice.
				connReader = new InputStreamReader(inputStream,"UTF-8");
			} catch (UnsupportedEncodingException encodingException) {
				encodingException.printStackTrace();
			}
			BufferedReader reader = new BufferedReader(connReader);
		    String line = "";

		    try
		    {
		        // readLine drops line terminators, so lines are joined with nothing between them:
		        // "<a>\n<b>" becomes "<a><b>".
		        while((line = reader.readLine()) != null)
		        {
		            xmlResp +=line;
		        }
		        reader.close();
		    }
		    catch(IOException e)
		    {
		        e.printStackTrace();
		    }
			
		}
		catch (FileNotFoundException notFoundException
		) {
			notFoundException.printStackTrace();
		}
		
		String msg=null;
		try {
			 // Encodes as UTF-8 but decodes with the platform default charset, so the text comes
			 // through unchanged only when that default is UTF-8.
			 msg = new String(xmlResp.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException msgEncodingException) {
			msgEncodingException.printStackTrace();
		}
		String msg1=null;
		try {
			 msg1 = new String(msg.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException msg1EncodingException) {
			msg1EncodingException.printStackTrace();
		}
		
		try {
			MQHelper.instance().sendToMQ(msg1, "REPLY");
		} catch (MQSendException sendException) {
			sendException.printStackTrace();
			return;
		}
		
		MQStringMessage requestMessage = null;
		try {
			// Listens on the queue it just sent to; a listen or termination failure ends main
			// before any output is written.
			requestMessage = MQHelper.instance().listenToMQWithEncodingWithoutCommit("REPLY", "UTF-8");
		} catch (MQListenException listenException) {
			listenException.printStackTrace();
			return;
		} catch (TerminationException terminationException) {
			terminationException.printStackTrace();
			return;
		}
		
		log.debug("got the following message :["+requestMessage.getMesseageContent()+"]");	
		
		
		//see if it worked
		
		try {
			// Create file 
			BufferedWriter out;
			// FileWriter replaces any existing file and uses the platform default charset.
			out = new BufferedWriter(new FileWriter("outfilename.txt"));
			try {
				out.write(new String(requestMessage.getMesseageContent().getBytes("UTF-8")));
			} finally {
			    //Close the output stream
				out.close();
			}
		} catch (IOException writeException) {
			writeException.printStackTrace();
		}
	} 

	private static void initializeMQPool () {
		String queueManagerName = "DISQM";
		int poolSize = 1 ;
		long queueTimeOut = 1000 ;
		MQHelper.initializeInstance(queueManagerName ,poolSize ,queueTimeOut);
	}
	
	private static void initilaizeCachingManager() {
		// The entry is a ResourceBundle base name, which NorrifenCacheManager resolves through
		// ResourceBundle.getBundle.
		ArrayList files = new ArrayList();
		files.add("config/configuration");
		NorrifenCacheManager.init(files);
		log.debug("Finished Reading the property file");
	}

	public static void runServiceThread(){
			log.info("Application will start new Thread now");
			String REQUEST_QUEUE = "REPLY";
			boolean running = true ;
			// Nothing in the loop sets running to false; any exception is logged and the next
			// listen begins.
			while (running){
				try{
					log.info(" Listening to the queue : " + REQUEST_QUEUE );
					MQStringMessage requestMSG = MQHelper.instance().listenToMQWithEncodingWithoutCommit(REQUEST_QUEUE,"UTF-8");	
					System.out.println("Message got is["+requestMSG.getMesseageContent()+"]");
					log.debug("This is the message ["+requestMSG+"]");
				}catch(Exception e){
					log.error("Unknown Error ",e);
				}
			}
		
	}
}
