/*
 * Holds one query's results in two maps keyed by SKU. IabHelper fills it on its worker thread and
 * then hands it to the listener. A second purchase or detail for the same SKU replaces the first.
 */
package com.pelleto.core.InAppManager;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query of the store found: product details by SKU, and the verified purchases owned.
 */
public class Inventory
{
  Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
  Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

  public Purchase getPurchase(String sku)
  {
    return mPurchaseMap.get(sku);
  }

  void addSkuDetails(SkuDetails details)
  {
    mSkuMap.put(details.mSku, details);
  }

  void addPurchase(Purchase purchase)
  {
    mPurchaseMap.put(purchase.getSku(), purchase);
  }
}
