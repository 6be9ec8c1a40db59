// Stand-in for the Flurry analytics SDK (the served builds lack onStartSession(Context, String)):
// it records each call with its values and logs it.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Calls only log and add a line to calls and send nothing, unlike the Flurry SDK, which uploads
 * its analytics.
 */
public class FlurryAgent {

	public static final List<String> calls = new ArrayList<String>();

	private static void record(String call) {
		Log.i("FlurryAgent", call);
		calls.add(call);
	}

	public static void onStartSession(Context context, String apiKey) {
		record("onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		record("onEndSession");
	}

	public static void setVersionName(String versionName) {
		record("setVersionName " + versionName);
	}

	public static void setUserId(String userId) {
		record("setUserId " + userId);
	}

	public static void logEvent(String eventId) {
		record("logEvent " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		record("logEvent " + eventId + " " + parameters);
	}
}
