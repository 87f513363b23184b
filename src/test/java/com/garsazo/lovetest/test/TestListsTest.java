/*
 * Checks the test list and results screens, the popups for offline or logged-out users, and the
 * data a login brings down from the server. It also checks how tests are grouped per category and
 * the daily free test, in UTC and in a zone west of it. Users are set up on the server through
 * ServerInterface and are then logged in through the UI with logInAndSync, which waits for the
 * background downloads before opening the main tabs. Grid cells are looked up with cell, which
 * moves the static pager and polls until the page's grid has a child whose id is the test's
 * position.
 */
package com.garsazo.lovetest.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garsazo.lovetest.AppTest;
import com.garsazo.lovetest.basic.DataBaseManager;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.ServerInterface;
import com.garsazo.lovetest.online.IntroActivity;
import com.garsazo.lovetest.online.LoginActivity;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.tabs.MainTabsActivity;
import com.garsazo.lovetest.tabs.ResultsTabsActivity;
import com.garsazo.lovetest.tabs.SwipeyTabs;
import com.garsazo.lovetest.tabs.TestTabsActivity;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The test lists, the sync with the server after a login, and the daily free test. The server's
 * catalog holds online1 (Romance), online2 (Partners) and online3 (Couples); after a sync they
 * follow the four built-in tests, at positions 4, 5 and 6.
 */
public class TestListsTest extends AppTest {

	private static final String PASSWORD = "secret";

	/** Positions of the tests of each category after a sync: built-in 0 to 3, then online1 to 3. */
	private static final int[][] SYNCED_ROWS = { { 0, 3, 4 }, { 1, 5 }, { 2, 6 } };

