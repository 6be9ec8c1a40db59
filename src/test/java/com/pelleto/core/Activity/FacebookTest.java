/*
 * Robolectric tests of the Facebook features the game reaches through the FbWrapper that
 * NativeGame.bridge returns: login, a cached session, logout, the feed and invite dialogs, and the
 * friend picker. Login is driven by hand. The test takes the login intent the activity started for
 * a result, feeds back a result holding a token and a user id, and idles the main looper so posted
 * callbacks run. Outcomes are read from NativeGame.calls.
 */
package com.pelleto.core.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.pelleto.core.FbWrapper.FbWrapper;
import com.pelleto.nativegame.NativeGame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class FacebookTest extends Host {

	private static void logIn(CoreActivity activity, int resultCode) {
		NativeGame.bridge(FbWrapper.class).AuthFb();
		// The login intent must carry Session.LOGIN_ACTION, and its request code is reused for the
		// result.
		IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Session.LOGIN_ACTION, login.intent.getAction());
		Intent result = new Intent().putExtra("access_token", "TOKEN").putExtra("user_id", "1234");
		activity.onActivityResult(login.requestCode, resultCode, result);
		// Idling runs the callbacks posted to the main looper before the test checks the calls.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginSendsTheTokenAndUserIdToTheGame() {
		logIn(launch().get(), Activity.RESULT_OK);
		assertTrue(NativeGame.calls.contains("fbSdkReceivedNewToken(TOKEN, 1234)"));
	}

	@Test
	public void cancelledLoginSendsNothing() {
		logIn(launch().get(), Activity.RESULT_CANCELED);
		assertFalse(NativeGame.calls.toString().contains("fbSdkReceivedNewToken"));
	}

	@Test
	public void cachedTokenOpensOnCreateWithoutLoginAndLogoutClearsIt() {
		logIn(launch().get(), Activity.RESULT_OK);
		// With the active session dropped, the session the next launch opens can only come from
		// the cached token.
		Session.setActiveSession(null);
		NativeGame.calls.clear();
		launch();
		assertTrue(Session.getActiveSession().isOpened());
		assertTrue(NativeGame.calls.contains("fbSdkReceivedNewToken(TOKEN, 1234)"));

		// Logout must clear the cache: the next launch, again with no active session, ends with a
		// session that is not open.
		NativeGame.bridge(FbWrapper.class).LogoutFb();
		Session.setActiveSession(null);
		launch();
		assertFalse(Session.getActiveSession().isOpened());
	}

	@Test
	public void loginFinishesInAnActivityRecreatedFromItsSavedState() {
		ActivityController<CoreActivity> first = launch();
		NativeGame.bridge(FbWrapper.class).AuthFb();
		Bundle saved = new Bundle();
		// State is saved while login is pending and the active session is dropped, so the
		// recreated activity has only the saved state to go on.
		first.saveInstanceState(saved);
		Session.setActiveSession(null);

		CoreActivity activity = Robolectric.buildActivity(CoreActivity.class).setup(saved).get();
		Intent result = new Intent().putExtra("access_token", "TOKEN").putExtra("user_id", "1234");
		// The recreated activity started no login request, so the result is sent under
		// Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE.
		activity.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NativeGame.calls.contains("fbSdkReceivedNewToken(TOKEN, 1234)"));
	}

	@Test
	public void feedAndInviteDialogs() {
		launch();
		FbWrapper facebook = NativeGame.bridge(FbWrapper.class);
		facebook.shareImage("text", "/shot.png");
		shadowOf(Looper.getMainLooper()).idle();
		WebDialog feed = (WebDialog) ShadowDialog.getLatestDialog();
		assertEquals("feed", feed.getAction());
		assertTrue(feed.isShowing());

		facebook.inviteFriends("Invite", "Play with me", "11,12");
		shadowOf(Looper.getMainLooper()).idle();
		WebDialog invite = (WebDialog) ShadowDialog.getLatestDialog();
		assertEquals("apprequests", invite.getAction());
		assertEquals("11,12", invite.getParameters().getString("suggestions"));
		// The invite dialog's window must carry the fullscreen flag.
		assertTrue((invite.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void friendPickerSendsThePickedFriendsOrFailure() {
		launch();
		FbWrapper facebook = NativeGame.bridge(FbWrapper.class);
		Bundle picked = new Bundle();
		picked.putString("request", "99");
		picked.putString("to[0]", "11");
		picked.putString("to[1]", "12");
		// There are four picker outcomes: a picked list, an error, an empty result and a
		// dismissal. Only the first counts as success.
		pickFriends(facebook).complete(picked, null);
		pickFriends(facebook).complete(null, new FacebookException("network"));
		pickFriends(facebook).complete(new Bundle(), null);
		pickFriends(facebook).dismiss();

		// The to[i] entries are joined with commas, and every failure sends false with an empty
		// list.
		assertEquals("[fbSdkFriendsSelected(true, 11,12), fbSdkFriendsSelected(false, ), fbSdkFriendsSelected(false, ), "
				+ "fbSdkFriendsSelected(false, )]", NativeGame.calls.subList(NativeGame.calls.size() - 4, NativeGame.calls.size()).toString());
	}

	private static WebDialog pickFriends(FbWrapper facebook) {
		// Each call opens a new picker dialog, and the suggested ids become its to parameter.
		facebook.friendPicker("Pick", "Help me", "11,12", 1);
		shadowOf(Looper.getMainLooper()).idle();
		WebDialog picker = (WebDialog) ShadowDialog.getLatestDialog();
		assertEquals("11,12", picker.getParameters().getString("to"));
		return picker;
	}
}
