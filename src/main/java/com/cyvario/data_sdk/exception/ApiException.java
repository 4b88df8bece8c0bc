package com.cyvario.data_sdk.exception;

import java.io.IOException;

public final class ApiException
  extends IOException
{
  public final int code;
  public final String message;
  
  public ApiException(int code, String message)
  {
    // The message joins code and text, e.g. 10113 and "x" give "10113:x".
    super(code+":"+message);
    this.code = code;
    this.message = message;
  }

  /** The server's text without the code (Kotlin cannot tell the field from Throwable.message). */
  public String getErrorMessage()
  {
    return message;
  }
}
