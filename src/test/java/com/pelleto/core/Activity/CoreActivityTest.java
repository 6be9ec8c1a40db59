/*
 * Robolectric tests of what CoreActivity does as seen from outside: the game view and startup
 * calls into NativeGame, logging, store and share intents, mail, the browser and multitouch. Each
 * test gets an activity from Host's launch. It then checks what the shadow activity started, what
 * NativeGame recorded in its calls list, or what ShadowLog captured. An outside app is made to
 * exist by registering a ResolveInfo for the exact intent the activity will ask about.
 */
package com.pelleto.core.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewGroup;

import com.pelleto.core.Common.Logger;
import com.pelleto.nativegame.NativeGame;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

public class CoreActivityTest extends Host {

	@Test
	public void startShowsTheGameViewAndSignsInOnlyOnTheFirstLaunch() {
		ActivityController<CoreActivity> first = launch();
		CoreActivity activity = first.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		// Checks the first four recorded native calls in their exact order and spelling.
		assertEquals(Arrays.asList("InitJniBrige()", "InitJniBrige()", "InitJniBrige()", "InitJniBridge()"),
				NativeGame.calls.subList(0, 4));
		// The first launch starts the Games sign-in screen.
		assertEquals("com.google.android.gms.games.SIGN_IN", shadowOf(activity).getNextStartedActivity().getAction());
		first.pause().stop().destroy();

		// A fresh activity launched after the first one starts no sign-in screen.
		assertNull(shadowOf(launch().get()).getNextStartedActivity());
	}

	@Test
	public void startLogsTheKeyHashAndLoggingIsOnOnlyAfterSetLogEnabled() throws Exception {
		launch();
		// The expected value is the Base64 of the SHA-1 digest of Host's CERTIFICATE bytes, which
		// the activity logs under the tag "KeyHash:".
		String keyHash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(CERTIFICATE.toByteArray()), Base64.DEFAULT);
		assertEquals(keyHash, ShadowLog.getLogsForTag("KeyHash:").get(0).msg);
		assertTrue(ShadowLog.getLogsForTag("GemCraftAdventure").stream()
				.anyMatch(item -> item.msg.equals("Gem Craft Adventure onCreate end")));
		// Logging is turned off only around the one message and then turned back on, so later
		// checks still see logs.
		Logger.setLogEnabled(false);
		Logger.d("hidden");
		Logger.setLogEnabled(true);
		assertFalse(ShadowLog.getLogsForTag("GemCraftAdventure").stream().anyMatch(item -> item.msg.equals("hidden")));
	}

	@Test
	public void rateOpensTheStorePageOnlyWhenSomethingResolvesIt() {
		CoreActivity activity = launch().get();
		// Peeking does not consume the intent, so comparing it afterwards shows that no new
		// activity was started while nothing resolves the store intent.
		Intent before = shadowOf(activity).peekNextStartedActivity();
		activity.OpenPlayStorePageForCurrentApp();
		assertSame(before, shadowOf(activity).peekNextStartedActivity());

		Uri page = Uri.parse("market://details?id=com.pelleto.core");
		// Registering a store activity for exactly this intent makes the next call open the page.
		resolve(activity, new Intent(Intent.ACTION_VIEW, page), "com.android.vending");
		activity.OpenPlayStorePageForCurrentApp();
		assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void deviceFactsForTheGame() {
		CoreActivity activity = launch().get();
		assertEquals("1.0;1", activity.getApplicationVersion());
		assertEquals(Build.VERSION.RELEASE, activity.getOSVersion());
		assertEquals(Locale.getDefault().toString(), activity.getLanguage());
		// 1,500,900 ms becomes 1500 seconds, so the fraction of a second is dropped rather than
		// rounded.
		SystemClock.setCurrentTimeMillis(1_500_900L);
		assertEquals(1500, activity.TimestampSecondsGet());
		// Spaces become + and & becomes %26, as in form encoding.
		assertEquals("a+b%26c", CoreActivity.urlEncode("a b&c"));
	}

	@Test
	public void tweetGoesToTheTwitterAppWithACopyOfThePicture() throws Exception {
		CoreActivity activity = launch().get();
		// With storage mounted, the picture can be copied to the public Downloads folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = picture("shot.png");
		// With the Twitter app registered for the web tweet intent, the activity sends to the app
		// instead of opening the page.
		resolve(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=my+score")),
				"com.twitter.android");

		activity.SocialShareTwitter("my score", picture.getPath());

		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals("my score", tweet.getStringExtra(Intent.EXTRA_TEXT));
		// The shared stream must point at the copy under Downloads/gemcrafter2, not at the temp
		// file, and the copy must hold the same bytes.
		File copy = new File(tweet.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
		assertEquals(gameDownload("shot.png"), copy);
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void tweetWithoutTwitterOpensTheWebIntent() {
		CoreActivity activity = launch().get();
		// With nothing registered, the activity opens the web tweet page with the text
		// form-encoded into its query.
		activity.SocialShareTwitter("my score", "/missing/shot.png");
		assertEquals(Uri.parse("https://twitter.com/intent/tweet?text=my+score"),
				shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void mailSplitsTheAddressesAndCopiesTheAttachmentsThatExist() throws Exception {
		CoreActivity activity = launch().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File log = picture("log.txt");

		// The call passes two comma-separated addresses and two attachment paths, and the second
		// path does not exist.
		activity.MailWrite("a@x.com,b@y.com", "Hello", "Body", log.getPath() + ",/missing/other.txt");

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent arrives wrapped inside a chooser.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[] {"a@x.com", "b@y.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Only the existing file is attached, as its copy in the game's Downloads folder, and the
		// missing path is dropped.
		assertEquals(Arrays.asList(Uri.fromFile(gameDownload("log.txt"))), attachments);
	}

	@Test
	public void browserAndMultitouch() {
		CoreActivity activity = launch().get();
		activity.BrowserShow("https://example.com/news");
		assertEquals(Uri.parse("https://example.com/news"), shadowOf(activity).getNextStartedActivity().getData());

		// The value is set both ways, so a default value alone cannot pass.
		activity.MultitouchSet(false);
		assertFalse(activity.MultitouchGet());
		activity.MultitouchSet(true);
		assertTrue(activity.MultitouchGet());
	}

	/**
	 * Makes the package manager report an activity of packageName for an intent equal to the given
	 * one.
	 */
	private static void resolve(CoreActivity activity, Intent intent, String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	private static File gameDownload(String name) {
		// Copies are expected in a gemcrafter2 folder inside the public Downloads directory.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "gemcrafter2/" + name);
	}

	private static File picture(String name) throws Exception {
		// Each file gets its own temp directory and holds its own name as content, so copies can
		// be told apart by their bytes.
		File file = new File(Files.createTempDirectory("game").toFile(), name);
		Files.write(file.toPath(), name.getBytes("UTF-8"));
		return file;
	}
}
