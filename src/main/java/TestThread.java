/*
 * Runs as an AbstractMQServiceRequestBase service thread. It sends a fixed non-ASCII test string
 * to REPLY, reads one message back as UTF-8, logs it, writes it to outfilename.txt, and passes it
 * to processRequest, which does nothing here. isValidRequest returns 0 for every request.
 */
import com.norrifen.adapters.mqadapter.MQStringMessage;
import com.norrifen.exception.common.BusinessValidationException;
import com.norrifen.exception.mq.MQListenException;
import com.norrifen.logger.service.NorrifenLoggerInterface;
import com.norrifen.mq.util.MQHelper;
import com.norrifen.servicerequest.service.base.AbstractMQServiceRequestBase;
import com.norrifen.servicerequest.service.to.ServiceRequestBase;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

public class TestThread extends AbstractMQServiceRequestBase {

	private static final Logger log = NorrifenLoggerInterface.log;
	@Override
	public void runServiceThread() {
		 
		try
		{
			String msg = "عربي";
			// The round trip keeps the text only when the platform default charset is UTF-8.
			String msg1 = new String(msg.getBytes("UTF-8"));
			MQHelper.instance().sendToMQ(msg1, "REPLY");
			MQStringMessage requestMessage = MQHelper.instance().listenToMQWithEncodingWithoutCommit("REPLY", "UTF-8");
			log.debug("got the following message :["+requestMessage.getMesseageContent()+"]");	
				//see if it worked
			
				try {
					// Create file 
					BufferedWriter out;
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
			// Still runs when the file write fails, because that IOException is caught just above.
			this.processRequest(requestMessage);
		}catch(MQListenException mqListenException){
			log.error("error while listening to MQ in Main SubFlow",mqListenException);
			mqListenException.printStackTrace();
		} 
		catch(Exception unknowError){
			log.error("Unknow error",unknowError);
			unknowError.printStackTrace();
		}
	}

	@Override
	public void processRequest(Object msgPayload){
	}

	@Override
	public int isValidRequest(ServiceRequestBase serviceRequest)
	throws BusinessValidationException {
		return 0;
	}
}
