/*
 * Binds to the Play Store billing service, then uses that one binding to check support, list owned
 * purchases, fetch product details, start a purchase and consume one. startSetup must run first:
 * until onServiceConnected stores mService, every call that needs the service reports
 * BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE. A purchase has two halves. launchPurchaseFlow
 * records a request code and a listener, and the caller's activity must pass its results to
 * handleActivityResult, which matches and reports them. dispose ends everything by unbinding,
 * dropping the pending listener and stopping the executor.
 */
package com.pelleto.core.InAppManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.pelleto.core.Common.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to Google Play's billing service (version 3 of its API). Queries and consumes run one
 * after another on a worker thread; every listener is called on the main thread. Each purchase
 * must carry a signature that the app's public key verifies, or it is never reported as bought.
 */
public class IabHelper
{
  /**
   * Codes from 0 up come from the billing service. Codes below -1000 are made by this class and
   * are looked up in HELPER_RESPONSES.
   */
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
  public static final int IABHELPER_BAD_RESPONSE = -1002;
  public static final int IABHELPER_VERIFICATION_FAILED = -1003;
  public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
  public static final int IABHELPER_USER_CANCELLED = -1005;
  public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

  /**
   * Indexed directly by the service code, so the order must follow the codes 0 to 8.
   */
  private static final String[] BILLING_RESPONSES = { "OK", "User canceled", "Unknown",
    "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
    "Item not owned" };
  /**
   * Indexed by -1000 minus a helper code, so -1001 maps to index 1. Index 0 is never reached.
   */
  private static final String[] HELPER_RESPONSES = { "", "Remote exception", "Bad response",
    "Purchase signature verification failed", "Send intent failed", "User cancelled",
    "Unknown purchase response" };

  private static final String TAG = "IabHelper";
  private static final int API_VERSION = 3;
  private static final String ITEM_TYPE_INAPP = "inapp";
  private static final int SKU_DETAILS_BATCH = 20;

  private Context mContext;
  private String mPackageName;
  private String mSignatureBase64;
  private boolean mDebugLog = false;
  /**
   * The connection callbacks write it on the main thread and the executor's worker reads it, and
   * volatile makes a new value visible there. It is null before the service connects, after a
   * disconnect and after dispose.
   */
  private volatile IInAppBillingService mService;
  private ServiceConnection mServiceConn;
  /**
   * With a single worker, queued queries and consumes run one at a time in the order they were
   * submitted. Once dispose shuts it down, no more work can be queued.
   */
  private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
  private Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Together with mPurchaseListener, it describes the one purchase in flight. A new
   * launchPurchaseFlow replaces both.
   */
  private int mRequestCode;
  private OnIabPurchaseFinishedListener mPurchaseListener;

  public interface OnIabSetupFinishedListener
  {
    void onIabSetupFinished(IabResult result);
  }

  public interface QueryInventoryFinishedListener
  {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
  }

  public interface OnIabPurchaseFinishedListener
  {
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
  }

  public interface OnConsumeFinishedListener
  {
    void onConsumeFinished(Purchase purchase, IabResult result);
  }

  /**
   * The application context is kept so the service binding does not hold on to a passed activity.
   * The key is decoded only when a signature is checked.
   */
  public IabHelper(Context context, String base64PublicKey)
  {
    mContext = context.getApplicationContext();
    mPackageName = context.getPackageName();
    mSignatureBase64 = base64PublicKey;
  }

  public void enableDebugLogging(boolean enable)
  {
    mDebugLog = enable;
  }

  /**
   * For example, 7 gives "7:Item already owned", and -1003 gives index 3, "Purchase signature
   * verification failed". Values such as 9 or -1007 fall through to Unknown.
   */
  public static String getResponseDesc(int code)
  {
    if (code >= 0 && code < BILLING_RESPONSES.length)
      return code + ":" + BILLING_RESPONSES[code];
    if (code < -1000 && code > -1000 - HELPER_RESPONSES.length)
      return code + ":" + HELPER_RESPONSES[-1000 - code];
    return code + ":Unknown";
  }

