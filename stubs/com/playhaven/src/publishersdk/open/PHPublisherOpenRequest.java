// Stand-in for the PlayHaven SDK (an ad service): sending an open request counts an opened session.
package com.playhaven.src.publishersdk.open;

import android.content.Context;
import android.util.Log;

/**
 * Ignores its Context; send only counts and contacts nothing.
 */
public class PHPublisherOpenRequest {

	public static int sessionsOpened;

	public PHPublisherOpenRequest(Context context) {
	}

	public void send() {
		Log.i("PlayHaven", "open session");
		++sessionsOpened;
	}
}
