// Stand-in for the Pushwoosh push SDK (a push service): it records the device's registration.
// A push reaches the app as an intent with the PUSH_RECEIVE_EVENT extra, which opens the activity
// or is broadcast as <package> + PUSH_MESSAGE_RECEIVE while the app runs.
package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

public class PushManager {

	public static final String PUSH_RECEIVE_EVENT = "PUSH_RECEIVE_EVENT";
	public static final String PUSH_MESSAGE_RECEIVE = ".action.PUSH_MESSAGE_RECEIVE";

	private static final PushManager sInstance = new PushManager();

	public boolean registered;

	public static PushManager getInstance(Context context) {
		return sInstance;
	}

	public void onStartup(Context context) {
		Log.i("Pushwoosh", "onStartup");
	}

	/**
	 * Only sets the flag; Pushwoosh itself registers the device with its push servers.
	 */
	public void registerForPushNotifications() {
		Log.i("Pushwoosh", "registerForPushNotifications");
		registered = true;
	}
}
