/*
 * Checked exception with an optional message; it extends Exception directly, so it has no id.
 */
package com.norrifen.exception;

public class UnsupportedValueException extends Exception {
  
  public UnsupportedValueException() {
  }

  public UnsupportedValueException(String message) {
    super(message);
  }
}
