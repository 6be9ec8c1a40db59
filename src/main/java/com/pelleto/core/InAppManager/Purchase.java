/*
 * Parses the store's purchase JSON and keeps the raw string for toString. If orderId or
 * developerPayload is missing, it becomes an empty string.
 */
package com.pelleto.core.InAppManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in its purchase data.
 */
public class Purchase
{
  private String mOriginalJson;
  private String mOrderId;
  private String mSku;
  private String mToken;
  private String mDeveloperPayload;

  /**
   * Throws JSONException when the text is not JSON or lacks productId or purchaseToken. During a
   * query, that exception becomes a bad response.
   */
  public Purchase(String json) throws JSONException
  {
    mOriginalJson = json;
    JSONObject o = new JSONObject(json);
    mOrderId = o.optString("orderId");
    mSku = o.getString("productId");
    mToken = o.getString("purchaseToken");
    mDeveloperPayload = o.optString("developerPayload");
  }

  public String getOrderId()
  {
    return mOrderId;
  }

  public String getSku()
  {
    return mSku;
  }

  public String getToken()
  {
    return mToken;
  }

  public String getDeveloperPayload()
  {
    return mDeveloperPayload;
  }

  public String toString()
  {
    return "Purchase: " + mOriginalJson;
  }
}
