/*
 * Takes tests end to end: the built-in test chosen by the menu's new test button, an online test
 * bought on the server, and the reward given only for the first finish. It also checks the result
 * screens, rotation, and a purchase whose intro was destroyed before the answer arrived. The
 * remaining tests build small Test objects through resultAfter to pin down the two scoring rules
 * of TestActivity.computeResult. The static counters in Utility, SaveManager storage, the
 * TestsManager singleton and the server are all read back to confirm what each step stored.
 */
package com.garsazo.lovetest.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsazo.lovetest.AppTest;
import com.garsazo.lovetest.basic.DataBaseManager;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.ServerInterface;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.lottery.LotteryActivity;
import com.garsazo.lovetest.online.IntroActivity;
import com.garsazo.lovetest.online.LoginActivity;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.online.WelcomeActivity;
import com.garsazo.lovetest.tabs.MainTabsActivity;
import com.garsazo.lovetest.tabs.ResultsTabsActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

public class TakeTestTest extends AppTest {

	@Test
	public void newTestButtonOpensTheFirstBuiltInTestsIntroAndBuysAndStartsIt() {
		// The network is turned off before the splash opens, so the login screen offers offline
		// mode; its buy button accepts it.
		offline();
		LoginActivity login = open(splash());
		ShadowDialog.getLatestDialog().findViewById(R.id.buyBtn).performClick(); // offline mode
		MainTabsActivity tabs = open(nextStarted(login));
		ShadowDialog.getLatestDialog().findViewById(R.id.buyBtn).performClick(); // the day's 10 hearts

		click(tabs, R.id.test_do_test);
		IntroActivity intro = open(nextStarted(tabs));
		assertEquals("How romantic are you?", text(intro, R.id.title));
		assertEquals("This test costs 10 hearts. Category: Love.", text(intro, R.id.intro_text));
		click(intro, R.id.start);

		TestActivity test = open(nextStarted(intro));
		assertEquals("Your ideal date is:", text(test, R.id.question));
		// The 10 hearts from the day's reward pay for the test exactly, so both the static counter
		// and the stored amount drop to 0.
		assertEquals(0, Utility.heartsNumber);
		assertEquals(0, SaveManager.loadHeartsAmount(test));
		assertEquals(1, TestsManager.getInstance(context).testDetailsDB.get(0).getOwned());
		assertTrue(intro.isFinishing());
		// Killing the singleton forces the next getInstance to rebuild from storage, so the owned
		// flag of 1 has to come from storage and not from memory.
		TestsManager.killInstance(); // a restart before the test is taken keeps it bought
		assertEquals(1, TestsManager.getInstance(context).testDetailsDB.get(0).getOwned());
	}

	@Test
	public void onlineTestNeedsHeartsAndTheNetworkIsBoughtOnTheServerAndItsResultSavedThere() throws Exception {
		// With a stored result for each of the four built-in tests, the new test button passes
		// over them, and the intro shows the Romance test instead.
		for (int i = 1; i <= 4; i++) // the built-in tests were taken earlier
			SaveManager.saveOfflineTestResult(context, "offlinetest" + i, 0);
		MainTabsActivity tabs = signUpToMenu();
		Dialog reward = ShadowDialog.getLatestDialog();
		click(tabs, R.id.test_do_test);
		IntroActivity intro = open(nextStarted(tabs));
		assertEquals("This test costs 10 hearts. Category: Romance.", text(intro, R.id.intro_text));

		// The hearts counter is still 0 here because the reward dialog was not yet collected, so
		// start only shows the popup about hearts.
		click(intro, R.id.start); // no hearts yet
		assertEquals(intro.getString(R.string.test_intro_popup), popupText());
		reward.findViewById(R.id.buyBtn).performClick();
		// The live network info is kept so it can be set active again later, after offline() has
		// cleared it.
		NetworkInfo network = networkInfo();
		offline();
		click(intro, R.id.start);
		assertEquals(intro.getString(R.string.offline_warning), popupText());
		// Going offline blocks the purchase before any heart is spent, so the 10 hearts from the
		// reward remain.
		assertEquals(10, Utility.heartsNumber);
		shadowOf(connectivity()).setActiveNetworkInfo(network);
		click(intro, R.id.start);

		TestActivity test = open(nextStarted(intro));
		assertEquals("Your ideal date?", text(test, R.id.question));
		assertEquals(0, Utility.heartsNumber);
		// The server's list of owned ids must now hold exactly online1, so the purchase was made
		// on the server and not only locally.
		assertEquals("[\"online1\"]", server().getMyTestIds(id(), token()).toString());
		for (int i = 0; i < 4; i++)
			click(test, R.id.answer3); // 3 points each: 12 is above both thresholds (6, 9)
		ShadowDialog.getLatestDialog().findViewById(R.id.buyBtn).performClick();

		ResultsTabsActivity results = open(nextStarted(test));
		// The result 1 is stored in the local database right away, while the server copy is polled
		// with waitUntil because it arrives in the background.
		assertEquals(1, resultInDatabase("online1"));
		waitUntil(() -> serverResults().contains("{\"testId\":\"online1\",\"result\":1}"));
		// The online result screen has two pages, the result text and then the advice, unlike the
		// single advice page of a built-in test.
		assertEquals(2, ResultsTabsActivity.getmPager().getAdapter().getCount());
		assertEquals("True romantic", pageText(results, 0));
		assertEquals("Keep your heart open.", pageText(results, 1));
	}

