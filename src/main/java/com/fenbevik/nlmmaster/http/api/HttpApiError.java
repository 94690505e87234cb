/*
 * Declares one method mapping an error code string to a message string.
 */
package com.fenbevik.nlmmaster.http.api;

public interface HttpApiError
{
  public String translateErrorToCn(String errorCode);
}
