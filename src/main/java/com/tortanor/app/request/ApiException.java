/*
 * Checked exception that carries an ApiError. Every constructor ends in the last one, which uses
 * the error's message as the exception message and keeps the error object for getError.
 */
package com.tortanor.app.request;

public class ApiException extends Exception {
  ApiError error;

  public ApiException(int code, String error) {
    this(new ApiError(code, error));
  }

  public ApiException(int code, String error, Exception e) {
    this(new ApiError(code, error), e);
  }

  public ApiException(ApiError error) {
    this(error, null);
  }

  public ApiException(ApiError error, Exception e) {
    super(error.getMessage(), e);
    this.error = error;
  }

  public ApiError getError() {
    return error;
  }
}
