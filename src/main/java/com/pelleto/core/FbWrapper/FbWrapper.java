/*
 * Bridges a Facebook SDK session to native code. The host activity forwards its lifecycle calls
 * here so that one active Session is restored or created and the status callback stays attached
 * while the activity is started. When the session reaches OPENED, SessionStatusCallback requests
 * the current user and hands token and user ID to fbSdkReceivedNewToken. The dialog methods run on
 * the UI thread and build WebDialogs for feed posting and app requests, and friendPicker reports
 * its outcome through FriendsSelected to fbSdkFriendsSelected. The constructor calls the native
 * InitJniBridge, so the native library has to be loaded before an instance is created.
 */
package com.pelleto.core.FbWrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.pelleto.core.Common.Logger;

import java.util.Iterator;
import java.util.Set;

public class FbWrapper {

	/**
	 * Acts only on OPENED; every other state is just logged. The token is read before the user
	 * request starts so the pair reported matches the session that opened.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(final Session session, SessionState state, Exception exception) {
			Logger.d("fb wrapper: SessionStatusCallback " + state);
            if (state == SessionState.OPENED) {
            	Logger.d("fb wrapper: SessionStatusCallback: OPENED");
            	final String token = session.getAccessToken();
    	    	Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
    				@Override
    				public void onCompleted(GraphUser user, Response response) {    							
    				    // Drops the result if another session became active while the request was
    				    // in flight, and also when user is null, so native code hears nothing in
    				    // either case.
    				    if (session == Session.getActiveSession()) {
    				        if (user != null) {
    				            String userID = user.getId();
    				            Logger.d("fb wrapper: SessionStatusCallback: user id received " + userID);
    				            mWrapper.ReceivedTokenAndID(token, userID);
    				        }
    				    }
    				}
    	 		});
    	 		// Runs the request asynchronously, so the status callback returns at once and the
    	 		// token reaches native code later from onCompleted.
    	 		Request.executeBatchAsync(request);
            }
        }
	}
	
	String mainToken;
	String mainUserId;
	
	// Create a new StatusCallback for your Session
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    
    private final String[] scope = {};
    
	Activity mActivity;
	/**
	 * Self reference set in the constructor so the anonymous callbacks can reach the bridge
	 * methods.
	 */
	FbWrapper mWrapper;
	
