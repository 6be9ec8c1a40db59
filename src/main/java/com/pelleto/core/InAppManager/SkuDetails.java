/*
 * Parses one product entry from the store's details reply. productId is required, and a missing
 * price becomes an empty string.
 */
package com.pelleto.core.InAppManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it, with its price formatted for the user.
 */
public class SkuDetails
{
  String mSku;
  String mPrice;

  public SkuDetails(String json) throws JSONException
  {
    JSONObject o = new JSONObject(json);
    mSku = o.getString("productId");
    mPrice = o.optString("price");
  }
}
