/*
 * Checked exception with an optional message; it extends Exception directly and carries no id.
 */
package com.norrifen.exception.common;

public class PackageCasheNotInitializedException extends Exception {

  public PackageCasheNotInitializedException() {
  }

  public PackageCasheNotInitializedException(String message) {
    super(message);
  }
}