	/**
	 * Does nothing if a session is already active. Otherwise it tries to restore one from the
	 * saved bundle, falls back to a new Session, makes it active, and opens it only when a cached
	 * token was loaded; without a cached token the session stays unopened until AuthFb.
	 */
	public void onCreate(Bundle savedInstanceState){
		Logger.d("fb wrapper: onCreate");
		// start Facebook Login
	    Session session = Session.getActiveSession();
	    if (session == null) {
	    	if (savedInstanceState != null) {
	    		Logger.d("fb wrapper: onCreate: saved instance");
	    		session = Session.restoreSession(mActivity, null, statusCallback, savedInstanceState);	            
	        }
	        if (session == null) {
	        	Logger.d("fb wrapper: onCreate: new session");
	            session = new Session(mActivity);
	        }
	        Session.setActiveSession(session);
	        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
	        	session.openForRead(new Session.OpenRequest(mActivity).setCallback(statusCallback));  
	        }
	    }
	}
	
	/**
	 * Pairs with onStop; both dereference the active session, so onCreate must have run first.
	 */
	public void onStart(){
		Logger.d("fb wrapper: onStart");
		Session.getActiveSession().addCallback(statusCallback);
	}
	
	public void onStop(){
		Logger.d("fb wrapper: onStop");
		Session.getActiveSession().removeCallback(statusCallback);		
	}
	
	/**
	 * Stores the session so the next onCreate can rebuild it through restoreSession.
	 */
	public void onSaveInstanceState(Bundle outState){
		Logger.d("fb wrapper: onSaveInstanceState");
		Session session = Session.getActiveSession();
        Session.saveSession(session, outState);		
        
	}
	
	/**
	 * Forwards the result of the login activity so the session can finish opening and fire
	 * statusCallback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Logger.d("fb wrapper: onActivityResult, result " + resultCode);
		Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);		
	}
	
	
	public FbWrapper(Activity activity) {		
		super();
		mActivity = activity;
		mWrapper = this;
		InitJniBridge();		
	}
	
	public void ReceivedTokenAndID(String token, String userID){
		Logger.d("fb wrapper: ReceivedTokenAndID, let's call c++");
		fbSdkReceivedNewToken(token, userID);
	}
	
	/**
	 * A session that is neither opened nor closed, such as a freshly created one, is opened in
	 * place; an already open or closed session is replaced by openActiveSession with login UI
	 * allowed.
	 */
	public void AuthFb(){
		Logger.d("fb wrapper: AuthFb");
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			Logger.d("fb wrapper: AuthFb 1");
			session.openForRead(new Session.OpenRequest(mActivity).setCallback(statusCallback));
		} else {
			Logger.d("fb wrapper: AuthFb 2");
			Session.openActiveSession(mActivity, true, statusCallback);	   		}
	}
	
	/**
	 * Clearing token information as well as closing means the next onCreate finds no cached token
	 * and will not reopen silently.
	 */
	public void LogoutFb(){
		Logger.d("fb wrapper: LogoutFb");
		Session session = Session.getActiveSession();
		if (!session.isClosed()) {  
			Logger.d("fb wrapper: AuthFb: close session");
		    session.closeAndClearTokenInformation();  
		  }
	}
	
	/**
	 * WebDialog is a view, so it is built and shown inside runOnUiThread; the call can come from
	 * any thread.
	 */
	public void shareImage(String text, String imagePath){
		Logger.d("fb wrapper: shareImage");
		mActivity.runOnUiThread(new Runnable() {				
			@Override
			public void run() {
			
				Bundle params = new Bundle();
                params.putString("name", "Gem Craft Adventure");
                params.putString("description", "Description");
                params.putString("link", "link");
                params.putString("picture", "http://i59.tinypic.com/acrh51.jpg");

                WebDialog feedDialog = (
                    new WebDialog.FeedDialogBuilder(mActivity,
                        Session.getActiveSession(),
                        params))
                    .build();
                feedDialog.show();
			}
		});
	}	
	
	/**
	 * The friends string is passed as request suggestions, and the dialog window is made
	 * fullscreen before show.
	 */
	public void inviteFriends(String dialogCaption, String message, final String friends){		
		Logger.d("fb wrapper: inviteFriends");
		final String messageFinal = message;
		mActivity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
				
					Bundle params = new Bundle();
					params.putString("message", messageFinal);
					params.putString("suggestions", friends);
					
					WebDialog inviteDialog = (new WebDialog.Builder(mActivity,
			                Session.getActiveSession(),
			                "apprequests",
			                params)).build();
					
					Window dialog_window = inviteDialog.getWindow();
					dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
				    inviteDialog.show();
				}
			});
	}
	
	/**
	 * mode 1 sends the ids as direct recipients ("to"); any other value offers them as
	 * suggestions. Example: mode 1 with "11,22" puts to=11,22 in the request.
	 */
	public void friendPicker(String title, String message, String idsToSendNotifications, int mode){		
		Logger.d("fb wrapper: friendPicker");
		final String titleFinal = title;
		final String messageFinal = message;
		final String idsToSendNotificationsFinal = idsToSendNotifications;
		final String idsModeFinal = (mode == 1) ? "to" : "suggestions";
		mActivity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {				
					Bundle params = new Bundle();
                    params.putString(idsModeFinal, idsToSendNotificationsFinal);
                    params.putString("message", messageFinal);
                    params.putString("title", titleFinal);
                    params.putString("frictionless", "1");


                    WebDialog friendsPickerDialog = (
                        new WebDialog.Builder(mActivity,
                            Session.getActiveSession(),
                            "apprequests",
                            params)).build();
                    friendsPickerDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values, FacebookException error) {
                            // A cancel is not treated as an error here; it falls to the else
                            // branch and is judged by the returned bundle.
                            if (error != null && !(error instanceof FacebookOperationCanceledException)) {
                                Logger.d("fb wrapper: friendPicker: error or cancel");
                                mWrapper.FriendsSelected(false, "");
                            } else {
                            	if (values != null && values.size() > 0) {
                            		Logger.d(String.format("fb wrapper: friendPicker: success! %s", values.toString()));
                            		StringBuilder requestIdBuilder = new StringBuilder();
                            		Set<String> keys = values.keySet();
                            		Iterator<String> it = keys.iterator();
                            		while (it.hasNext()) {
                            			String key = it.next();
                            			// Joins the values of every key containing "to" with
                            			// commas, e.g. keys request, to[0]=11, to[1]=22 give
                            			// "11,22"; order follows the bundle's key set.
                            			if (key.contains("to")) {
                            				if (requestIdBuilder.length() > 0)
                            					requestIdBuilder.append(",");
                            				requestIdBuilder.append(values.get(key));
                            			}
                            		}
                            		String selectedFriends = requestIdBuilder.toString();
                            		mWrapper.FriendsSelected(true, selectedFriends);
                            	} else {
                            		Logger.d("fb wrapper: friendPicker: success! bundle is null or empty");
                                    // A completed dialog that returned no values is reported to
                                    // native code as a failure with an empty list.
                                    mWrapper.FriendsSelected(false, "");
                            	}

                            }                           
                        }
                    });
                    friendsPickerDialog.show();
				}
			});
	}
	
	/**
	 * Called from the dialog listener; passes the result straight to the native side.
	 */
	public void FriendsSelected(boolean isSuccess, String selectedFriends){
		Logger.d("fb wrapper: FriendsSelected, let's call c++");
		fbSdkFriendsSelected(isSuccess, selectedFriends);
	}
	
	public native void InitJniBridge();
	public native void vkSdkRenewedTokenNative(String token, String userID);
	public native void vkSdkUserDeniedAccessNative();
	public native void fbSdkReceivedNewToken(String token, String userID);
	public native void fbSdkFriendsSelected(boolean isSuccess, String selectedFriends);	
}
