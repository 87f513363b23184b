/*
 * Exercises the coin packs and the free-coin offer wall on the lottery page, the heart lottery,
 * the hearts shop and the Tapjoy offer walls. It checks both the static counters in Utility and
 * what SaveManager keeps. mainTabs runs the splash, builds the main tabs through a controller kept
 * in tabs and turns the static pager to a page. backToMainTabs then replays pause through resume
 * on that controller, which is when offer-wall credits show up. Purchase outcomes are set on
 * AMABillingManager before each click, and earnings are granted through SponsorPayPublisher or the
 * Tapjoy instance between returns.
 */
package com.garsazo.lovetest.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.garsazo.billingmanager.AMABillingManager;
import com.garsazo.billingmanager.AMAPaymentStatus;
import com.garsazo.lovetest.AppTest;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.ServerInterface;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.lottery.LotteryActivity;
import com.garsazo.lovetest.online.IntroActivity;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.tabs.MainTabsActivity;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.tapjoy.TapjoyConnect;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The coin shop (page 2), the lottery, the hearts shop (page 3) and the offer walls' credits. */
public class ShopsTest extends AppTest {

	/**
	 * Set by mainTabs; backToMainTabs uses it, so a test must open the tabs through mainTabs
	 * before it returns to them.
	 */
	private ActivityController<MainTabsActivity> tabs;

	/** A new user past the splash, on the given page of the main tabs, opened as LoginActivity opens them. */
	private MainTabsActivity mainTabs(int page, int viewOnPage) {
		splash();
		tabs = Robolectric.buildActivity(MainTabsActivity.class,
				new Intent(context, MainTabsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
		MainTabsActivity main = tabs.get();
		MainTabsActivity.getmPager().setCurrentItem(page);
		waitUntil(() -> main.findViewById(viewOnPage) != null);
		return main;
	}

	/** Back from an offer wall: the main tabs stop and resume. */
	private void backToMainTabs() {
		// The lifecycle that leaving for an offer wall and coming back puts the main tabs through.
		tabs.pause().stop().restart().start().resume();
		waitUntil(() -> true);
	}

	/** OK on the daily reward, which a new user is offered: 10 hearts and 1 coin. */
	private static void takeDailyReward() {
		// Relies on the reward popup being the latest dialog. After it the user has 10 hearts and
		// 1 coin, which the later sums start from.
		ShadowDialog.getLatestDialog().findViewById(R.id.buyBtn).performClick();
	}

	/** A process restart: static state is lost as before each test, saved state stays and the splash loads it. */
	private void restart() throws Exception {
		// The splash must run after freshInstall so that saved counters are loaded back into the
		// static fields the tests check next.
		freshInstall();
		splash();
	}

	private static String popupText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString();
	}

	/** Opens a heart and gives the hearts it shows ("+10", "0", or "" while closed). */
	private static int pick(LotteryActivity lottery, int heart) {
		click(lottery, heart);
		String shown = text(lottery, heart);
		// "+10" parses to 10 and "0" to 0, and a closed heart's empty text counts as 0 instead of
		// failing to parse.
		return shown.isEmpty() ? 0 : Integer.parseInt(shown.replace("+", ""));
	}

	@Test
	public void coinPacksCreditTheirCoinsOnlyWhenPaid() {
		MainTabsActivity main = mainTabs(MainTabsActivity.LOTTERY_TAB, R.id.shop_1);

		// No purchase status has been set yet, so this click gets the billing-not-supported dialog
		// and credits no coins.
		click(main, R.id.shop_1);
		AlertDialog notSupported = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notSupported.isShowing());
		assertEquals(context.getString(R.string.billing_not_supported_title), shadowOf(notSupported).getTitle().toString());
		assertEquals(context.getString(R.string.billing_not_supported_message), shadowOf(notSupported).getMessage().toString());
		assertEquals(0, Utility.coinsNumber);

		int[] packs = { R.id.shop_1, R.id.shop_3, R.id.shop_5, R.id.shop_10 };
		// Running totals starting from 0, so the packs add 3, 7, 20 and 60 coins in turn.
		int[] totals = { 3, 10, 30, 90 };
		for (int i = 0; i < packs.length; i++) {
			AMABillingManager.setNextPurchaseStatus(AMAPaymentStatus.PAYMENT_STATUS_SUCCEEDED);
			click(main, packs[i]);
			// The credit arrives after the click returns, so the loop waits before it reads the
			// saved amount and the coins label.
			waitUntil(() -> true);
			assertEquals(totals[i], SaveManager.loadCoinsAmount(context));
			assertEquals(String.valueOf(totals[i]), text(main, R.id.coins));
		}
		AMABillingManager.setNextPurchaseStatus(AMAPaymentStatus.PAYMENT_STATUS_CANCELED);
		click(main, R.id.shop_1);
		assertEquals("Payment Canceled", ShadowToast.getTextOfLatestToast());
		AMABillingManager.setNextPurchaseStatus(AMAPaymentStatus.PAYMENT_STATUS_FAILED);
		click(main, R.id.shop_1);
		assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
		// Neither the canceled nor the failed payment changed the 90 coins.
		assertEquals(90, Utility.coinsNumber);
	}

