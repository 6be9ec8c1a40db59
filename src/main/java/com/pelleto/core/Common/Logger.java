/*
 * Wraps android.util.Log behind one static switch: every method writes only while m_logEnabled is
 * true, which starts false and changes only through setLogEnabled. Overloads without a tag use
 * GameConfig.LoggerTag, and the Exception overloads join the exception message and the
 * getStackTrace() result with a space.
 */
package com.pelleto.core.Common;

import android.util.Log;

/**
 * @category Class
 * @desc
 *       Common static logger class
 */
public class Logger {
	static final String TAG = GameConfig.LoggerTag;
	static boolean m_logEnabled = false;	
	
	public static void setLogEnabled(boolean isEnabled){
		m_logEnabled = isEnabled;
	}
	
	public static void d(String msg) {
		if(m_logEnabled){
			Log.d(TAG, msg);
		}		
	}
	
	public static void d(String tag, String msg) {
		if(m_logEnabled){
			Log.d(tag, msg);
		}		
	}
	
	public static void e(String tag, String msg) {
		if(m_logEnabled){
			Log.e(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
        if(m_logEnabled){
            Log.w(tag, msg);
        }
    }
	
	public static void e(String msg) {		
		if(m_logEnabled){
			Log.e(TAG, msg);	
		}	
	}

	public static void e(Exception ex){
		if(m_logEnabled){
			Log.e(TAG, ex.getMessage() + " " + ex.getStackTrace());
		}
	}
	
	public static void e(String tag, Exception ex){
		if(m_logEnabled){
			Log.e(tag, ex.getMessage() + " " + ex.getStackTrace());
		}
	}	
}