	@Test
	public void finishingATestSavesTheResultAndRewardsOnlyTheFirstTime() {
		// startFromIntro skips the purchase, so this test has no hearts to spend and the counters
		// reflect only the rewards.
		TestActivity test = startFromIntro(0);
		assertEquals("A candle-lit dinner", text(test, R.id.answer1));
		assertEquals("A movie night", text(test, R.id.answer2));
		assertEquals("A quick coffee", text(test, R.id.answer3));
		for (int i = 0; i < 10; i++)
			click(test, i < 4 ? R.id.answer1 : R.id.answer2); // 4 picks of the first answer, 6 of the second
		assertEquals(test.getString(R.string.doing_test_reward), popupText());
		ShadowDialog.getLatestDialog().findViewById(R.id.buyBtn).performClick();

		Intent results = nextStarted(test);
		assertEquals(ResultsTabsActivity.class.getName(), results.getComponent().getClassName());
		assertEquals(1, results.getExtras().getInt("test_result"));
		assertTrue(test.isFinishing());
		assertEquals(1, SaveManager.getOfflineTestResult(test, "offlinetest1"));
		// The first finish shows the reward popup and credits 10 hearts and 1 coin.
		assertEquals(10, SaveManager.loadHeartsAmount(test));
		assertEquals(1, SaveManager.loadCoinsAmount(test));

		TestActivity again = startFromIntro(0);
		for (int i = 0; i < 10; i++)
			click(again, R.id.answer3);
		// The second finish shows the plain popup and gives no reward, so the counters stay at 10
		// and 1, while the stored result is replaced by 2.
		assertEquals(again.getString(R.string.doing_test), popupText());
		ShadowDialog.getLatestDialog().findViewById(R.id.buyBtn).performClick();
		assertEquals(2, nextStarted(again).getExtras().getInt("test_result"));
		assertEquals(2, SaveManager.getOfflineTestResult(again, "offlinetest1"));
		assertEquals(10, Utility.heartsNumber);
		assertEquals(1, Utility.coinsNumber);
	}