	@org.junit.Test
	public void listsStartOwnedTestsOpenTheIntroOfOthersAndShowDetailsOfTakenOnes() throws Exception {
		MainTabsActivity main = logInAndSync(userWhoTookOnline2());

		click(main, R.id.test_list);
		TestTabsActivity lists = open(nextStarted(main));
		((SwipeyTabs) lists.findViewById(R.id.swipeytabs)).getChildAt(2).performClick(); // "Couples"
		// The lists screen has its own static pager; the main tabs pager stays on page 0.
		assertEquals(2, TestTabsActivity.getmPager().getCurrentItem());
		assertEquals(0, MainTabsActivity.getmPager().getCurrentItem());
		cell(lists, 0, 4).performClick(); // online1, not owned
		Intent intro = nextStarted(lists);
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
		// A test that is not owned opens its intro with its list position as the "position" extra.
		assertEquals(4, intro.getIntExtra("position", -1));
		View owned = cell(lists, 1, 5); // online2, owned
		assertEquals(context.getString(R.string.btn_start), text(owned, R.id.price));
		owned.performClick();
		Intent start = nextStarted(lists);
		assertEquals(TestActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("online2", ((Test) start.getSerializableExtra("test")).getTestId());
		// An owned test starts directly, and without the reward flag.
		assertFalse(start.getBooleanExtra("giveReward", true));

		click(main, R.id.test_results);
		TestTabsActivity results = open(nextStarted(main));
		// On the results lists, a test that was not taken has its price view invisible, while a
		// taken one opens its details with the stored result.
		assertEquals(View.INVISIBLE, cell(results, 0, 4).findViewById(R.id.price).getVisibility());
		cell(results, 1, 5).performClick();
		Intent details = nextStarted(results);
		assertEquals(ResultsTabsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getIntExtra("test_result", -1));
		assertEquals("online2", ((Test) details.getSerializableExtra("test")).getTestId());
	}

	@org.junit.Test
	public void listButtonOfflineOrWithoutLoginShowsThePopups() {
		offline();
		LoginActivity login = open(splash());
		ShadowDialog.getLatestDialog().findViewById(R.id.buyBtn).performClick(); // offline mode
		MainTabsActivity main = open(nextStarted(login));

		click(main, R.id.test_list);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.register_for_tests), text(popup, R.id.text));
		// The no button of the register popup opens the login screen, and the buy button continues
		// into the lists and saves offline mode as selected.
		popup.findViewById(R.id.noBtn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		click(main, R.id.test_list);
		ShadowDialog.getLatestDialog().findViewById(R.id.buyBtn).performClick();
		Intent lists = nextStarted(main);
		assertEquals(TestTabsActivity.class.getName(), lists.getComponent().getClassName());
		assertTrue(SaveManager.isOfflineSelected(context));

		// logged in earlier, now offline
		SaveManager.saveCredentials("7", "token", context);
		click(main, R.id.test_list);
		popup = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.login_for_tests), text(popup, R.id.text));
		popup.findViewById(R.id.noBtn).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted(main).getAction());
	}

	@org.junit.Test
	public void listsKeepTheirCategoriesThroughARotation() {
		offline();
		SaveManager.saveOfflineSelected(true, context);
		// splash() is called only for the startup it performs, before the lists are built with
		// offline mode selected.
		splash();
		Intent intent = new Intent(context, TestTabsActivity.class).putExtra("position", 1).putExtra("tab", 1);
		// The lists are created and then recreated as on a rotation, and page 1 must still hold
		// the built-in test at position 1 under its category.
		TestTabsActivity lists = Robolectric.buildActivity(TestTabsActivity.class, intent).setup().recreate().get();
		assertEquals("Couple", text(cell(lists, 1, 1), R.id.category)); // the only built-in test of category 1
	}

	@org.junit.Test
	public void loginBringsDownTestsCategoriesOwnedIdsAndResults() throws Exception {
		MainTabsActivity main = logInAndSync(userWhoTookOnline2());
		TestsManager tests = TestsManager.getInstance(context);

		// Position 5 is online2 in the synced order, and its owned flag and result come from the
		// purchase and result made on the other device.
		TestDetails online2 = tests.testDetailsDB.get(5);
		assertEquals("online2", online2.getTestID());
		assertEquals(1, online2.getOwned());
		assertEquals(1, online2.getResult());
		DataBaseManager db = DataBaseManager.getInstance(context);
		db.open();
		List<String> ids = Arrays.asList(db.getAllIds());
		TestDetails stored = db.getAllTestDetails().get(ids.indexOf("online2"));
		db.close();
		// Only the 3 online tests are in the database, and their order there is given by
		// getAllIds, so online2 is looked up by its id.
		assertEquals(3, ids.size());
		assertEquals(1, stored.getOwned());
		assertEquals(1, stored.getResult());
		assertNotNull(tests.loadTest(context, 5));
		assertArrayEquals(new String[] { "Romance", "Partners", "Couples" }, SaveManager.loadCategories(context));
		// The categories are stored in the server's order, and the distribution matches
		// SYNCED_ROWS.
		assertArrayEquals(SYNCED_ROWS, tests.categoryDistribution);

		click(main, R.id.test_list);
		TestTabsActivity lists = open(nextStarted(main));
		View online1 = cell(lists, 0, 4);
		assertEquals("Are you a romantic?", text(online1, R.id.test_title));
		assertEquals("Romance", text(online1, R.id.category));
		assertEquals("Couples", text(cell(lists, 2, 6), R.id.category));
	}

	@org.junit.Test
	public void dailyFreeTestIsTakenOnceThenCountsDownToTheNextDaysTest() throws Exception {
		takeTheDailyFreeTestIn("UTC");
	}

	@org.junit.Test
	public void dailyFreeTestIsOfferedWestOfUtc() throws Exception {
		takeTheDailyFreeTestIn("America/Sao_Paulo");
	}

	/**
	 * In the given zone, a user who owns no test takes the day's free test from the tests menu;
	 * then the button counts down to the next day's and starts nothing.
	 */
	private void takeTheDailyFreeTestIn(String zoneId) throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is changed for the whole JVM, so the finally block puts it back whether
		// or not an assertion fails.
		TimeZone.setDefault(TimeZone.getTimeZone(zoneId));
		try {
			String email = UUID.randomUUID() + "@example.com";
			registered(email);
			MainTabsActivity main = logInAndSync(email);
			TestsManager tests = TestsManager.getInstance(context);
			String freeTestId = tests.freeTestId;

			assertEquals(context.getString(R.string.test_do_daily_free), text(main, R.id.button_free_test));
			click(main, R.id.button_free_test);
			Intent start = nextStarted(main);
			assertEquals(TestActivity.class.getName(), start.getComponent().getClassName());
			Test free = (Test) start.getSerializableExtra("test");
			assertNotNull("the bought free test loads", free);
			assertEquals(freeTestId, free.getTestId());
			assertTrue(free.getQuestionsNumber() > 0);
			// The free test starts with the reward flag set and is bought on the server as well.
			assertTrue(start.getBooleanExtra("giveReward", false));
			assertTrue(ownedOnServer(email).contains(freeTestId));

			// After the free test is taken, the button text changes to a countdown and a different
			// id becomes the free test.
			waitUntil(() -> text(main, R.id.button_free_test).startsWith(context.getString(R.string.test_free_available_in)));
			assertNotEquals(freeTestId, tests.freeTestId);
			click(main, R.id.button_free_test);
			// With the app's threads ended and pending work handled, a second click must start no
			// activity at all.
			appThreadsEnded();
			waitUntil(() -> true);
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@org.junit.Test
	public void categoryDistributionGroupsEachTestOnceUnderItsCategory() throws Exception {
		// getFirstInstance builds the manager again; with the offline settings only the four
		// built-in tests are grouped, as { 0, 3 }, { 1 } and { 2 }.
		TestsManager offline = TestsManager.getFirstInstance(context);
		offline.initOfflineSettings(context);
		assertArrayEquals(new int[][] { { 0, 3 }, { 1 }, { 2 } }, offline.categoryDistribution);

		// Logged in: the test list arrives before the categories.
		JSONObject profile = new ServerInterface().createProfile("late categories").getJSONObject("data");
		SaveManager.saveCredentials(profile.getString("id"), profile.getString("token"), context);
		TestsManager synced = TestsManager.getFirstInstance(context);
		// The test list is downloaded and finished before the categories are fetched, so the
		// grouping has to be right even when the categories arrive last.
		synced.downloadTestDetailsList(context);
		waitUntil(() -> SaveManager.loadAllDownloaded(context));
		synced.downloadTestCategories(context);
		waitUntil(() -> SaveManager.loadCategories(context) != null);
		assertArrayEquals(SYNCED_ROWS, synced.categoryDistribution);

		// A later sync finds the same tests again and adds none.
		new ServerInterface().purchaseTest("online3", profile.getString("id"), profile.getString("token"));
		synced.downloadTestDetailsList(context);
		waitUntil(() -> TestsManager.loadAppJSONFile(context, "online3") != null);
		assertEquals(1, synced.testDetailsDB.get(6).getOwned());
		assertEquals(7, synced.testDetailsDB.size());
		assertArrayEquals(SYNCED_ROWS, synced.categoryDistribution);
	}

	/** A user who registered the email on another device; returns the profile's id and token. */
	private static JSONObject registered(String email) throws Exception {
		JSONObject profile = new ServerInterface().createProfile(email).getJSONObject("data");
		// The email and PASSWORD are attached to the new profile, so logInAndSync can later log in
		// with them through the UI.
		new ServerInterface().emailSecureProfile(email, PASSWORD, profile.getString("id"), profile.getString("token"));
		return profile;
	}

	/** A user who, on another device, bought online2 and got its result 1; returns the email. */
	private static String userWhoTookOnline2() throws Exception {
		ServerInterface server = new ServerInterface();
		String email = UUID.randomUUID() + "@example.com";
		JSONObject profile = registered(email);
		String id = profile.getString("id");
		String token = profile.getString("token");
		server.purchaseTest("online2", id, token);
		server.saveTestResult("online2", 1, id, token);
		return email;
	}

	/** Logs in from the splash and opens the main tabs once the login's downloads have ended. */
	private MainTabsActivity logInAndSync(String email) {
		LoginActivity login = open(splash());
		type(login, R.id.email_edit, email);
		type(login, R.id.password_edit, PASSWORD);
		click(login, R.id.validate);
		Intent main = nextStarted(login);
		TestsManager tests = TestsManager.getInstance(context);
		waitUntil(() -> SaveManager.loadAllDownloaded(context) && SaveManager.loadCategories(context) != null
				&& !tests.freeTestId.equals(""));
		return open(main);
	}

	private static List<String> ownedOnServer(String email) throws Exception {
		JSONObject profile = new ServerInterface().loginEmail(email, PASSWORD).getJSONObject("data");
		JSONArray owned = new ServerInterface().getMyTestIds(profile.getString("id"), profile.getString("token"));
		// The JSON array is joined with commas and its quotes are removed, so
		// ["online1","online2"] becomes the list online1, online2; an empty array gives a list
		// with one empty string.
		return Arrays.asList(owned.join(",").replace("\"", "").split(","));
	}

	/** The grid cell of the test at key on the given page of the lists, once it is laid out. */
	private static View cell(TestTabsActivity lists, int page, int key) {
		TestTabsActivity.getmPager().setCurrentItem(page);
		// A one-element array carries the match out of the lambda, because a local variable
		// captured there has to be effectively final.
		View[] found = new View[1];
		waitUntil(() -> {
			Fragment fragment = lists.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
			// The fragment or its view may not exist yet right after the page changes, in which
			// case the grid is null and the poll simply tries again.
			GridView grid = fragment == null || fragment.getView() == null ? null
					: (GridView) fragment.getView().findViewById(R.id.test_list_grid);
			for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
				// Cells are matched by view id, which holds the test's list position, so key is a
				// position such as 4 for online1.
				if (grid.getChildAt(i).getId() == key)
					found[0] = grid.getChildAt(i);
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
