package com.tortanor.app.request;

/**
 * An error the API reported: its code and message.
 */
public class ApiError {
  private final int code;
  private final String error;

  public ApiError(int code, String error) {
    this.code = code;
    this.error = error;
  }

  public String getMessage() {
    return error;
  }
}
