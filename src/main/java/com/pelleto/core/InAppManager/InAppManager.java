/*
 * Runs in-app billing through IabHelper and reports outcomes to native code. The constructor
 * starts helper setup; once setup succeeds, one query reprocesses items the user already owns and
 * another fills prices into the shared item list. A purchase goes out through InAppPurchase and
 * comes back through onActivityResult, which the activity must forward. It then ends in
 * ProcessPurchase, which either consumes the item first or provides it at once, depending on the
 * managed flag. Every listener returns early once onDestroy has cleared mHelper. Lookup of game
 * requests depends on an installation source number kept in private preferences.
 */
package com.pelleto.core.InAppManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelleto.core.Common.GameConfig;
import com.pelleto.core.Common.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InAppManager 
{
  private static final String TAG = "InAppManager";  
  private Context mContext;
  private IabHelper mHelper;
  private String mPackageName;
  private String mBase64EncodedPublicKey;
  /**
   * Source numbers run from 0 to 9; IncrementInstallationSource wraps 10 back to 0.
   */
  private final static int mMaxSources = 10;
  
  /**
   * The list is shared by all instances, and the price listener writes prices into these same
   * InApp objects, so GetPrice sees them only after the query completes.
   */
  public static final List<InApp> inAppsList = GameConfig.getInapsList();
  
  /**
   * Appends the installation source suffix before comparing, so the request is matched against
   * base SKUs, not game SKUs. Returns null when nothing matches.
   */
  private InApp getInAppByGameSku(String sku)
  {
    InApp retVal = null;	  
    sku = getSkuWithSource(sku, GetInstallationSource());
    for (int i = 0; i < inAppsList.size(); ++i)
    {
      InApp inApp = inAppsList.get(i);
	  if(inApp.getSkuBase().equals(sku))
	  {
	    retVal = inApp;
		break;
      }
    }
	return retVal;
  }
  
  /**
   * Uses an exact match against the lowercased market SKUs and returns null when the store reports
   * an SKU that is not in the list.
   */
  private InApp getInAppByMarketSku(String sku)
  {
	InApp retVal = null;
	for (int i = 0; i < inAppsList.size(); ++i)
    {
      InApp inApp = inAppsList.get(i);
      if(inApp.getSkuMarket().equals(sku))
	  {
	    retVal = inApp;
		break;
      }
    }
	return retVal;
  }
  
  /**
   * With source 3, "coins" becomes "coins.s3"; with source 0, or for an SKU ending in "_sale", the
   * SKU is returned unchanged.
   */
  private String getSkuWithSource(String sku, int source)
  {
	  if(0 != source && !sku.endsWith("_sale"))
	  {
	    sku = sku + ".s" + Integer.toString(source);
	    Logger.d(TAG, sku);
	  }
	  return sku;
  }
  
  /**
   * Returns an empty string when the lookup finds nothing, because the null entry throws inside
   * the try. Returns null when the item is found but no price has arrived yet.
   */
  public String GetPrice(String sku)
  {
    String price = "";
    try
    {
      InApp r = this.getInAppByGameSku(sku);
      price = r.getPrice();
    } catch (Exception e)
    {
      Logger.e(e);
    }
    return price;
  }
  
  /**
   * Request code passed to launchPurchaseFlow; the result returns through onActivityResult to the
   * helper.
   */
  static final int RC_REQUEST = 10001;

  /**
   * Receives store details for the SKUs listed by CheckPrices and copies each price string into
   * the matching InApp.
   */
  IabHelper.QueryInventoryFinishedListener mGotPricesListener = new IabHelper.QueryInventoryFinishedListener()
  {
    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
    {
      // mHelper is null after onDestroy, so a late callback stops here.
      if (mHelper == null) return;

      // Is it a failure?
      if (result.isFailure())
      {
        Logger.e(TAG, "Can't get inventory for prices");
      } else
      {
    	if(inventory == null)
          return;
        try
        {
          // A single try wraps the whole loop, so an exception on any entry is logged and the
          // remaining entries get no price.
          for (Map.Entry<String, SkuDetails> entry: inventory.mSkuMap.entrySet())
          {
            SkuDetails detail = entry.getValue();
            InApp inApp = getInAppByMarketSku(detail.mSku);
            String value = detail.mPrice;
            Logger.d(TAG, "key: " + inApp.getSkuMarket() + " value: " + value);
            inApp.setPrice(value);
          }
          Logger.d(TAG, "mGotPricesListener query finished;.");
        } catch (Exception ex)
        {
          Logger.e(TAG, ex);
        }
      }
    }
  };

  
  /**
   * Called by the helper after the purchase activity returns; only a successful purchase that
   * passes verifyDeveloperPayload reaches ProcessPurchase.
   */
  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
  {
    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
    {
      Logger.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

      // if we were disposed of in the meantime, quit.
      if (mHelper == null) return;

		// Is it a failure?
		if (result.isFailure()) 
		{
			// A user cancel is reported through UserCancelledNative with no error message, while
			// every other failure shows the billing error.
			if(result.mResponse != IabHelper.IABHELPER_USER_CANCELLED)
			{
				ShowMessage("billing.android.error.purchasing.error", result.toString());
			} else if(result.mResponse == IabHelper.IABHELPER_USER_CANCELLED)
			{
				Logger.d(TAG, "Purchase cancelled, let's make callback");
				UserCancelledNative();
			}
			return;
		}
      if (!verifyDeveloperPayload(purchase))
      {
        ShowMessage("billing.android.error.bad.payload", "");
        return;
      }

      Logger.d(TAG, "Purchase successful.");
      ProcessPurchase(purchase);
    }
  };

  
  public native void InitJniBrige();

  /**
   * The context must be an Activity, because purchases and restores cast it to one.
   */
  public InAppManager(Context context, String key)
  {
	InitJniBrige();

    mPackageName = context.getPackageName();
    mBase64EncodedPublicKey = key;
    mContext = context;
    GetInstallationSource();
    Logger.d(TAG, "Creating IAB helper.");
    
    mHelper = new IabHelper(mContext, mBase64EncodedPublicKey);
    mHelper.enableDebugLogging(true);

    Logger.d(TAG, "Starting setup.");
    // Setup completes asynchronously; on failure the error goes to native code and no query runs.
    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
    {
      public void onIabSetupFinished(IabResult result)
      {
        Logger.d(TAG, "Setup finished.");

        if (!result.isSuccess())
        {
          ShowMessage("billing.android.error.billing.setup", result.toString());
          return;
        }
        if (mHelper == null) return;

        Logger.d(TAG, "Setup successful. Querying inventory.");
        // The owned-items query and the price query are both started here, one right after the
        // other, without waiting for the first to finish.
        mHelper.queryInventoryAsync(mGotInventoryListener);
        CheckPrices();
      }
    });

  }

  /**
   * Reads utm_source from the "gcSource" preferences; a missing or non-numeric value gives 0.
   */
  public int GetInstallationSource()
  {
    SharedPreferences sourcePrefs = mContext.getSharedPreferences("gcSource", Context.MODE_PRIVATE);
    String sourceStr = sourcePrefs.getString("utm_source", "0");
    int source = 0;
    try
    {
      source = Integer.parseInt(sourceStr);
    } catch (NumberFormatException ex)
    {
    } 
    catch(NullPointerException ex)
    {
    }
    return source;
  }

  /**
   * Advances the stored source by one and sets the "Fake" flag the first time; both changes are
   * written in a single commit.
   */
  public void IncrementInstallationSource()
  {		 
    SharedPreferences sourcePrefs = mContext.getSharedPreferences("gcSource", Context.MODE_PRIVATE);
    //We get previous source
    String sourceStr = sourcePrefs.getString("utm_source", "0");
    int storedSource = 0;
    try
    {
      storedSource = Integer.parseInt(sourceStr);
    } catch (NumberFormatException ex)
    {
    } 
    catch(NullPointerException ex)
    {
    }

    //We increment previous source
    int source = storedSource + 1;
    // wrap around after the last source
    if(source == mMaxSources) 
    {
      source = 0;
    }
    boolean fake = sourcePrefs.getBoolean("Fake", false);
    //We have not changed source and no fake
    if ( (source == storedSource) && (fake) )
    {
    }
	else
	{
	  SharedPreferences.Editor editor = sourcePrefs.edit();
      if (source != storedSource)
      {
	    editor.putString("utm_source", Integer.toString(source));
	  }
	  if (!fake)
	  {
	    editor.putBoolean("Fake", true);
	  }
      // commit writes to disk before returning.
      editor.commit();
	}
  }
  /**
   * Passes the market SKUs with true so the helper fetches item details, which arrive in
   * mGotPricesListener.
   */
  public void CheckPrices()
  {
    //Here we collect all our inapps names    
    List<String> inAppSkuList = new ArrayList<String>(); 
    for(int i=0;i<inAppsList.size();i++)
    {
      InApp inApp = inAppsList.get(i);
      inAppSkuList.add(inApp.getSkuMarket());
    }
    //Here we query prices
    mHelper.queryInventoryAsync(true, inAppSkuList, mGotPricesListener);
  }

  
  //Handle purchase request from GameActivity
  //It should get in_apps name 
  public void InAppPurchase(String sku)
  {
    Logger.d(TAG, "Launching purchase flow for: " + sku);
    InApp inApp = getInAppByGameSku(sku);
    // An SKU with no matching base entry, including one whose source suffix is not configured, is
    // logged and no purchase flow starts.
    if (inApp == null)
    {
      Logger.e(TAG, "Developer error: Can't find sku in the mInApps: " + sku );
      return;
    }

    String payload = "";//TODO: in case we need it
    String skuToBuy = getInAppByGameSku(sku).getSkuMarket();
    // The flow is launched with the market SKU, not the game SKU.
    mHelper.launchPurchaseFlow((Activity)mContext, skuToBuy, RC_REQUEST, mPurchaseFinishedListener, payload);
  }

  /**
   * The activity must call this from its own onActivityResult; true means the helper used the
   * result and the activity can ignore it.
   */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Logger.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

    if (mHelper == null) 
      return false;

    if (mHelper.handleActivityResult(requestCode, resultCode, data))
    {// Pass on the activity result to the helper for handling
      Logger.d(TAG, "onActivityResult handled by IABUtil.");

      return true;
    }

    return false;
  }