	@Test
	public void builtInResultShowsItsAdviceWithShareLotteryAndContinue() {
		// A built-in test's result screen has only the advice tab, titled with the advises string.
		ResultsTabsActivity results = open(resultsOfBuiltInTest());
		assertEquals(1, ResultsTabsActivity.getmPager().getAdapter().getCount());
		assertEquals(results.getString(R.string.advises), tabTitle(results, 0));
		assertEquals("You are romantic in a calm way.", pageText(results, 0));

		click(results, R.id.share);
		assertEquals(results.getString(R.string.share_with) + "...",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The lottery button starts LotteryActivity and closes the results, and the continue
		// button on a fresh results screen also just finishes it.
		click(results, R.id.lottery);
		assertEquals(LotteryActivity.class.getName(), nextStarted(results).getComponent().getClassName());
		assertTrue(results.isFinishing());

		ResultsTabsActivity other = open(resultsOfBuiltInTest());
		click(other, R.id.continueBtn);
		assertTrue(other.isFinishing());
	}

	@Test
	public void resultAndAdvicePagesKeepTheirTextThroughARotation() {
		// A bare Test with two result texts and two advice texts; result 1 must select r1 and a1.
		com.garsazo.lovetest.test.Test t = new com.garsazo.lovetest.test.Test("t", "T", "", new String[0], new String[0][],
				new int[0][], new String[] { "r0", "r1" }, new int[] { 1, 2 }, new String[] { "a0", "a1" }, 0, 0, "");
		Intent intent = new Intent(context, ResultsTabsActivity.class).putExtra("test_result", 1).putExtra("test", t);
		// recreate() destroys and rebuilds the activity as a rotation does, so the pages must be
		// rebuilt from the intent and not only from state held in memory.
		ResultsTabsActivity results = Robolectric.buildActivity(ResultsTabsActivity.class, intent).setup().recreate().get();
		assertEquals("r1", pageText(results, 0));
		assertEquals("a1", pageText(results, 1));
	}

	@Test
	public void aPurchaseAnsweredAfterItsIntroWasClosedAndCollectedKeepsTheTestBought() throws Exception {
		// The main tabs must exist first, because the shop page and its free hearts button are
		// reached through the static pager below.
		MainTabsActivity tabs = open(new Intent(context, MainTabsActivity.class));
		Utility.heartsNumber = 10;
		ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class,
				new Intent(context, IntroActivity.class).putExtra("position", 0)).setup();
		click(intro.get(), R.id.start); // the purchase's answer waits in the queue
		// The intro goes through pause, stop and destroy while the purchase is still waiting to be
		// answered.
		intro.pause().stop().destroy(); // Back
		WeakReference<IntroActivity> closed = new WeakReference<IntroActivity>(intro.get());
		// Dropping the controller leaves the weak reference as the only reference this test holds
		// to the destroyed intro.
		intro = null;
		MainTabsActivity.getmPager().setCurrentItem(MainTabsActivity.SHOP_TAB);
		click(tabs, R.id.button_free_hearts); // the offer wall no longer reports to the intro
		// Garbage collection is asked for up to 100 times, and the intro has to be collected, so
		// nothing else may still reach the closed screen.
		for (int i = 0; i < 100 && closed.get() != null; i++)
			System.gc();
		assertNull(closed.get());

		// A condition that is true at once, given so the queued purchase answer is handled before
		// the owned flag and the hearts are checked.
		waitUntil(() -> true);
		assertEquals(1, TestsManager.getInstance(context).testDetailsDB.get(0).getOwned());
		assertEquals(0, Utility.heartsNumber);
	}

	@Test
	public void resultIsTheMostPickedAnswerWithTiesToTheLowerOne() {
		// score type 0, then the answers picked; the picks per answer are in the comments
		assertEquals(0, resultAfter(0, 0, 1, 0, 1)); // 2 2 0
		assertEquals(0, resultAfter(0, 0, 2, 0, 2)); // 2 0 2
		assertEquals(1, resultAfter(0, 1, 2, 1, 2)); // 0 2 2
		assertEquals(1, resultAfter(0, 1, 1, 1, 2)); // 0 3 1
		assertEquals(2, resultAfter(0, 2, 2, 2, 0)); // 1 0 3
	}

	@Test
	public void pointsResultIsZeroUpToTheFirstThresholdTwoUpToTheSecondAndOneAbove() {
		// one question whose answers score 10, 20 and 21 points; thresholds 10 and 20
		assertEquals(0, resultAfter(1, 0));
		assertEquals(2, resultAfter(1, 1));
		assertEquals(1, resultAfter(1, 2));
	}

