/*
 * Wraps a GoogleApiClient for one activity and turns its callbacks into the three outcomes of
 * GameHelperListener. setup must run before the lifecycle and sign-in methods, because it creates
 * the client and sets the listener. onStart connects only when mConnectOnStart allows it, but
 * onStop always disconnects. A failed connection that has a resolution opens the resolution screen
 * under RC_RESOLVE. The caller must pass activity results to onActivityResult, which connects
 * again on RESULT_OK.
 */
package com.pelleto.core.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelleto.core.Common.Logger;

/**
 * Drives the Google Play Games sign-in for an activity: connects on start when asked to, lets the
 * user resolve a connection that needs it, and tells the listener how the sign-in ended.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
		void onSignInCancelled();
	}

	/** Request code of the screen that resolves a failed connection. */
	static final int RC_RESOLVE = 9001;

	private static final String TAG = "GameHelper";

	private Activity mActivity;
	private int mRequestedClients;
	private GameHelperListener mListener;
	private GoogleApiClient mGoogleApiClient;
	private boolean mConnectOnStart = true;
	private boolean mDebugLog = false;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient(mActivity, this, this);
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
		debugLog("debug log on, clients " + mRequestedClients);
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient.isConnected();
	}

	public void onStart(Activity activity) {
		// The stored activity is replaced so a resolution screen starts from the activity that is
		// running now.
		mActivity = activity;
		if (mConnectOnStart) {
			debugLog("onStart: connecting");
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		debugLog("beginUserInitiatedSignIn");
		mGoogleApiClient.connect();
	}

	public void disconnect() {
		mGoogleApiClient.disconnect();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of other requests are ignored, so the caller can pass every result here.
		if (requestCode != RC_RESOLVE) {
			return;
		}
		debugLog("resolution result " + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			// Once the user has resolved the problem, connecting again ends in onConnected or in
			// another onConnectionFailed.
			mGoogleApiClient.connect();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			mListener.onSignInCancelled();
		} else {
			mListener.onSignInFailed();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected");
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// The listener is not told of a suspension.
		debugLog("onConnectionSuspended " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed " + result.getErrorCode());
		if (result.hasResolution()) {
			// The resolution reports back through the activity's onActivityResult with RC_RESOLVE.
			result.startResolutionForResult(mActivity, RC_RESOLVE);
		} else {
			mListener.onSignInFailed();
		}
	}

	private void debugLog(String message) {
		if (mDebugLog) {
			Logger.d(TAG, message);
		}
	}
}