	@Test
	public void freeCoinsFromTheOfferWallAreCreditedOnceOnReturn() {
		MainTabsActivity main = mainTabs(MainTabsActivity.LOTTERY_TAB, R.id.button_free_coins);

		click(main, R.id.button_free_coins);
		IntentForResult wall = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SponsorPayPublisher.OFFER_WALL_ACTION, wall.intent.getAction());
		// Coming back before anything was earned credits nothing.
		backToMainTabs();
		assertEquals(0, Utility.coinsNumber);
		SponsorPayPublisher.earnCoins(5);
		backToMainTabs();
		assertEquals(5, SaveManager.loadCoinsAmount(context));
		assertEquals("5", text(main, R.id.coins));
		// A third return with no new earnings keeps 5, so an earning is credited only once.
		backToMainTabs();
		assertEquals(5, Utility.coinsNumber);
	}

	@Test
	public void aLotteryGameCostsOneCoinAndCreditsTheHeartsWon() {
		MainTabsActivity main = mainTabs(MainTabsActivity.LOTTERY_TAB, R.id.button_lottery);
		// Taking the reward first gives the single coin that a game costs.
		takeDailyReward();
		click(main, R.id.button_lottery);
		LotteryActivity lottery = open(nextStarted(main));
		assertEquals(context.getString(R.string.lottery_first_entry), popupText());

		click(lottery, R.id.playBtn);
		// Starting a game spends that coin: 1 - 1 = 0.
		assertEquals(0, SaveManager.loadCoinsAmount(context));
		assertEquals("Picks left: 3", text(lottery, R.id.lotteryText));
		int won = pick(lottery, R.id.heart1) + pick(lottery, R.id.heart5) + pick(lottery, R.id.heart9);
		assertEquals("Game over. You won " + won + " hearts.", popupText());
		// The 10 reward hearts plus whatever the three picks showed, both in memory and saved.
		assertEquals(10 + won, Utility.heartsNumber);
		assertEquals(10 + won, SaveManager.loadHeartsAmount(context));

		click(lottery, R.id.playBtn);
		// With no coin left, a second game is refused with its popup.
		assertEquals(context.getString(R.string.dash_lottery_no_coin), popupText());
	}

	@Test
	public void aGameLeftAndTakenUpAgainChargesOnceAndReportsAllItsWinnings() {
		// Ten saved coins, loaded by the splash, pay for up to ten games in the loop below.
		SaveManager.saveCoinsAmount(10, context);
		splash();

		int games = 0, first = 0;
		// A first pick may show 0, so games repeat until one wins or ten have been played; each
		// pass costs one coin.
		while (first == 0 && games < 10) { // until a game's first pick wins (it may not)
			LotteryActivity lottery = open(new Intent(context, LotteryActivity.class));
			click(lottery, R.id.playBtn);
			click(lottery, R.id.playBtn); // no new game while picks are left
			games++;
			first = pick(lottery, R.id.heart1);
			click(lottery, R.id.heart1); // an open heart is no pick
			click(lottery, R.id.quitBtn);

			// Reopening resumes the quit game with its two remaining picks instead of charging
			// again.
			lottery = open(new Intent(context, LotteryActivity.class));
			assertEquals("Picks left: 2", text(lottery, R.id.lotteryText));
			int won = first + pick(lottery, R.id.heart2) + pick(lottery, R.id.heart3);
			click(lottery, R.id.heart4);
			assertEquals("", text(lottery, R.id.heart4)); // no fourth pick
			assertEquals("Game over. You won " + won + " hearts.", popupText());
		}
		assertTrue(first > 0);
		// One coin per game played; the second play click and the reopened game cost nothing.
		assertEquals(10 - games, SaveManager.loadCoinsAmount(context));
	}

	@Test
	public void lotteryPicksLeftAndHeartsWonSurviveARestart() throws Exception {
		SaveManager.saveCoinsAmount(1, context);
		splash();
		LotteryActivity lottery = open(new Intent(context, LotteryActivity.class));
		click(lottery, R.id.playBtn);
		int won = pick(lottery, R.id.heart1);

		restart();
		// After the restart, the one pick already taken leaves 2 attempts, reloaded from saved
		// state into the static field.
		assertEquals(2, LotteryActivity.atempts);
		assertEquals(won, Utility.heartsNumber);
		int dialogs = ShadowDialog.getShownDialogs().size();
		lottery = open(new Intent(context, LotteryActivity.class));
		// No new dialog appears on reopening, so the rules popup shown before the restart is not
		// shown again.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // the rules were shown once
		assertEquals("Picks left: 2", text(lottery, R.id.lotteryText));
		won += pick(lottery, R.id.heart2) + pick(lottery, R.id.heart3);
		// The single coin paid for the game, and all three picks are now used up.
		assertEquals(0, SaveManager.loadCoinsAmount(context));
		assertEquals(0, SaveManager.loadAtemptsNumber(context));
		assertEquals(won, SaveManager.loadHeartsAmount(context));
	}

	@Test
	public void heartsShopSellsHeartsForCoinsAndRemovesAds() {
		MainTabsActivity main = mainTabs(MainTabsActivity.TEST_TAB, R.id.hearts);
		takeDailyReward();
		click(main, R.id.hearts); // the action bar's hearts lead to the hearts shop
		waitUntil(() -> main.findViewById(R.id.shop_20) != null);

		click(main, R.id.shop_20);
		// shop_20 trades the reward's one coin for 20 hearts: 10 + 20 = 30 hearts and 0 coins.
		assertEquals(30, SaveManager.loadHeartsAmount(context));
		assertEquals(0, SaveManager.loadCoinsAmount(context));
		// The action bar label updates later than the saved amount, so the test waits for it.
		waitUntil(() -> text(main, R.id.hearts).equals("30"));
		click(main, R.id.shop_50);
		// With 0 coins the 50-heart pack is refused and the 30 hearts stay.
		assertEquals("Not enough coins.", ShadowToast.getTextOfLatestToast());
		assertEquals(30, Utility.heartsNumber);

		click(main, R.id.button_remove_ads);
		assertEquals(SponsorPayPublisher.OFFER_WALL_ACTION, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		backToMainTabs();
		// Coming back from the wall alone keeps ads on; only the unlocked AD_REMOVAL item turns
		// them off, both in memory and saved.
		assertTrue(Utility.activateAds);
		SponsorPayPublisher.unlockItem("AD_REMOVAL");
		backToMainTabs();
		assertFalse(Utility.activateAds);
		assertFalse(SaveManager.hasAds(context));
	}

	@Test
	public void tapjoyHeartsEarnedFromTheHeartsShopAreCreditedSavedAndSent() throws Exception {
		// A server profile's credentials are saved first so the earned hearts can be reported
		// under its id.
		JSONObject profile = new ServerInterface().createProfile("shopper").getJSONObject("data");
		String id = profile.getString("id");
		SaveManager.saveCredentials(id, profile.getString("token"), context);
		MainTabsActivity main = mainTabs(MainTabsActivity.SHOP_TAB, R.id.button_free_hearts);
		takeDailyReward();
		click(main, R.id.button_free_hearts);
		assertEquals("com.tapjoy.OFFER_WALL", nextStarted(main).getAction());

		TapjoyConnect.getTapjoyConnectInstance().earnPoints(25);
		// 10 reward hearts plus 25 earned make 35.
		waitUntil(() -> text(main, R.id.hearts).equals("35"));
		assertEquals(35, SaveManager.loadHeartsAmount(context));
		// The report can reach the server after the hearts are shown, so the test waits for its
		// event.
		waitUntil(() -> server.events(id).contains("tapjoyhearts"));
	}

	@Test
	public void tapjoyHeartsEarnedOnATestIntroAreCreditedAndSaved() {
		MainTabsActivity main = mainTabs(MainTabsActivity.TEST_TAB, R.id.test_do_test);
		click(main, R.id.test_do_test);
		IntroActivity intro = open(nextStarted(main));
		click(intro, R.id.freehearts);
		assertEquals("com.tapjoy.OFFER_WALL", nextStarted(intro).getAction());

		TapjoyConnect.getTapjoyConnectInstance().earnPoints(15);
		// No reward was taken here, so the 15 earned hearts start from 0; both the main tabs and
		// the intro show them.
		waitUntil(() -> text(main, R.id.hearts).equals("15"));
		assertEquals(15, SaveManager.loadHeartsAmount(context));
		assertEquals("15", text(intro, R.id.hearts));
	}
}
