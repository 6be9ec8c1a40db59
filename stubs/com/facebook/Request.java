// Stand-in for the Facebook SDK's Graph request: the "me" request answers, on the main thread, the
// user of the session's login while the session is open, and no user otherwise.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session mSession;
	private final GraphUserCallback mCallback;

	private Request(Session session, GraphUserCallback callback) {
		mSession = session;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Sends nothing over the network and returns void; the SDK's version returns a
	 * RequestAsyncTask.
	 */
	public static void executeBatchAsync(Request... requests) {
		for (final Request request : requests) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					final String userId = request.mSession.getUserId();
					GraphUser user = !request.mSession.isOpened() ? null : new GraphUser() {
						@Override
						public String getId() {
							return userId;
						}
					};
					request.mCallback.onCompleted(user, new Response());
				}
			});
		}
	}
}
