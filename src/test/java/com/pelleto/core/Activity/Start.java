/*
 * Binds the billing stub with one sale price, launches, gives background threads half a second,
 * and takes the activity through pause, stop and destroy. It then prints what was logged and
 * called.
 */
package com.pelleto.core.Activity;

import com.android.vending.billing.InAppBillingService;
import com.pelleto.nativegame.NativeGame;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: launches the game's activity as Android would, with the billing service
 * on the device, and prints the log and the calls that reached the game.
 * Run it with: mvn -q test -Dtest=Start
 */
public class Start extends Host {

	@Test
	public void start() throws Exception {
		InAppBillingService store = bindStore();
		store.setPrice("com.playmous.gembox.inapp1_sale", "$0.99");
		ActivityController<CoreActivity> controller = launch();
		Thread.sleep(500);
		controller.pause().stop().destroy();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Log priorities VERBOSE (2) to ASSERT (7) map to the letters V, D, I, W, E, A.
			System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
		}
		System.out.println("Calls that reached the game:");
		for (String call : NativeGame.calls) {
			System.out.println("  " + call);
		}
	}
}
