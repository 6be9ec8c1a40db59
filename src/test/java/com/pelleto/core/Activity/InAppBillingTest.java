/*
 * Tests CoreActivity's billing through the InAppManager bridge against the billing stub that
 * bindStore puts on the device. Where a store is needed, startWithTheStore runs first: it prices
 * SKU and its ".s1" form, launches, and waits for setup's price query to be logged as finished.
 * Results are read from the game's last call and from counts of exact InAppManager log lines.
 */
package com.pelleto.core.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.pelleto.core.InAppManager.InAppManager;
import com.pelleto.nativegame.NativeGame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLog;

public class InAppBillingTest extends Host {

	private static final String SKU = "com.playmous.gembox.inapp2";

	private static String lastCall() {
		return NativeGame.calls.get(NativeGame.calls.size() - 1);
	}

	private static long logged(String message) {
		return ShadowLog.getLogsForTag("InAppManager").stream().filter(item -> item.msg.equals(message)).count();
	}

	private InAppBillingService store;
	private CoreActivity activity;
	private InAppManager billing;

	/** Starts the game with the store selling SKU, once the setup's queries are done. */
	private void startWithTheStore() throws InterruptedException {
		store = bindStore();
		store.setPrice(SKU, "$1.99");
		// The price for installation source 1, which GetPrice returns after one
		// IncrementInstallationSource.
		store.setPrice(SKU + ".s1", "$2.99");
		activity = launch().get();
		billing = NativeGame.bridge(InAppManager.class);
		idleUntil(() -> logged("mGotPricesListener query finished;.") == 1);
	}

	@Test
	public void setupQueriesPricesForTheInstallationSource() throws Exception {
		startWithTheStore();
		assertEquals("$1.99", billing.GetPrice(SKU));
		// Setup alone asks the store for purchases twice.
		assertEquals(2, store.purchaseQueries);

		billing.IncrementInstallationSource();
		assertEquals("$2.99", billing.GetPrice(SKU));
	}

	@Test
	public void setupWithoutTheBillingServiceTellsTheGame() throws Exception {
		// No store is bound, so setup must fail and tell the game.
		launch();
		idleUntil(() -> lastCall().startsWith("ShowBillingErrorMessageNative(billing.android.error.billing.setup, "));
	}

	@Test
	public void cancelledOrFailedPurchasesTellTheGame() throws Exception {
		startWithTheStore();

		billing.InAppPurchase("com.playmous.gembox.unknown");
		// An id the store holds no price for must open no purchase screen.
		assertNull(shadowOf(activity).getLastIntentSenderRequest());

		billing.InAppPurchase(SKU);
		IntentSenderRequest purchaseScreen = shadowOf(activity).getLastIntentSenderRequest();
		activity.onActivityResult(purchaseScreen.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("UserCancelledNative()", lastCall());

		billing.InAppPurchase("com.playmous.gembox.inapp3");
		// inapp3 has no price, so getBuyIntent answers 4, item unavailable, and the error reaches
		// the game only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ShowBillingErrorMessageNative(billing.android.error.purchasing.error, Unable to buy item (4:Item unavailable))",
				lastCall());
	}

	@Test
	public void unverifiablePurchaseIsNeitherProvidedNorRestored() throws Exception {
		startWithTheStore();

		billing.InAppPurchase(SKU);
		int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
		// The store now owns SKU, but its result carries an empty signature, so verification must
		// fail.
		activity.onActivityResult(requestCode, Activity.RESULT_OK, store.recordPurchase(SKU));
		assertTrue(lastCall().startsWith("ShowBillingErrorMessageNative(billing.android.error.purchasing.error, Signature verification failed"));

		billing.RestorePurchases();
		// The second finished inventory query is the restore's; with three purchase queries made,
		// the owned but unverified item must be neither consumed nor provided.
		idleUntil(() -> logged("Initial inventory query finished;.") == 2);
		assertEquals(3, store.purchaseQueries);
		assertEquals(0, logged("Starting consumption"));
		assertFalse(NativeGame.calls.toString().contains("ProvideContentNative"));
	}

	@Test
	public void installationSourceCountsUpAndWrapsAfterNine() {
		launch();
		billing = NativeGame.bridge(InAppManager.class);
		billing.IncrementInstallationSource();
		assertEquals(1, billing.GetInstallationSource());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("gcSource", Context.MODE_PRIVATE)
				.getBoolean("Fake", false));
		for (int i = 0; i < 9; ++i) {
			billing.IncrementInstallationSource();
		}
		// One increment plus nine more is ten, bringing the source from 0 back to 0.
		assertEquals(0, billing.GetInstallationSource());
	}
}
