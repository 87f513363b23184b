/*
 * Checks the app's side services: push registration tied to the notification switch, and the
 * more-games screen. It also checks that ad requests stop once ads are removed, that the splash
 * opens an analytics session, and that the home button's shop needs a connection. mainTabsIntent
 * saves an email login and runs the splash, so the main tabs open as they would for a returning
 * user. nextService reads the services that the application context was asked to start.
 */
package com.garsazo.lovetest.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.garsazo.ads.AMAAdMob;
import com.garsazo.lovetest.AppTest;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.tabs.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ExtrasTest extends AppTest {

	/** AppTest does not reset the notification switch; a test that turns it off must not leak. */
	@After
	public void notificationsBackOn() {
		Utility.setNotifON(true, context);
	}

	/** Splash of a user whose email login is saved, as an earlier login leaves it: the main tabs' intent. */
	private Intent mainTabsIntent() {
		SaveManager.saveEmailCredentials("ann@example.com", "secret", context);
		Intent next = splash();
		// Fails early if the saved login no longer leads the splash to the main tabs.
		assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private Intent nextService() {
		return shadowOf((Application) context).getNextStartedService();
	}

	@Test
	public void mainTabsRegisterForPushOnlyWithNotificationsOnAndUnregisterWhenLeft() {
		Intent intent = mainTabsIntent();
		ActivityController<MainTabsActivity> tabs = Robolectric.buildActivity(MainTabsActivity.class, intent).setup();
		Intent register = nextService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		// Registration is sent to the Google services package with the c2dm register action.
		assertEquals("com.google.android.gsf", register.getPackage());
		tabs.destroy();
		// Destroying the tabs sends the matching unregister.
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", nextService().getAction());

		Utility.setNotifON(false, context);
		Robolectric.buildActivity(MainTabsActivity.class, intent).setup();
		// With the switch off, the main tabs start no service at all.
		assertNull(nextService());
	}

	@Test
	public void moreGamesScreenShowsItsBannerAndGoesOnToTheMainTabs() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		LogoActivity logo = open(launcher);
		logo.goToGMG(true);
		GMGActivity gmg = open(nextStarted(logo));

		ImageView banner = (ImageView) gmg.findViewById(R.id.banner);
		assertEquals(R.drawable.ama_banner1, shadowOf(banner.getDrawable()).getCreatedFromResId());
		click(gmg, R.id.BannerButton);
		assertEquals(MainTabsActivity.class.getName(), nextStarted(gmg).getComponent().getClassName());
		// The banner button moves on to the main tabs and finishes the more-games screen.
		assertTrue(gmg.isFinishing());
	}

	@Test
	public void adsAreAskedForWhileOnAndNeverOnceRemoved() {
		open(mainTabsIntent());
		// One banner request and one interstitial request while ads are on.
		assertEquals(1, AMAAdMob.getBannerRequests());
		assertEquals(1, AMAAdMob.getInterstitialRequests());

		// Ad removal leaves the saved flag off; the splash loads it.
		SaveManager.saveHasAds(false, context);
		// The counters are cleared so the second open is counted alone.
		AMAAdMob.reset();
		open(mainTabsIntent());
		assertEquals(0, AMAAdMob.getBannerRequests());
		assertEquals(0, AMAAdMob.getInterstitialRequests());
	}

	@Test
	public void splashStartsAnAnalyticsSessionAndLogsTheStart() {
		splash();
		assertTrue(FlurryAgent.isSessionRunning());
		// The start event is the first one logged.
		assertEquals("Starting App", FlurryAgent.getLoggedEvents().get(0));
	}

	@Test
	public void homeButtonOpensThePocketChangeShopOnlyOnline() {
		MainTabsActivity tabs = open(mainTabsIntent());
		tabs.findViewById(R.id.actionbar).findViewById(R.id.home).performClick();
		assertEquals("com.pocketchange.SHOP", shadowOf(tabs).getNextStartedActivity().getAction());

		offline();
		tabs.findViewById(R.id.actionbar).findViewById(R.id.home).performClick();
		// Offline, the same button starts nothing.
		assertNull(shadowOf(tabs).getNextStartedActivity());
	}
}
