/*
 * Wraps the PlayHaven SDK for one activity. onStart builds a new publisher open request from the
 * stored activity and sends it.
 */
package com.pelleto.core.PlayhavenWrapper;

import android.app.Activity;

import com.pelleto.core.Common.Logger;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;

public class PlayhavenWrapper {

	private Activity mActivity;

	public PlayhavenWrapper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Opens a PlayHaven session each time the activity starts.
	 */
	public void onStart() {
		Logger.d("playhaven wrapper: open session");
		new PHPublisherOpenRequest(mActivity).send();
	}
}
