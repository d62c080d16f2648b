/*
 * Base checked exception carrying an int id that getId returns; these constructors leave it 0, for
 * subclasses to set.
 */
package com.norrifen.exception;

public class NorrifenException extends Exception {

  protected int exceptionID = 0;

  public NorrifenException() {}

  public NorrifenException(String msg) {
    super(msg);
  }

  public NorrifenException(String msg, Throwable th) {
    super(msg, th);
  }

  public NorrifenException(Throwable th) {
    super(th);
  }

  public int getId() {
    return exceptionID;
  }
}
