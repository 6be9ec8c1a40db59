// Stand-in for Google Play's billing service, the store side that IabHelper binds to. It answers
// unpaid: it knows products and prices only as its caller gives them, owns no purchase until a
// test's own call records one, and holds no signing key, so its purchases carry no valid signature.
// Bind it for the app with Robolectric's ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {

	public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";

	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_UNAVAILABLE = 4;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private final Map<String, String> mPrices = new LinkedHashMap<String, String>();
	// purchase data by purchase token
	private final Map<String, String> mOwned = new LinkedHashMap<String, String>();
	public int purchaseQueries;

	public InAppBillingService(Context context) {
		mContext = context;
	}

	public void setPrice(String sku, String price) {
		mPrices.put(sku, price);
	}

	/**
	 * The user buys the item on the purchase screen: records it as owned and returns the result
	 * that the screen sends back.
	 */
	public Intent recordPurchase(String sku) throws JSONException {
		String token = "token." + (mOwned.size() + 1);
		String data = new JSONObject().put("orderId", "order." + (mOwned.size() + 1))
				.put("packageName", mContext.getPackageName()).put("productId", sku)
				.put("purchaseToken", token).put("developerPayload", "").toString();
		mOwned.put(token, data);
		return new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mPrices.containsKey(sku)) {
				// Each detail holds only productId, type and price; Google Play's also carry
				// title, description and more.
				details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"inapp\",\"price\":"
						+ JSONObject.quote(mPrices.get(sku)) + "}");
			}
		}
		Bundle result = response(RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!mPrices.containsKey(sku)) {
			return response(RESULT_ITEM_UNAVAILABLE);
		}
		Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle result = response(RESULT_OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		++purchaseQueries;
		// All owned items come back in one page, whatever the type or continuation token, and
		// without the INAPP_PURCHASE_ITEM_LIST that Google Play also returns.
		ArrayList<String> data = new ArrayList<String>(mOwned.values());
		ArrayList<String> signatures = new ArrayList<String>();
		for (int i = 0; i < data.size(); ++i) {
			signatures.add("");
		}
		Bundle result = response(RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