/**
 * Reuses the setup-time inventory listener, so owned unmanaged items get consumed and owned
 * managed items are provided again.
 */
public void RestorePurchases()
  {
    Logger.d(TAG, "RestorePurchases");
    // Run the inventory query on the UI thread
    Activity activity = ((Activity)mContext);

    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        mHelper.queryInventoryAsync(mGotInventoryListener);
      }
    });

  }

  boolean verifyDeveloperPayload(Purchase p)
  {
    p.getDeveloperPayload();
    return true; //TODO: in case of need
  }

  /**
   * Unmanaged items are consumed first and provided only when consumption succeeds. Managed items
   * are provided at once, every time an owned one is processed.
   */
  void ProcessPurchase(Purchase purchase)
  {
    InApp inApp = getInAppByMarketSku(purchase.getSku());
    if(inApp == null)
    {
      ShowMessage("billing.android.error.unknown.sku", purchase.getSku());
    }else 
    {//Here we should decide which way to go:  Managed or Consume
      if (!inApp.getIsManaged()) 
      { // consume the purchase
        Logger.d(TAG, "Starting consumption" );
        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
      }else
      { // provide content in any version
        ProvideContent(purchase);
        return;
	  }
    }
  }

  /**
   * A failed consumption shows an error and provides nothing.
   */
  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
  {
    public void onConsumeFinished(Purchase purchase, IabResult result)
    {
      Logger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
      
      if (mHelper == null) 
        return;

      if (result.isSuccess()) 
      {
        Logger.d(TAG, "Consumption successful. Provisioning.");
        ProvideContent(purchase);
      } else
      {
        ShowMessage("billing.android.error.consume.fail", result.toString());
      }
      Logger.d(TAG, "End consumption flow.");
    }
  };
  
  
  /**
   * Clearing mHelper is what makes the pending listeners return early.
   */
  public void onDestroy()
  {
    Logger.d(TAG, "Destroying helper.");
    if (mHelper != null) 
    {
      mHelper.dispose();
      mHelper = null;
    }
  }

  /**
   * Walks the configured list rather than the inventory, so purchases of unlisted SKUs are ignored
   * here; each owned item goes through ProcessPurchase.
   */
  IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
  {
    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
    {
      Logger.d(TAG, "Query inventory finished.");

      if (mHelper == null) 
        return;

      if (result.isFailure())
      {
        ShowMessage("billing.android.error.inventy.query", result.toString());
        return;
      }

      Logger.d(TAG, "Query inventory was successful.");
      
      for (int i = 0; i < inAppsList.size(); ++i)
      {
        InApp inApp = inAppsList.get(i);
        Logger.d(TAG, "Processing: " + inApp.getSkuMarket());
    	  
        Purchase purchase = inventory.getPurchase(inApp.getSkuMarket());
        if (purchase != null && verifyDeveloperPayload(purchase))
        {
          ProcessPurchase(purchase);
        }
      }
      Logger.d(TAG, "Initial inventory query finished;.");

    }
  };
  
  /**
   * The mask is a message key for native code, and data may be empty.
   */
  private void ShowMessage(String mask, String data)
  {
    Logger.d(TAG, "ShowMessage: " + mask + " " + (data != null ? data : "") );
    ShowBillingErrorMessageNative(mask, data);
  }

  public native void ShowBillingErrorMessageNative(String mask, String data);

  /**
   * Hands native code the game SKU along with the order details, then sets IsPaid in the default
   * preferences, which are a different file from the gcSource preferences.
   */
  private void ProvideContent(Purchase purchase)
  {
    String marketSku = purchase.getSku();
    Logger.d(TAG, "PURCHASE SUCCESSFULL: " + marketSku );
    InApp inApp = getInAppByMarketSku(marketSku);
	ProvideContentNative(inApp.getSkuGame(), purchase.getSku(), purchase.getOrderId(), purchase.getToken());
	SharedPreferences sourcePrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	SharedPreferences.Editor editor = sourcePrefs.edit();
	editor.putBoolean("IsPaid", true);
	editor.commit();
  }

  public native void ProvideContentNative(String gameSku, String marketSku, String orderId, String token);
  public native void UserCancelledNative();
}
