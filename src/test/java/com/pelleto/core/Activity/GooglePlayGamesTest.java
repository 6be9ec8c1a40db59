/*
 * Robolectric tests that drive CoreActivity's Google Play Games calls and check what reaches the
 * Games stub, the game's recorded calls and the "gcGPSDeclined" preferences. Whether Games has a
 * signed-in player at launch decides two outcomes: either the sign-in that launch begins succeeds
 * at once, or it leaves a sign-in screen open. Tests answer that screen through onActivityResult
 * with the screen's own request code.
 */
package com.pelleto.core.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.pelleto.nativegame.NativeGame;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class GooglePlayGamesTest extends Host {

	private static SharedPreferences gcGPSDeclined() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("gcGPSDeclined", Context.MODE_PRIVATE);
	}

	@Test
	public void firstLaunchSignsInByItselfAndScoresReachTheGamesService() {
		// A signed-in player before launch lets the sign-in that launch starts by itself succeed,
		// so the game hears GameCenterAuthCallback(1).
		Games.signInPlayer("player");
		CoreActivity activity = launch().get();
		assertTrue(NativeGame.calls.contains("GameCenterAuthCallback(1)"));
		assertTrue(activity.GoogleGamesIsAuthenticated());

		activity.GoogleGamesPostScore("board", 42);
		activity.GoogleGamesPostAchievement("first_gem", 100);
		// After disconnecting, the score 43 below must not reach the leaderboard, which is why the
		// list ends with board=42 alone.
		activity.GoogleGamesDisconnect();
		assertFalse(activity.GoogleGamesIsAuthenticated());
		activity.GoogleGamesPostScore("board", 43);

		assertEquals(Arrays.asList("board=42"), Games.Leaderboards.scores);
		assertEquals(Arrays.asList("first_gem"), Games.Achievements.unlocked);
	}

	@Test
	public void cancelledSignInIsRecordedAndKeepsTheNextLaunchFromConnecting() {
		// Host cleared the player, so this launch leaves a sign-in screen started for a result.
		CoreActivity activity = launch().get();
		IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		activity.onActivityResult(signIn.requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(gcGPSDeclined().getBoolean("ConnectionDeclined", false));
		assertFalse(NativeGame.calls.toString().contains("GameCenterAuthCallback"));

		// With the first launch marked as past, the stored decline alone must keep the second
		// launch from starting a sign-in screen.
		gcGPSDeclined().edit().putBoolean("FirstTimeLaunched", true).commit();
		assertNull(shadowOf(launch().get()).getNextStartedActivityForResult());
	}

	@Test
	public void failedSignInTellsTheGame() {
		CoreActivity activity = launch().get();
		IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		// RESULT_FIRST_USER is neither OK nor cancelled, and must reach the game as a failure, 0.
		activity.onActivityResult(signIn.requestCode, Activity.RESULT_FIRST_USER, null);
		assertEquals("GameCenterAuthCallback(0)", NativeGame.calls.get(NativeGame.calls.size() - 1));
	}

	@Test
	public void userSignsInThroughTheSignInScreen() {
		// A stored decline keeps launch from signing in, so the screen comes only from
		// GoogleGamesAuthenticate, after the idle.
		gcGPSDeclined().edit().putBoolean("ConnectionDeclined", true).commit();
		CoreActivity activity = launch().get();
		activity.GoogleGamesAuthenticate();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SIGN_IN", signIn.intent.getAction());

		Games.signInPlayer("player");
		activity.onActivityResult(signIn.requestCode, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.GoogleGamesIsAuthenticated());
		assertTrue(NativeGame.calls.contains("GameCenterAuthCallback(1)"));
		// The default true makes this fail unless the activity actually wrote false.
		assertFalse(gcGPSDeclined().getBoolean("ConnectionDeclined", true));
	}

	@Test
	public void leaderboardsAndAchievementsScreens() {
		CoreActivity activity = launch().get();
		activity.GoogleGamesShowLeaderboards();
		IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards.intent.getAction());
		assertEquals(2, leaderboards.requestCode);
		activity.GoogleGamesShowAchievements();
		IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
		assertEquals(1, achievements.requestCode);
	}
}
