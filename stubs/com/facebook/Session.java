// Stand-in for the Facebook SDK 3.x session (Facebook is a sign-in service: its login and servers
// cannot be had here). The token is cached on the device: a new session with a cached token starts
// as CREATED_TOKEN_LOADED and opens without a login screen. Otherwise opening starts the login
// screen for a result; through onActivityResult, OK opens the session with the token and user id
// that the screen returns (extras "access_token" and "user_id"), and a cancel closes it as failed.
// Status callbacks hear each change.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";

	private static final String KEY_STATE = "com.facebook.Session.state";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_USER_ID = "user_id";

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final Activity mActivity;
		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
			mActivity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}

	private static Session sActiveSession;

	private final Context mContext;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState;
	private String mToken;
	private String mUserId;

	public Session(Context context) {
		mContext = context.getApplicationContext();
		mToken = cache().getString(KEY_TOKEN, null);
		mUserId = cache().getString(KEY_USER_ID, null);
		mState = mToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		if (session.mState != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI) {
			return null;
		}
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null) {
			bundle.putString(KEY_STATE, session.mState.name());
			bundle.putString(KEY_TOKEN, session.mToken);
			bundle.putString(KEY_USER_ID, session.mUserId);
		}
	}

	/** Returns the session saved in the bundle, or null. The caching strategy is not used. */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		if (bundle.getString(KEY_STATE) == null) {
			return null;
		}
		Session session = new Session(context);
		session.mState = SessionState.valueOf(bundle.getString(KEY_STATE));
		session.mToken = bundle.getString(KEY_TOKEN);
		session.mUserId = bundle.getString(KEY_USER_ID);
		session.addCallback(callback);
		return session;
	}

	/**
	 * No state check: an opened or closed session starts over; the SDK throws
	 * UnsupportedOperationException unless the session is newly created.
	 */
	public final void openForRead(OpenRequest request) {
		addCallback(request.mCallback);
		if (mState == SessionState.CREATED_TOKEN_LOADED) {
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.OPENING, null);
			request.mActivity.startActivityForResult(new Intent(LOGIN_ACTION), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
		}
	}

	public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || mState != SessionState.OPENING) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			mToken = data.getStringExtra(KEY_TOKEN);
			mUserId = data.getStringExtra(KEY_USER_ID);
			cache().edit().putString(KEY_TOKEN, mToken).putString(KEY_USER_ID, mUserId).commit();
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Login canceled"));
		}
		return true;
	}

	public final void closeAndClearTokenInformation() {
		cache().edit().clear().commit();
		mToken = null;
		mUserId = null;
		setState(SessionState.CLOSED, null);
	}

	public final void addCallback(StatusCallback callback) {
		if (callback != null && !mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public final void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	public final SessionState getState() {
		return mState;
	}

	public final boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public final boolean isClosed() {
		return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
	}

	public final String getAccessToken() {
		return mToken;
	}

	String getUserId() {
		return mUserId;
	}

	private SharedPreferences cache() {
		return mContext.getSharedPreferences("com.facebook.TokenCache", Context.MODE_PRIVATE);
	}

	private void setState(SessionState state, Exception exception) {
		mState = state;
		// Callbacks run at once, inside the state change; the SDK posts them to a handler or
		// executor, so there they run later.
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
			callback.call(this, state, exception);
		}
	}
}