  /**
   * Binds to the billing service and asks whether it sells in-app items to this package.
   */
  public void startSetup(final OnIabSetupFinishedListener listener)
  {
    logDebug("Starting in-app billing setup.");
    // Setup finishes later. The listener is called from onServiceConnected, or at once below if
    // the bind fails.
    mServiceConn = new ServiceConnection()
    {
      public void onServiceConnected(ComponentName name, IBinder service)
      {
        mService = IInAppBillingService.Stub.asInterface(service);
        // Starting from unavailable means a null binder reports billing unavailable.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try
        {
          if (mService != null)
            response = mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
        } catch (Exception e)
        {
          // A failing call is reported as a remote exception, so nothing is thrown into the
          // connection callback.
          response = IABHELPER_REMOTE_EXCEPTION;
        }
        // The listener is called directly on the thread that delivers the connection, not posted
        // through mHandler.
        listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
      }

      public void onServiceDisconnected(ComponentName name)
      {
        // Every later call reports billing unavailable until the service connects again.
        mService = null;
      }
    };
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    // Naming the store package makes the intent explicit, which newer Android versions require for
    // binding a service.
    intent.setPackage("com.android.vending");
    if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
    {
      // Clearing it means dispose does not try to unbind a connection that was never bound.
      mServiceConn = null;
      listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
          "Billing service unavailable on device."));
    }
  }

  /**
   * Reads owned purchases only and fetches no SKU details.
   */
  public void queryInventoryAsync(QueryInventoryFinishedListener listener)
  {
    queryInventoryAsync(false, null, listener);
  }

  /**
   * Queries the owned purchases and, when asked, the details of the given SKUs.
   */
  public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
      final QueryInventoryFinishedListener listener)
  {
    mExecutor.execute(new Runnable()
    {
      public void run()
      {
        // The inventory is filled on the worker and handed to the listener even when the query
        // fails, so it may be only partly filled.
        final Inventory inventory = new Inventory();
        int response;
        try
        {
          response = queryPurchases(inventory);
          // SKU details are fetched only after the purchases were read successfully.
          if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
            response = querySkuDetails(inventory, moreSkus);
        } catch (Exception e)
        {
          Logger.e(TAG, e);
          // Any exception, including a JSON parse failure, becomes IABHELPER_BAD_RESPONSE.
          response = IABHELPER_BAD_RESPONSE;
        }
        final IabResult result = new IabResult(response, "Inventory refresh");
        // Posting to the main looper lets the listener touch the UI.
        mHandler.post(new Runnable()
        {
          public void run()
          {
            listener.onQueryInventoryFinished(result, inventory);
          }
        });
      }
    });
  }

  /**
   * Reads owned purchases page by page. A reply may carry a continuation token, which is passed to
   * the next call until a reply comes without one.
   */
  private int queryPurchases(Inventory inventory) throws Exception
  {
    if (mService == null)
      return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    String continueToken = null;
    do
    {
      Bundle owned = mService.getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, continueToken);
      int response = getResponseCode(owned);
      if (response != BILLING_RESPONSE_RESULT_OK)
        return response;
      ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
      ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
      // The two lists are parallel: entry i of the signature list signs entry i of the data list.
      for (int i = 0; i < data.size(); ++i)
      {
        // A purchase that fails verification is logged and left out, and the query still succeeds
        // without it.
        if (verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i)))
          inventory.addPurchase(new Purchase(data.get(i)));
        else
          Logger.w(TAG, "Purchase signature verification failed, not adding: " + data.get(i));
      }
      continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
    } while (!TextUtils.isEmpty(continueToken));
    return BILLING_RESPONSE_RESULT_OK;
  }

  /**
   * For example, 45 SKUs go out as three calls, for indices 0-19, 20-39 and 40-44. The first reply
   * that is not OK stops the loop and its code is returned, and details already added stay in the
   * inventory.
   */
  private int querySkuDetails(Inventory inventory, List<String> skus) throws Exception
  {
    // the service answers at most SKU_DETAILS_BATCH SKUs a call
    for (int i = 0; i < skus.size(); i += SKU_DETAILS_BATCH)
    {
      Bundle request = new Bundle();
      request.putStringArrayList("ITEM_ID_LIST",
          new ArrayList<String>(skus.subList(i, Math.min(i + SKU_DETAILS_BATCH, skus.size()))));
      Bundle details = mService.getSkuDetails(API_VERSION, mPackageName, ITEM_TYPE_INAPP, request);
      int response = getResponseCode(details);
      if (response != BILLING_RESPONSE_RESULT_OK)
        return response;
      for (String json : details.getStringArrayList("DETAILS_LIST"))
        inventory.addSkuDetails(new SkuDetails(json));
    }
    return BILLING_RESPONSE_RESULT_OK;
  }

  /**
   * Starts the store's purchase screen; its result comes back through handleActivityResult.
   */
  public void launchPurchaseFlow(Activity act, String sku, int requestCode,
      final OnIabPurchaseFinishedListener listener, String extraData)
  {
    int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    try
    {
      if (mService != null)
      {
        Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_INAPP, extraData);
        response = getResponseCode(buyIntentBundle);
        if (response == BILLING_RESPONSE_RESULT_OK)
        {
          PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
          // Stored before the screen starts so handleActivityResult can match the result when it
          // comes back.
          mRequestCode = requestCode;
          mPurchaseListener = listener;
          logDebug("Launching buy intent for " + sku);
          // The store screen returns its result to act's onActivityResult under this request code.
          act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
          // On success this method reports nothing. handleActivityResult calls the listener later.
          return;
        }
      }
    } catch (Exception e)
    {
      Logger.e(TAG, e);
      // Clearing the listener means a later result with the same request code is not reported.
      mPurchaseListener = null;
      response = IABHELPER_SEND_INTENT_FAILED;
    }
    // This point is reached when the service is missing, the buy response is not OK or the launch
    // failed. In each case the listener gets no purchase.
    final IabResult result = new IabResult(response, "Unable to buy item");
    mHandler.post(new Runnable()
    {
      public void run()
      {
        listener.onIabPurchaseFinished(result, null);
      }
    });
  }

  /**
   * Reads the result of the purchase screen. Returns false for results of other requests.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
  {
    // False tells the caller to handle the result itself. A matching code with no pending listener
    // is ignored as well.
    if (requestCode != mRequestCode || mPurchaseListener == null)
      return false;
    OnIabPurchaseFinishedListener listener = mPurchaseListener;
    // The listener is cleared before reporting, so each purchase is reported at most once.
    mPurchaseListener = null;

    IabResult result;
    Purchase purchase = null;
    // Cancel is checked before the data, so a cancel that comes without data still reports
    // IABHELPER_USER_CANCELLED.
    if (resultCode == Activity.RESULT_CANCELED)
    {
      result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled");
    } else if (resultCode != Activity.RESULT_OK || data == null)
    {
      result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response");
    } else if (getResponseCode(data.getExtras()) != BILLING_RESPONSE_RESULT_OK)
    {
      result = new IabResult(getResponseCode(data.getExtras()), "Problem purchasing item");
    } else
    {
      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
      String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
      try
      {
        // The data is parsed before the signature is checked, so a failed check can still name the
        // SKU. The listener then receives the parsed purchase along with the failure. If parsing
        // throws, purchase stays null.
        purchase = new Purchase(purchaseData);
        if (verifyPurchase(mSignatureBase64, purchaseData, signature))
          result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        else
          result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
      } catch (Exception e)
      {
        Logger.e(TAG, e);
        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data");
      }
    }
    // Called directly on the thread that called handleActivityResult.
    listener.onIabPurchaseFinished(result, purchase);
    return true;
  }

  /**
   * Consumes the purchase by its token, which lets the item be bought again. The consume is queued
   * behind any query already submitted.
   */
  public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
  {
    mExecutor.execute(new Runnable()
    {
      public void run()
      {
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try
        {
          if (mService != null)
            response = mService.consumePurchase(API_VERSION, mPackageName, purchase.getToken());
        } catch (Exception e)
        {
          response = IABHELPER_REMOTE_EXCEPTION;
        }
        final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
        mHandler.post(new Runnable()
        {
          public void run()
          {
            listener.onConsumeFinished(purchase, result);
          }
        });
      }
    });
  }

  /**
   * Tasks queued before the call still run. A task that finds mService null reports billing
   * unavailable.
   */
  public void dispose()
  {
    logDebug("Disposing.");
    if (mServiceConn != null)
      mContext.unbindService(mServiceConn);
    mServiceConn = null;
    mService = null;
    mPurchaseListener = null;
    mExecutor.shutdown();
  }

  private static int getResponseCode(Bundle bundle)
  {
    // A null bundle also counts as OK.
    Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
    // the service leaves the code out when all is well
    return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
  }

  /**
   * True when the signature is the store's RSA signature (SHA1withRSA) of the purchase data under
   * the app's public key.
   */
  static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
  {
    // Any failure, such as a bad key, a null or malformed signature or an unknown algorithm,
    // returns false rather than throwing, so callers treat the purchase as unverified.
    try
    {
      // The key is decoded from its Base64 X.509 form again on every call.
      PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
          new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
      Signature verifier = Signature.getInstance("SHA1withRSA");
      verifier.initVerify(key);
      // The signature covers the UTF-8 bytes of the data exactly as the store sent them, so the
      // JSON must be checked unchanged.
      verifier.update(signedData.getBytes("UTF-8"));
      return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    } catch (Exception e)
    {
      Logger.e(TAG, "Signature verification failed: " + e);
      return false;
    }
  }

  private void logDebug(String msg)
  {
    if (mDebugLog)
      Logger.d(TAG, msg);
  }
}
