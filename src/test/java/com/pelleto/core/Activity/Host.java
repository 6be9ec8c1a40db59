/*
 * Base for the activity tests. Before each test it resets in place the static records kept by
 * NativeGame and the stub SDKs, which live past a single test, and gives the package a signing
 * certificate. Tests then call bindStore before launch when billing should find a store, and use
 * idleUntil to wait for the billing worker.
 */
package com.pelleto.core.Activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.android.vending.billing.InAppBillingService;
import com.arellomobile.android.push.PushManager;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.games.Games;
import com.pelleto.nativegame.NativeGame;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the device and the game hold between tests, cleared; the activity started as Android does. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

	/** The signing certificate that the device knows for the installed game. */
	static final Signature CERTIFICATE = new Signature("308201");

	@Before
	public void clearDevice() {
		// Gives the installed package one signature, CERTIFICATE, for code that reads the app's
		// own signing certificate.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.pelleto.core").signatures = new Signature[] {CERTIFICATE};
		NativeGame.calls.clear();
		Games.signInPlayer(null);
		Games.Leaderboards.scores.clear();
		Games.Achievements.unlocked.clear();
		Session.setActiveSession(null);
		FlurryAgent.calls.clear();
		Adjust.events.clear();
		PushManager.getInstance(null).registered = false;
		PHPublisherOpenRequest.sessionsOpened = 0;
	}

	static ActivityController<CoreActivity> launch() {
		// setup() takes the activity through create, start, postCreate and resume, and makes it
		// visible.
		return Robolectric.buildActivity(CoreActivity.class).setup();
	}

	static InAppBillingService bindStore() {
		InAppBillingService store = new InAppBillingService(RuntimeEnvironment.getApplication());
		Intent bind = new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.PACKAGE);
		// Any bindService for this intent gets store back; register it before the launch whose
		// setup should find the store.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(InAppBillingService.PACKAGE, InAppBillingService.class.getName()), store);
		return store;
	}

	/** Runs the main thread's tasks until the condition holds, while the billing worker works. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds; each idle runs what the worker posted
		// to the main thread.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
