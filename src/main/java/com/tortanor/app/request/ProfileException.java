/*
 * Plain checked exception with an optional message and no extra fields.
 */
package com.tortanor.app.request;

public class ProfileException extends Exception {
  public ProfileException() {
  }

  public ProfileException(String str) {
    super(str);
  }
}