	/** Opens a test of the given score type, picks the answers (0 to 2) and gives its computed result. */
	private int resultAfter(int scoreType, int... picks) {
		// Each question gets the same three answers, scored 10, 20 and 21, so the answer picked
		// alone sets the total for a one-question test; the thresholds are 10, 20 and 30.
		int n = picks.length;
		String[] questions = new String[n];
		String[][] answers = new String[n][];
		int[][] points = new int[n][];
		for (int i = 0; i < n; i++) {
			questions[i] = "Q" + i;
			answers[i] = new String[] { "a", "b", "c" };
			points[i] = new int[] { 10, 20, 21 };
		}
		com.garsazo.lovetest.test.Test t = new com.garsazo.lovetest.test.Test("t", "T", "", questions, answers,
				points, new String[] { "r0", "r1", "r2" }, new int[] { 10, 20, 30 }, new String[] { "", "", "" },
				scoreType, 0, "");
		TestActivity activity = open(new Intent(context, TestActivity.class).putExtra("test", t));
		// A pick of 0, 1 or 2 maps to the first, second or third answer button; any other value is
		// out of range for this array.
		int[] ids = { R.id.answer1, R.id.answer2, R.id.answer3 };
		for (int pick : picks)
			click(activity, ids[pick]);
		// computeResult is called directly with the score type after all the clicks, so it works
		// on the answers the activity recorded.
		return activity.computeResult(scoreType);
	}

	/** The intro of the test at the position, as the menu opens it; once bought, the test starts from there. */
	private TestActivity startFromIntro(int position) {
		IntroActivity intro = open(new Intent(context, IntroActivity.class).putExtra("position", position));
		// Calling startTets directly does what a finished purchase would do, without spending
		// hearts or reaching the server.
		intro.startTets(); // what the intro's handler runs when the purchase is done
		return open(nextStarted(intro));
	}

	/** The results screen as a finished built-in test opens it. */
	private Intent resultsOfBuiltInTest() {
		TestsManager tm = TestsManager.getInstance(context);
		// Result 1 is paired with the test loaded from position 0, the first built-in test.
		return new Intent(context, ResultsTabsActivity.class).putExtra("test_result", 1)
				.putExtra("test", tm.loadTest(context, 0));
	}

	private MainTabsActivity signUpToMenu() {
		LoginActivity login = open(splash());
		type(login, R.id.email_edit, UUID.randomUUID() + "@example.com");
		type(login, R.id.password_edit, "secret");
		click(login, R.id.register);
		WelcomeActivity welcome = open(nextStarted(login));
		TestsManager tm = TestsManager.getInstance(context);
		// The welcome screen is only skipped after the sync has 7 tests (4 built-in and 3 online)
		// and 3 categories, so the menu opens with the online catalog.
		waitUntil(() -> tm.testDetailsDB.size() == 7 && tm.categories.size() == 3);
		click(welcome, R.id.skip);
		return open(nextStarted(welcome));
	}

	private static String popupText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString();
	}

	private static String tabTitle(Activity activity, int tab) {
		return ((TextView) ((ViewGroup) activity.findViewById(R.id.swipeytabs)).getChildAt(tab)).getText().toString();
	}

	private static String pageText(ResultsTabsActivity results, int page) {
		// ViewPager pages are found by the FragmentPagerAdapter tag "android:switcher:<pager
		// id>:<page>"; if no fragment has that tag, an AssertionError is thrown.
		for (Fragment f : results.getSupportFragmentManager().getFragments())
			if (("android:switcher:" + R.id.pager + ":" + page).equals(f.getTag()))
				return ((TextView) f.getView().findViewById(R.id.result_text)).getText().toString();
		throw new AssertionError("no page " + page);
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private NetworkInfo networkInfo() {
		return connectivity().getActiveNetworkInfo();
	}

	private int resultInDatabase(String testId) throws Exception {
		DataBaseManager db = DataBaseManager.getInstance(context);
		// The database is closed before the search, so the lookup runs only on the list that was
		// read.
		db.open();
		List<TestDetails> all = db.getAllTestDetails();
		db.close();
		for (TestDetails d : all)
			if (d.getTestID().equals(testId))
				return d.getResult();
		throw new AssertionError(testId + " not in the database");
	}

	private ServerInterface server() {
		return new ServerInterface();
	}

	private String id() {
		return SaveManager.loadLoginId(context);
	}

	private String token() {
		return SaveManager.loadLoginToken(context);
	}

	private String serverResults() {
		try {
			JSONArray results = server().getUserTestResults(id(), token());
			// A null array or any exception from the server gives an empty string, so a waitUntil
			// that polls this method keeps trying instead of failing.
			return results == null ? "" : results.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
