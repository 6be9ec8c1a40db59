// Stand-in for the Facebook SDK's web dialog (Facebook's pages cannot be had here): a plain Dialog
// that names its action. When the user finishes it (complete), its listener gets the values or
// the error; when it is dismissed unfinished, a FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final String mAction;
	private final Bundle mParameters;
	private OnCompleteListener mListener;
	private boolean mCompleted;

	WebDialog(Context context, String action, Bundle parameters) {
		super(context);
		mAction = action;
		mParameters = parameters;
		TextView view = new TextView(context);
		view.setText(action);
		setContentView(view);
	}

	public String getAction() {
		return mAction;
	}

	public Bundle getParameters() {
		return mParameters;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}

	public void complete(Bundle values, FacebookException error) {
		if (!mCompleted) {
			mCompleted = true;
			if (mListener != null) {
				mListener.onComplete(values, error);
			}
		}
		super.dismiss();
	}

	@Override
	public void dismiss() {
		complete(null, new FacebookOperationCanceledException("Dialog dismissed"));
	}

	public static class Builder {
		private final Context mContext;
		private final String mAction;
		private final Bundle mParameters;

		/**
		 * The session is ignored, even when not open; the SDK's builder takes the access token
		 * from it and throws FacebookException if it isn't open.
		 */
		public Builder(Context context, Session session, String action, Bundle parameters) {
			mContext = context;
			mAction = action;
			mParameters = parameters;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mAction, mParameters);
		}
	}

	public static class FeedDialogBuilder extends Builder {

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "feed", parameters);
		}
	}
}
