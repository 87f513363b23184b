/*
 * Single Robolectric test that starts a LoveTestServer, points lovetest.endpoint at it and saves
 * login credentials when they are given. It builds the launcher activity, ends its video and polls
 * for the first activity that activity starts. It then prints that activity's class name and stops
 * the server.
 */
package com.garsazo.lovetest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.online.LogoActivity;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.server.LoveTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher's part, for the README's start command: starts LogoActivity as a device would, with
 * the server replacement on loopback, ends the logo video and prints the screen the app opened.
 * -Demail=... -Dpassword=... saves those credentials first, as an earlier login leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		LoveTestServer server = LoveTestServer.start(0);
		// Set before the activity is built, so the property is in place before any app code runs.
		System.setProperty("lovetest.endpoint", server.endpoint());
		Context context = RuntimeEnvironment.getApplication();
		// Saved before the launcher starts; password defaults to empty when only email is given.
		if (System.getProperty("email") != null)
			SaveManager.saveEmailCredentials(System.getProperty("email"), System.getProperty("password", ""), context);

		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
		// The host's part: the logo video ends.
		shadowOf((VideoView) logo.findViewById(R.id.logoVideoView)).getOnCompletionListener().onCompletion(null);

		Intent next = null;
		// Up to 500 rounds of 20 ms, about 10 seconds; each round idles the main looper so posted
		// work runs, then takes any started intent.
		for (int i = 0; i < 500 && next == null; i++) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(logo).getNextStartedActivity();
			Thread.sleep(20);
		}
		System.out.println("The app opened: " + (next == null ? "nothing" : next.getComponent().getClassName()));
		server.stop();
	}
}
