/*
 * Base for the app's Robolectric tests. One LoveTestServer starts when the class loads, and
 * lovetest.endpoint is set to it. Before each test, freshInstall waits out old threads and resets
 * shared statics, and the same wait runs after each test. The helpers open screens from intents,
 * wait for the next start and drive views by id, idling the main looper between checks.
 */
package com.garsazo.lovetest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.facebook.Request;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.garsazo.ads.AMAAdMob;
import com.garsazo.billingmanager.AMABillingManager;
import com.garsazo.lovetest.basic.DataBaseManager;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.lottery.LotteryActivity;
import com.garsazo.lovetest.online.LogoActivity;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.server.LoveTestServer;
import com.garsazo.lovetest.tabs.MainTabsActivity;
import com.garsazo.lovetest.tabs.TestTabsActivity;
import com.garsazo.lovetest.test.TestsManager;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.tapjoy.TapjoyConnect;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the server replacement on loopback, with the app's and the
 * stand-ins' static state reset before each test, as on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Built once when AppTest loads, so all subclasses share one server.
	 */
	protected static final LoveTestServer server = startServer();

	private static LoveTestServer startServer() {
		try {
			LoveTestServer s = LoveTestServer.start(0);
			System.setProperty("lovetest.endpoint", s.endpoint());
			return s;
		} catch (Exception e) {
			// A field initializer cannot throw a checked exception, so the failure is wrapped; the
			// class then fails to load.
			throw new IllegalStateException(e);
		}
	}

	protected Context context;

	@Before
	public void freshInstall() throws Exception {
		// Waiting first keeps a thread from the last test from writing into statics after they are
		// reset below.
		appThreadsEnded();
		context = RuntimeEnvironment.getApplication();
		Utility.heartsNumber = 0;
		Utility.coinsNumber = 0;
		Utility.activateAds = true;
		Utility.usedSPCoins = false;
		Utility.usedSPads = false;
		TestsManager.killInstance();
		// The singleton field is cleared by reflection, so it is null again for the next test.
		java.lang.reflect.Field db = DataBaseManager.class.getDeclaredField("myInstance");
		db.setAccessible(true);
		db.set(null, null);
		LogoActivity.videoFinished = false;
		MainTabsActivity.amaAds = null;
		TestTabsActivity.amaAds = null;
		LotteryActivity.atempts = 0;
		LotteryActivity.popupShown = false;
		Session.reset();
		Request.reset();
		FlurryAgent.reset();
		TapjoyConnect.reset();
		SponsorPayPublisher.reset();
		AMAAdMob.reset();
		AMABillingManager.reset();
	}

	/**
	 * Stops the tests menu's countdown thread and waits until the app's other threads (server calls,
	 * downloads, which may start further threads) have ended, so that none of them works on under the
	 * next install. A thread that has only just started shows no frame of its own.
	 */
	@After
	public void appThreadsEnded() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().endsWith("TestMenuFragment$FreeTestThread"))
				thread.interrupt();
		// The wait ends when no thread but the current one either has a frame in the app's
		// packages or is a default-named Thread- with one frame or none. The current thread is
		// left out because the test's own frames are in that package.
		waitUntil(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
				&& (thread.getKey().getName().startsWith("Thread-") && thread.getValue().length <= 1
						|| Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.garsazo.lovetest.")))));
	}

	/** Runs what the main thread has queued, until the condition holds (the app's server calls run on threads). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs callbacks that app threads posted to the main looper, which the
			// condition may depend on.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// The limit is 10 seconds from the first check; fail throws an AssertionError that
			// ends the test.
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The next activity that the given one starts, once it has started one. */
	protected static Intent nextStarted(Activity activity) {
		// peek leaves the intent queued while waiting; getNextStartedActivity then removes it, so
		// the next call sees the following start.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Creates and shows the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			// The unchecked cast trusts the caller's T; a different activity class fails with
			// ClassCastException at the call site.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the launcher, ends the logo video and returns the screen the splash goes on to. */
	protected Intent splash() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		LogoActivity logo = open(launcher);
		VideoView video = (VideoView) logo.findViewById(R.id.logoVideoView);
		// Calls the completion listener directly with no player, as if the video had ended.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		return nextStarted(logo);
	}

	protected void offline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
