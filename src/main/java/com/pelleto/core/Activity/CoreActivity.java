/*
 * Hosts the game as a Cocos2d-x activity and bridges it to Android. In onCreate it builds the
 * analytics, billing, social, push, notification and Google Play Games helpers, then forwards
 * lifecycle events and activity results to them. Public methods and two native entry points cover
 * app version, locale, store page, browser, Twitter sharing, email, timestamps, multitouch, Play
 * Games and event tracking. Play Games sign-in outcomes go to native code through
 * GameCenterAuthCallback and are remembered in the private preference file "gcGPSDeclined", which
 * the next onCreate reads to decide whether the helper connects on start. The helper fields are
 * null until onCreate has run, so the bridge methods that use them depend on it.
 */
package com.pelleto.core.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import com.adjust.sdk.Adjust;
import com.google.android.gms.games.Games;
import com.pelleto.core.Common.GameConfig;
import com.pelleto.core.Common.Logger;
import com.pelleto.core.FbWrapper.FbWrapper;
import com.pelleto.core.FlurryWrapper.FlurryWrapper;
import com.pelleto.core.InAppManager.InAppManager;
import com.pelleto.core.LocalNotificationsManager.LocalNotificationsManager;
import com.pelleto.core.PlayhavenWrapper.PlayhavenWrapper;
import com.pelleto.core.PushWooshWrapper.PushWooshWrapper;
import com.pelleto.core.basegameutils.GameHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CoreActivity extends Cocos2dxActivity implements GameHelper.GameHelperListener {

	public static final String UTM_CAMPAIGN = "utm_campaign";
	public static final String UTM_CONTENT = "utm_content";
	public static final String UTM_MEDIUM = "utm_medium";
	public static final String UTM_SOURCE = "utm_source";
	public static final String UTM_TERM = "utm_term";

	private FbWrapper mFbWrapper;
	private FlurryWrapper mFlurryWrapper;
	private InAppManager mInAppManager;
	private LocalNotificationsManager mLocalNotificationsManager;
	private PlayhavenWrapper mPlayhavenWrapper;
	private PushWooshWrapper mPushWooshWrapper;
	private Cocos2dxGLSurfaceView mSurfaceView;
	private GameHelper mGameHelper; 


	static {
		// Runs once when the class loads, so logging is already on before onCreate or any other
		// method logs.
		Logger.setLogEnabled(true);
	}

	/**
	 * The native bridge is set up before any helper, and every helper is built before the Play
	 * Games preference check, so later lifecycle callbacks can use all of them.
	 */
	@Override 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		PrintKeyHash();
		InitJniBrige();

		mFlurryWrapper = new FlurryWrapper(this);
		mInAppManager = new InAppManager(this, GameConfig.getBase64EncodedPublicKey());
		mFbWrapper = new FbWrapper(this);
		mFbWrapper.onCreate(savedInstanceState);
		mPushWooshWrapper = new PushWooshWrapper(this);
		mPushWooshWrapper.onCreate(savedInstanceState);
		mPlayhavenWrapper = new PlayhavenWrapper(this);
		mLocalNotificationsManager = new LocalNotificationsManager(this);

		mGameHelper = new GameHelper(this, 1);
		mGameHelper.setup(this);
		mGameHelper.enableDebugLog(true);

		// auto sign-in only on first launch and only if the user has not declined before
		SharedPreferences gcGPSDeclined = getSharedPreferences("gcGPSDeclined", MODE_PRIVATE);
		boolean ConnectionDeclined = gcGPSDeclined.getBoolean("ConnectionDeclined", false);
		boolean FirstTimeLaunched = gcGPSDeclined.getBoolean("FirstTimeLaunched", true);
		// Auto-connect stays at the helper's default only when ConnectionDeclined is false and
		// FirstTimeLaunched is still true. For example, a second launch reads FirstTimeLaunched as
		// false and turns connect-on-start off even if the user never declined.
		if(ConnectionDeclined||!FirstTimeLaunched) {
			mGameHelper.setConnectOnStart(false);
		}

		// Written unconditionally right after the check, so FirstTimeLaunched reads true for at
		// most one onCreate per preference file; commit() writes synchronously before returning.
		SharedPreferences.Editor editor = gcGPSDeclined.edit();
		editor.putBoolean("FirstTimeLaunched", false);
		editor.commit();

		Logger.d("Gem Craft Adventure onCreate end");
	}


	/**
	 * Logs one Base64 digest per signing certificate, using the "SHA" algorithm name (SHA-1 in the
	 * standard providers). Any failure is logged and swallowed, so onCreate carries on.
	 */
	private void PrintKeyHash()	{
		try {

			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(),PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Logger.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}	

	@Override
	protected void onStart()
	{
		super.onStart();
		mFlurryWrapper.onStart();
		mFbWrapper.onStart();
		mPlayhavenWrapper.onStart();
		mGameHelper.onStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mFlurryWrapper.onStop();
		mFbWrapper.onStop();
		mGameHelper.onStop();
	}


	/**
	 * Every result goes to all three helpers in turn, including results from the leaderboard and
	 * achievement screens started below with request codes 2 and 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		mInAppManager.onActivityResult(requestCode, resultCode, data);
		mFbWrapper.onActivityResult(requestCode, resultCode, data); 
		mGameHelper.onActivityResult(requestCode, resultCode, data); 
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mFbWrapper.onSaveInstanceState(outState);
	}


	@Override 
	public void onDestroy(){
		super.onDestroy();
		mInAppManager.onDestroy();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// The arguments are red, green, blue and alpha sizes of 8 bits each, a 16-bit depth buffer
		// and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);

		// Kept so MultitouchGet and MultitouchSet can reach the view later; both dereference this
		// field, so they need this method to have run first.
		mSurfaceView = glSurfaceView;

		return mSurfaceView;
	}

	@Override 
	protected void onResume(){
		super.onResume();

		Logger.d("onResume!");

		mPushWooshWrapper.onResume();
	}

	@Override 
	protected void onPause(){
		super.onPause();

		Logger.d("onPause!");

		mPushWooshWrapper.onPause();
	}


	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		mPushWooshWrapper.onNewIntent(intent);
	}


	/*
	################################################################################
	########################## CoreActivity functions follow #######################
	################################################################################
	 */


	public native void InitJniBrige();


	//Platform specific functions

	//Opens play store page of application
	public void OpenPlayStorePageForCurrentApp() {
		// Builds a market: URI for this package and starts it only when some installed app can
		// resolve it, so a device without a store app does nothing instead of throwing.
		final Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

		if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0)
		{
			startActivity(rateAppIntent);
		}
	}


	/**
	 * Returns the version name and code joined by a semicolon; for example, name "1.4" and code 12
	 * give "1.4;12". On any lookup failure it logs and returns the empty string.
	 */
	public String getApplicationVersion() {
		String versionAndBuild="";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version= pInfo.versionName;
			String build = String.valueOf(pInfo.versionCode);
			versionAndBuild = version+";"+build;
		} catch (Exception ex) {
			Logger.e(ex);
		}
		return versionAndBuild;
	}


	public String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}


	public String getLanguage() {
		// Locale.toString joins language and country with an underscore, such as "en_US", or gives
		// just "fr" when no country is set.
		String language = java.util.Locale.getDefault().toString(); 
		Logger.e("getLanguage: "+language);
		return language;
	}


	/**
	 * Encodes as UTF-8 form data, so "hi there!" becomes "hi+there%21". The checked exception is
	 * turned into a RuntimeException because UTF-8 is a charset every Java platform must support.
	 */
	public static String urlEncode(String str) {
		String res;
		try {
			res = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// should never happen
			Logger.e("UTF-8 should always be supported", e);
			throw new RuntimeException("URLEncoder.encode() failed for " + str);
		}
		return res;
	}


	public void SocialShareTwitter(String message,String Picturefilepath) {
		boolean tweetedSucessfully = false;
		// Looks among the apps that can open the tweet-intent URL for packages starting with
		// "com.twitter" and sends a direct share to each one; each match gets its own share
		// intent. Only when none matched is the web URL opened instead.
		try {
			String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s",
					urlEncode(message));
			Intent tweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
			List<ResolveInfo> matches = getPackageManager().queryIntentActivities(tweetIntent, 0);
			for (ResolveInfo info : matches) {
				if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("*/*");
					shareIntent.setPackage(info.activityInfo.packageName);
					shareIntent.putExtra(Intent.EXTRA_TEXT, message);


					Uri pictureUri=null;
					// The picture is copied into a public Downloads subfolder and made
					// world-readable so the receiving app can open it by file URI. With no mounted
					// storage or a missing source file, the share carries the text only.
					if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						String path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/gemcrafter2";
						File directory=new File(path);
						directory.mkdirs();

						List<String> pictureFilepathSepareted= Arrays.asList(Picturefilepath.split("/"));

						// The copy keeps only the last path segment, e.g. "/data/shots/win.png" is
						// saved as "win.png", so a later file with the same name replaces the
						// earlier copy.
						String fileName=pictureFilepathSepareted.get(pictureFilepathSepareted.size()-1);

						File file_in  = new File(Picturefilepath);

						if(file_in.exists()) {
							FileOutputStream fout=new FileOutputStream(path+"/"+fileName);
							fout.close();

							File file_out = new File(path+"/"+fileName);
							file_out.setReadable(true, false); 
							copyFile(file_in,file_out);

							pictureUri = Uri.fromFile(file_out);
						}
					}

					if(pictureUri!=null) {
						shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, pictureUri);
					}

					startActivity(shareIntent);
					tweetedSucessfully = true;
				}
			}
			if (!tweetedSucessfully) {
				startActivity(tweetIntent);
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}


	public void MailWrite(String to,String subject,String message, String Attachmentfilepaths) {
		try {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

			emailIntent.setType("plain/text");    

			List<String> emailAddressesSepareted= Arrays.asList(to.split(","));

			String emailAddresses[] = new String[emailAddressesSepareted.size()];
			for(int i=0;i<emailAddressesSepareted.size();++i) {
				emailAddresses[i]=emailAddressesSepareted.get(i);
			}

			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddresses);

			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

				ArrayList<Uri> uris = new ArrayList<Uri>();

				// An empty attachment string splits into one empty path, which does not exist, so
				// the mail goes out with an empty stream list; each missing file is skipped the
				// same way.
				List<String> AttachmentFilepathsSepareted= Arrays.asList(Attachmentfilepaths.split(","));

				String path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/gemcrafter2";
				File directory=new File(path);
				directory.mkdirs();

				for(String filepath: AttachmentFilepathsSepareted) {


					List<String> FilepathSepareted= Arrays.asList(filepath.split("/"));			
					String fileName=FilepathSepareted.get(FilepathSepareted.size()-1);

					File file_in  = new File(filepath);

					if(file_in.exists()) {				
						FileOutputStream fout=new FileOutputStream(path+"/"+fileName);
						fout.close();				

						File file_out = new File(path+"/"+fileName);
						file_out.setReadable(true, false); 
						copyFile(file_in,file_out);

						Uri u = Uri.fromFile(file_out);
						uris.add(u);
					}
				}

				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

			}

			// The chooser appears whenever no earlier step threw; an exception anywhere, including
			// a file copy, is logged and no intent is started.
			startActivity(Intent.createChooser(emailIntent, "Send mail"));
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	/**
	 * Copies the whole source in one transferTo call from offset 0, replacing dst's contents, and
	 * closes both channels even when the transfer throws.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = new FileOutputStream(dst).getChannel();
		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
		finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	public int TimestampSecondsGet() {
		// Divides milliseconds since the epoch by 1000 and casts to int; for example,
		// 1,700,000,123,456 ms gives 1,700,000,123.
		return (int)(System.currentTimeMillis()/1000);
	}
	/**
	 * Opens the URL with whatever app handles ACTION_VIEW. If none can, the exception is logged
	 * and nothing is shown.
	 */
	public void BrowserShow(String url) {
		Logger.e("BrowserShow inside, url: "+url);
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.startActivity(intent);
		} catch (Exception E) {
			Logger.d("BrowserShow: exception opening: "+E.getStackTrace());
		}
	}

	public boolean MultitouchGet(){
		return mSurfaceView.multitouchGet();
	}

	public void MultitouchSet(boolean active){
		mSurfaceView.multitouchSet(active);

	}

	// GoogleGames callbacks
	public native void GameCenterAuthCallback(int auth);

	/**
	 * Reports 0 to native code. Unlike a cancel, a plain failure leaves the stored
	 * ConnectionDeclined flag unchanged.
	 */
	@Override
	public void onSignInFailed() {		
		Logger.d("gps onSignInFailed");
		GameCenterAuthCallback(0);
	}

	/**
	 * Reports 1 to native code and clears ConnectionDeclined. That flag only affects auto-connect
	 * on an onCreate where FirstTimeLaunched is still true.
	 */
	@Override
	public void onSignInSucceeded() {
		Logger.d("gps onSignInSucceeded");
		GameCenterAuthCallback(1);

		SharedPreferences gcGPSDeclined = getSharedPreferences("gcGPSDeclined", MODE_PRIVATE);

		SharedPreferences.Editor editor = gcGPSDeclined.edit();
		editor.putBoolean("ConnectionDeclined", false);
		editor.commit();

	}

	/**
	 * Only records the decline; no native callback is made here, so native code is not told about
	 * a cancel.
	 */
	@Override
	public void onSignInCancelled() {
		SharedPreferences gcGPSDeclined = getSharedPreferences("gcGPSDeclined", MODE_PRIVATE);
		SharedPreferences.Editor editor = gcGPSDeclined.edit();
		editor.putBoolean("ConnectionDeclined", true);
		editor.commit();
	}

	public boolean GoogleGamesIsAuthenticated() {
		boolean isAuthenticated = mGameHelper.isSignedIn();
		Logger.d("gps is authenticated "+isAuthenticated);
		return isAuthenticated;
	}

	public void GoogleGamesAuthenticate() {		
		mGameHelper.beginUserInitiatedSignIn();		
	}

	public void GoogleGamesDisconnect() {
		mGameHelper.disconnect();
	}

	/**
	 * Submits through the helper's API client; the Games API calls here expect that client to be
	 * connected, which GoogleGamesIsAuthenticated reports.
	 */
	public void GoogleGamesPostScore(String scoreKey,int score) {
		Logger.d("gps post score to "+scoreKey+" "+score);
		Games.Leaderboards.submitScore(mGameHelper.getApiClient(), scoreKey, score);
	}
	/**
	 * The progress argument is only logged; the achievement is unlocked outright whatever its
	 * value.
	 */
	public void GoogleGamesPostAchievement(String achievementKey,int progress) {
		Logger.d("gps post achievement to "+achievementKey+" "+progress);
		Games.Achievements.unlock(mGameHelper.getApiClient(), achievementKey);
	}
	public void GoogleGamesShowLeaderboards() {
		// Request codes 2 and 1 tag the leaderboard and achievement screens; their results come
		// back through onActivityResult to all three helpers.
		startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGameHelper.getApiClient()),2);
	}
	public void GoogleGamesShowAchievements() {
		startActivityForResult(Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient()),1);
	}

	// adjust				
	public void AdjustEvent(String eventToken) {
		// Passes the token unchanged to the Adjust SDK's event tracking.
		Adjust.trackEvent(eventToken);
	}

}
