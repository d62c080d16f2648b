package com.norrifen.exception.mq;

import com.norrifen.exception.NorrifenException;

public class MQSendException extends NorrifenException {

  /**
   * Constructs an <code>MQSendException</code> with no detail message.
   */
  public MQSendException() {
    super();
  }

  /**
   * Constructs a new <code>MQSendException</code> with the specified detail message.
   * 
   * @param strMessage the detail message
   */
  public MQSendException(String strMessage) {
    super(strMessage);
  }

  /**
   * Writes the inherited exceptionID, which NorrifenException.getId returns. The id is also appended
   * to the message.
   */
  public MQSendException(String strMessage, int id) {
    super(strMessage + "  Exception ID : " + id);
    exceptionID = id;
  }

  public MQSendException(String strMessage, Throwable th, int id) {

    super(strMessage + "  Exception ID : " + id, th);
    exceptionID = id;
  }

  /**
   * Creates a new <code>MQSendException</code> object with a string message and
   * a <code>Throwable</code> object.
   * 
   * @param msg
   * @param th
   */
  public MQSendException(String msg, Throwable th) {
    super(msg, th);
  }

  /**
   * Creates a new <code>MQSendException</code> object with an exception id.
   * 
   * @param id
   */
  public MQSendException(int id) {
    exceptionID = id;
  }

  /**
   * The detail message is taken from the cause, as in Exception(Throwable).
   */
  public MQSendException(Throwable th, int id) {
    super(th);
    exceptionID = id;
  }
}
