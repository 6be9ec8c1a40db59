// Stand-in for the Adjust attribution SDK (the served builds take an AdjustEvent, not a token):
// it records each tracked event token and logs it.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

	public static final List<String> events = new ArrayList<String>();

	/**
	 * Sends nothing; the Adjust SDK reports events to its servers.
	 */
	public static void trackEvent(String eventToken) {
		Log.i("Adjust", "trackEvent " + eventToken);
		events.add(eventToken);
	}
}
