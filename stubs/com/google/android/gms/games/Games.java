// Stand-in for Google Play Games services (not served): the player signed in on the device, the
// leaderboards and the achievements. No player is signed in unless a test's own call signs one in.
// Scores and achievements reach it only through a connected client.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * submitScore and unlock silently drop the call when the client is not connected, and the intents
 * ignore the client; Play services throws on a client that is not connected.
 */
public final class Games {

	private static String sPlayer;

	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final AchievementsApi Achievements = new AchievementsApi();

	public static String signedInPlayer() {
		return sPlayer;
	}

	public static void signInPlayer(String player) {
		sPlayer = player;
	}

	public static class LeaderboardsApi {
		public final List<String> scores = new ArrayList<String>();

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			if (client.isConnected()) {
				scores.add(leaderboardId + "=" + score);
			}
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}
	}

	public static class AchievementsApi {
		public final List<String> unlocked = new ArrayList<String>();

		public void unlock(GoogleApiClient client, String achievementId) {
			if (client.isConnected()) {
				unlocked.add(achievementId);
			}
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}
}
