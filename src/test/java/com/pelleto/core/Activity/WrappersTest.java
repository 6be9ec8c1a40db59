/*
 * Tests that CoreActivity forwards to the Adjust, Flurry, Pushwoosh and PlayHaven stubs, each of
 * which records what it received in static fields that Host clears before every test.
 */
package com.pelleto.core.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.arellomobile.android.push.PushManager;
import com.flurry.android.FlurryAgent;
import com.pelleto.core.FlurryWrapper.FlurryWrapper;
import com.pelleto.nativegame.NativeGame;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class WrappersTest extends Host {

	@Test
	public void adjustEventReachesAdjust() {
		launch().get().AdjustEvent("abc123");
		assertEquals(Arrays.asList("abc123"), Adjust.events);
	}

	@Test
	public void analyticsReachFlurryAndStopEndsTheSession() {
		ActivityController<CoreActivity> controller = launch();
		FlurryWrapper analytics = NativeGame.bridge(FlurryWrapper.class);
		analytics.AnalyticsSetAppVersion("1.0");
		analytics.AnalyticsSetUserId("user");
		analytics.AnalyticsStartSession("KEY");
		analytics.AnalyticsEventSend("level_won");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("level", "3");
		analytics.AnalyticsEventSendWithParams("level_lost", params);
		// The same parameters in a TreeMap must not reach Flurry: the expected calls below hold
		// level_lost only once.
		analytics.AnalyticsEventSendWithParams("level_lost", new TreeMap<String, String>(params));
		// Stopping must end the Flurry session, the last expected call.
		controller.pause().stop();

		assertEquals(Arrays.asList("setVersionName 1.0", "setUserId user", "onStartSession KEY", "logEvent level_won",
				"logEvent level_lost {level=3}", "onEndSession"), FlurryAgent.calls);
	}

	@Test
	public void pushRegistersOnStartAndHandlesPushesThatOpenTheGame() {
		Intent opened = new Intent(RuntimeEnvironment.getApplication(), CoreActivity.class)
				.putExtra(PushManager.PUSH_RECEIVE_EVENT, "{\"title\":\"Gems!\"}");
		// The launch intent carries a push, as when a push opens the game.
		ActivityController<CoreActivity> controller = Robolectric.buildActivity(CoreActivity.class, opened).setup();
		assertTrue(PushManager.getInstance(null).registered);
		// The push extra must be taken off the launch intent once handled.
		assertFalse(opened.hasExtra(PushManager.PUSH_RECEIVE_EVENT));
		// The push broadcast's action is the package name followed by PUSH_MESSAGE_RECEIVE; its
		// receiver must be registered while the activity runs and gone after pause.
		Intent receive = new Intent("com.pelleto.core" + PushManager.PUSH_MESSAGE_RECEIVE);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(receive));

		// A push for the already running activity arrives through newIntent and must be logged
		// under GemCraftAdventure.
		controller.newIntent(new Intent().putExtra(PushManager.PUSH_RECEIVE_EVENT, "{\"title\":\"More gems!\"}"));
		assertTrue(ShadowLog.getLogsForTag("GemCraftAdventure").stream()
				.anyMatch(item -> item.msg.equals("push wrapper: push received {\"title\":\"More gems!\"}")));
		controller.pause();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(receive));
	}

	@Test
	public void startOpensAPlayHavenSession() {
		launch();
		// One PlayHaven session per launch.
		assertEquals(1, PHPublisherOpenRequest.sessionsOpened);
	}
}
