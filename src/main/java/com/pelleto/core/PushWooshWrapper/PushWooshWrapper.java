/*
 * Forwards the activity's lifecycle to Pushwoosh's PushManager. A push is looked for in three
 * places: the launch intent in onCreate, a new intent in onNewIntent, and a broadcast while the
 * activity is resumed. All three go through handlePush, which logs the push and removes it from
 * the intent so it is handled once.
 */
package com.pelleto.core.PushWooshWrapper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.arellomobile.android.push.PushManager;
import com.pelleto.core.Common.Logger;

/**
 * Registers the device for push and handles the pushes that reach the activity: one that started
 * or reopened it, and, while it is resumed, one that arrives through the push receiver.
 */
public class PushWooshWrapper {

	private Activity mActivity;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handlePush(intent);
		}
	};

	public PushWooshWrapper(Activity activity) {
		mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		PushManager pushManager = PushManager.getInstance(mActivity);
		pushManager.onStartup(mActivity);
		pushManager.registerForPushNotifications();
		// A recreated activity gets its old intent back, whose push was handled the first time.
		if (savedInstanceState == null) {
			handlePush(mActivity.getIntent());
		}
	}

	public void onResume() {
		// The action is the package name plus the library's suffix, so only this app's push
		// broadcasts match. The receiver is registered as not exported.
		IntentFilter filter = new IntentFilter(mActivity.getPackageName() + PushManager.PUSH_MESSAGE_RECEIVE);
		mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	public void onPause() {
		// Must pair with onResume, because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		mActivity.unregisterReceiver(mReceiver);
	}

	public void onNewIntent(Intent intent) {
		// Setting the intent makes getIntent return the new one, whose push extra handlePush then
		// removes.
		mActivity.setIntent(intent);
		handlePush(intent);
	}

	private void handlePush(Intent intent) {
		if (intent != null && intent.hasExtra(PushManager.PUSH_RECEIVE_EVENT)) {
			Logger.d("push wrapper: push received " + intent.getStringExtra(PushManager.PUSH_RECEIVE_EVENT));
			// The activity keeps its intent, so the push is taken out once handled.
			intent.removeExtra(PushManager.PUSH_RECEIVE_EVENT);
		}
	}
}
