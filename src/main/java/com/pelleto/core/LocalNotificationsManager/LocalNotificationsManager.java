/*
 * Keeps a reference to the activity passed to it.
 */
package com.pelleto.core.LocalNotificationsManager;

import android.app.Activity;

public class LocalNotificationsManager {

	private Activity mActivity;

	public LocalNotificationsManager(Activity activity) {
		mActivity = activity;
	}
}
