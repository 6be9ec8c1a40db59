/*
 * Pairs a billing response code with a readable message. A null or blank message is replaced by
 * the description IabHelper gives for the code; otherwise that description is appended in
 * parentheses, so "Timeout" becomes "Timeout (description)". Success means the code equals
 * BILLING_RESPONSE_RESULT_OK.
 */
package com.pelleto.core.InAppManager;

public class IabResult 
{
  int mResponse;
  String mMessage;

  public IabResult(int response, String message)
  {
    mResponse = response;
    if (message == null || message.trim().length() == 0)
      mMessage = IabHelper.getResponseDesc(response);
    else
      mMessage = message + " (" + IabHelper.getResponseDesc(response) + ")";
  }
  
  public int getResponse() 
  {
    return mResponse;
  }

  public String getMessage() 
  {
    return mMessage;
  }

  public boolean isSuccess() 
  {
    return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
  }
  
  public boolean isFailure() 
  {
    return !isSuccess();
  }

  public String toString() 
  {
    return getMessage();
  }	
}
