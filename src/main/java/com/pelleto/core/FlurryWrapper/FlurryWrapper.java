/*
 * Forwards analytics calls to the Flurry SDK, logging each call first, for a caller that holds the
 * activity whose session is tracked. The constructor calls the native InitJniBrige before it
 * stores the activity. That same activity is passed to both session start and session end. A
 * session opens through AnalyticsStartSession with the given key and closes in onStop, while
 * onStart does nothing.
 */
package com.pelleto.core.FlurryWrapper;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.pelleto.core.Common.Logger;

import java.util.HashMap;
import java.util.Map;

public class FlurryWrapper
{
  public native void InitJniBrige();

  Activity mActivity;

  public FlurryWrapper(Activity activity)
  {
    InitJniBrige();
    this.mActivity = activity;    
  }
  
  public void onStart()
  {
  }

  public void onStop()
  {
    FlurryAgent.onEndSession(mActivity);
  }

  public void AnalyticsSetAppVersion(String appVersion)
  {
    Logger.d("AnalyticsSetAppVersion: " + appVersion);
    FlurryAgent.setVersionName(appVersion);
  }
  
  public void AnalyticsSetUserId(String id)
  {
    Logger.d("AnalyticsSetUserId: " + id);
    FlurryAgent.setUserId(id);
  }

  public void AnalyticsStartSession(String id)
  {
    Logger.d("AnalyticsStartSession: " + id);
    FlurryAgent.onStartSession(mActivity, id);
  }

  public void AnalyticsEventSend(String id)
  {
    Logger.d("AnalyticsEventSend: " + id);
    FlurryAgent.logEvent(id);
  }

  public void AnalyticsEventSendWithParams(String id, Object p)
  {
    Logger.d("AnalyticsEventSendWithParams: " + id);
	// Anything other than a HashMap is logged as an error and the event is not sent. Otherwise
	// each entry is logged one by one, and then the whole map is passed to logEvent.
	if(p instanceof HashMap<?, ?>)
	{
	  HashMap<String, String> params = (HashMap<String, String>)p;
		for (Map.Entry<String, String> entry: params.entrySet()) 
		{
	      String key = entry.getKey();
	      String value = entry.getValue();
	      Logger.d("key: " + key + " value: " + value);
		}	  
	    FlurryAgent.logEvent(id, params);
	} else
	{
	  Logger.e("params NOT instanceof HashMap!");
	}
  }
}
