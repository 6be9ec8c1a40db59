/*
 * Describes one purchasable item under three SKUs: a game SKU handed back to native code, a base
 * SKU matched against game requests, and a market SKU sent to the store, stored lowercased. The
 * price stays null until a store price query sets it, and the managed flag decides whether a
 * purchase is consumed.
 */
package com.pelleto.core.InAppManager;

public class InApp
{
  private String mSkuBase;
  private String mSkuGame;
  private String mSkuMarket;
  private String mPrice;
  private boolean mManaged;
 
  public String getSkuGame()
  {
    return mSkuGame;
  }
 
  public String getSkuMarket()
  {
    
    return mSkuMarket;
  }
 
  public String getSkuBase()
  {
    return mSkuBase;
  }

  public void setPrice(String value)
  {
    this.mPrice = value;
  }
  
  public String getPrice()
  {
    return this.mPrice;
  }

  public boolean getIsManaged()
  {
    return this.mManaged;
  }
  
  public InApp(String gameSku, String baseSku, String marketSku, boolean managed)
  {
    this.mSkuGame = gameSku;
    this.mSkuMarket = marketSku.toLowerCase();
    this.mSkuBase = baseSku;
    this.mManaged = managed;
  }
}
