/*
 * Drives the splash, the login screen, the welcome screen and the profile form against the test
 * server. It covers email and Facebook sign-in, skipping, offline mode and an unreachable server.
 * Most tests start from loginScreen, which runs the splash of a fresh install and opens the login
 * screen it chose, and signIn types the two fields and presses the given button. restart keeps
 * saved preferences while secondInstall clears them, though the server keeps its accounts either
 * way. bindEmail and bindFacebook create those accounts directly through ServerInterface, as an
 * earlier install would, and unreachable sends HTTP through a proxy on a closed port for the
 * length of one step.
 */
package com.garsazo.lovetest.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.garsazo.lovetest.AppTest;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.ServerInterface;
import com.garsazo.lovetest.tabs.MainTabsActivity;
import com.garsazo.lovetest.test.Category;
import com.garsazo.lovetest.test.TestsManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

	/**
	 * The toast expected when the server refuses a request, such as a second registration of the
	 * same email.
	 */
	private static final String ERROR = "An error occured. Please try again!";
	/**
	 * The toast expected when the server cannot be reached at all.
	 */
	private static final String NO_CONNECTION = "No connexion. Please activate the internet connection.";

	@Test
	public void registerByEmailBindsANewProfileAndWelcomesButNotTwiceForOneEmail() throws Exception {
		LoginActivity login = loginScreen();
		signIn(login, R.id.register, "signin.ann@example.com", "secret");
		assertEquals(WelcomeActivity.class.getName(), name(nextStarted(login)));
		// A profile id was saved, whatever its value.
		assertNotEquals("", SaveManager.loadLoginId(login));
		assertEquals("signin.ann@example.com", SaveManager.loadUserName(login));

		// The server still holds the first account, so the same email with another password is
		// refused.
		secondInstall();
		LoginActivity other = loginScreen();
		signIn(other, R.id.register, "signin.ann@example.com", "another");
		// The refusal comes back after the click, so the test waits for its toast before checking
		// that nothing started.
		waitUntil(() -> ERROR.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void loginByEmailSavesTheProfileAndTheSplashLogsInAgain() throws Exception {
		String id = bindEmail("signin.bob@example.com", "secret");
		LoginActivity login = loginScreen();
		signIn(login, R.id.validate, "signin.bob@example.com", "secret");
		// An existing account goes straight to the main tabs instead of the welcome screen.
		assertEquals(MainTabsActivity.class.getName(), name(nextStarted(login)));
		assertEquals(id, SaveManager.loadLoginId(login));
		assertEquals("signin.bob@example.com", SaveManager.loadUserName(login));

		restart();
		// The saved email login lets the splash sign in again without showing the login screen.
		assertEquals(MainTabsActivity.class.getName(), name(splash()));
	}

	@Test
	public void invalidEmailOrShortPasswordShowsItsToastAndSendsNothing() {
		LoginActivity login = loginScreen();
		signIn(login, R.id.register, "signin.carol.example.com", "secret");
		assertEquals("EMAIL NOT VALID", ShadowToast.getTextOfLatestToast());
		signIn(login, R.id.validate, "signin.carol@example.com", "abc");
		assertEquals("PASSWORD TOO SHORT", ShadowToast.getTextOfLatestToast());

		// Queued work runs first, so a request sent despite the toasts would have saved a login by
		// now.
		waitUntil(() -> true);
		assertEquals("", SaveManager.loadLoginEmail(login));
		assertEquals("", SaveManager.loadLoginId(login));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void facebookLoginBindsANewProfileToTheTokenAndTheSplashLogsInWithIt() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.authButton);
		assertEquals(WelcomeActivity.class.getName(), name(nextStarted(login)));
		String token = SaveManager.loadFacebookToken(login);
		assertEquals(Session.getActiveSession().getAccessToken(), token);
		// Facebook profiles get a name made of a fixed prefix and digits.
		assertTrue(SaveManager.loadUserName(login).matches("loveTestUserFB\\d+"));
		// The server accepts the saved token, so the token was bound to the new profile.
		assertTrue(new ServerInterface().loginFacebook(token).getBoolean("success"));

		restart();
		assertEquals(MainTabsActivity.class.getName(), name(splash()));
	}

	@Test
	public void skipConfirmedInThePopupCreatesAnAnonymousProfileAndWelcomes() {
		LoginActivity login = loginScreen();
		click(login, R.id.no_thanks);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.login_popup_nothanks), popupText(popup));
		// buyBtn is the popup's confirm button here.
		popup.findViewById(R.id.buyBtn).performClick();

		assertEquals(WelcomeActivity.class.getName(), name(nextStarted(login)));
		assertNotEquals("", SaveManager.loadLoginId(login));
		// Anonymous profiles take the prefix without FB, followed by digits.
		assertTrue(SaveManager.loadUserName(login).matches("loveTestUser\\d+"));
	}

	@Test
	public void offlineModeFromThePopupOpensTheMainTabsWithTheBuiltInCategories() {
		// With no network, the login screen shows the offline warning at once.
		offline();
		LoginActivity login = loginScreen();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.offline_warning_first), popupText(popup));
		popup.findViewById(R.id.buyBtn).performClick();

		assertEquals(MainTabsActivity.class.getName(), name(nextStarted(login)));
		assertTrue(SaveManager.isOfflineSelected(login));
		Set<String> ids = new HashSet<String>();
		for (Category category : TestsManager.getInstance(context).categories)
			ids.add(category.getId());
		// Exactly the three built-in categories and no others.
		assertEquals(Set.of("lovetestthemeone", "lovetestthemetwo", "lovetestthemethree"), ids);
	}

	@Test
	public void profileFormRewardsAFilledFormAndSendsItWhileAnEmptyOneAndSkipOnlyMoveOn() throws Exception {
		LoginActivity login = loginScreen();
		signIn(login, R.id.register, "signin.dora@example.com", "secret");
		Intent welcomeIntent = nextStarted(login);
		WelcomeActivity welcome = open(welcomeIntent);
		assertEquals(context.getString(R.string.welcome_body, "signin.dora@example.com"), text(welcome, R.id.welcome_text));
		click(welcome, R.id.ok);
		DataFormActivity form = open(nextStarted(welcome));

		click(form, R.id.validate);
		waitUntil(() -> true);
		// An empty form neither moves on nor gives a reward.
		assertNull(shadowOf(form).getNextStartedActivity());
		assertEquals(0, SaveManager.loadHeartsAmount(form));

		type(form, R.id.first_name_edit, "Dora");
		click(form, R.id.birth_date_edit);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 5 is June, shown as 6 below.
		picker.updateDate(1990, 5, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		assertEquals("15/6/1990", text(form, R.id.birth_date_edit));
		click(form, R.id.validate);

		assertEquals(MainTabsActivity.class.getName(), name(nextStarted(form)));
		assertEquals(10, SaveManager.loadHeartsAmount(form));
		assertEquals(1, SaveManager.loadCoinsAmount(form));
		// The flag is cleared only after the server answers, so waiting on it makes the server
		// check below run after the send.
		waitUntil(() -> !SaveManager.loadProfileAtStart(form)); // kept once the server has answered
		assertEquals("Dora", new ServerInterface().loginEmail("signin.dora@example.com", "secret")
				.getJSONObject("data").getString("name"));
		// Read straight from the preference file; only the trailing year is checked.
		String birthDate = context.getSharedPreferences("LoveTestCHallenge", 0).getString("Profile_Date", "");
		assertTrue(birthDate, birthDate.endsWith(" 1990"));

		// The same welcome intent is opened again, and its skip button moves on without the form.
		WelcomeActivity again = open(welcomeIntent);
		click(again, R.id.skip);
		assertEquals(MainTabsActivity.class.getName(), name(nextStarted(again)));
	}

	@Test
	public void profileFormTakesTheColourPickedNotTheRowsItsListShows() {
		DataFormActivity form = open(new Intent(context, DataFormActivity.class));
		Spinner colours = (Spinner) form.findViewById(R.id.colours_spinner);
		colours.performClick(); // the list shows every colour; Back picks none
		waitUntil(() -> true);
		ShadowDialog.getLatestDialog().dismiss();
		// Opening and closing the list left no colour picked, so validate refuses.
		click(form, R.id.validate);
		assertNull(shadowOf(form).getNextStartedActivity());

		colours.setSelection(2); // blue
		colours.performClick();
		waitUntil(() -> true);
		ShadowDialog.getLatestDialog().dismiss();
		click(form, R.id.validate);
		assertEquals(MainTabsActivity.class.getName(), name(nextStarted(form)));
		waitUntil(() -> !SaveManager.loadProfileAtStart(form));
		// The profile keeps the selected colour, whatever rows the opened list showed.
		assertEquals(Color.BLUE, SaveManager.loadProfile(form).getColor());
	}

	@Test
	public void birthDatePickedInADialogThatARotationBroughtBackIsShown() {
		ActivityController<DataFormActivity> form = Robolectric.buildActivity(DataFormActivity.class).setup();
		click(form.get(), R.id.birth_date_edit);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		// Recreating the activity brings the picker back, so the latest dialog is now the restored
		// one.
		form.recreate();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1990, 5, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		// The date reaches the field of the recreated form, not only the form that opened the
		// picker.
		assertEquals("15/6/1990", text(form.get(), R.id.birth_date_edit));
	}

	@Test
	public void splashLeftAndResumedBeforeItsLoginAnswersMovesOnWithTheAnswer() {
		SaveManager.saveEmailCredentials("signin.gus@example.com", "secret", context);
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class, launcher)
				.create().start().postCreate(null).resume(); // the login's answer waits in the queue
		// Marks the video as started while the login's answer is still waiting.
		logo.get().onPrepared(null); // the video has started
		// Leaving and coming back before that answer runs must not lose it.
		logo.pause().stop().restart().start().resume();
		// Nothing had started by the time the splash resumed; the main tabs come only once the
		// answer is handled.
		assertNull(shadowOf(logo.get()).getNextStartedActivity());
		assertEquals(MainTabsActivity.class.getName(), name(nextStarted(logo.get())));
	}

	@Test
	public void loginOutcomeFollowsTheServersAnswer() throws Exception {
		// A Facebook token that the server knows logs in to the main tabs with the profile it holds.
		Session session = new Session(context);
		session.openForRead(new Session.OpenRequest(null)); // the stand-in's token, as the button gets it
		// The server profile is bound to exactly the token that the button's session will carry.
		String id = bindFacebook(session.getAccessToken());
		LoginActivity login = loginScreen();
		click(login, R.id.authButton);
		assertEquals(MainTabsActivity.class.getName(), name(nextStarted(login)));
		assertEquals(id, SaveManager.loadLoginId(login));

		// A server that can't be reached gives the no-connection message and saves no login.
		secondInstall();
		LoginActivity unreached = loginScreen();
		// Only this step goes through the closed proxy; the earlier login used the real server.
		unreachable(() -> {
			signIn(unreached, R.id.validate, "signin.erin@example.com", "secret");
			waitUntil(() -> NO_CONNECTION.equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		assertEquals("", SaveManager.loadLoginId(unreached));
		assertNull(shadowOf(unreached).getNextStartedActivity());
	}

	@Test
	public void splashChoosesTheScreenFromTheSavedLoginAndTheNetwork() throws Exception {
		// Each case starts from a cleared install, so the single saved value alone decides the
		// screen.
		assertEquals(MainTabsActivity.class.getName(), splashWith(() -> SaveManager.saveCredentials("1", "t", context)));
		assertEquals(MainTabsActivity.class.getName(), splashWith(() -> SaveManager.saveOfflineSelected(true, context)));
		// An email or Facebook login that the server cannot confirm sends the user to the login
		// screen.
		assertEquals(LoginActivity.class.getName(), unreachable(() -> splashWith(
				() -> SaveManager.saveEmailCredentials("signin.fay@example.com", "secret", context))));
		assertEquals(LoginActivity.class.getName(), unreachable(() -> splashWith(
				() -> SaveManager.saveFacebookToken("signin-fay-token", context))));

		// Offline, saved credentials and the offline choice still reach the main tabs, while an
		// email login still leads to the login screen.
		offline();
		assertEquals(MainTabsActivity.class.getName(), splashWith(() -> SaveManager.saveCredentials("1", "t", context)));
		assertEquals(MainTabsActivity.class.getName(), splashWith(() -> SaveManager.saveOfflineSelected(true, context)));
		assertEquals(LoginActivity.class.getName(), splashWith(
				() -> SaveManager.saveEmailCredentials("signin.fay@example.com", "secret", context)));
	}

	/** The splash of a fresh install, which opens the login screen. */
	private LoginActivity loginScreen() {
		Intent next = splash();
		// Fails here if the install was not fresh and the splash chose another screen.
		assertEquals(LoginActivity.class.getName(), name(next));
		return open(next);
	}

	private static void signIn(LoginActivity login, int button, String email, String password) {
		type(login, R.id.email_edit, email);
		type(login, R.id.password_edit, password);
		click(login, button);
	}

	/** The app starts again; what it saved stays. */
	private void restart() throws Exception {
		// Keeps saved preferences, unlike secondInstall, and does not run the splash; callers run
		// it themselves when they need it.
		freshInstall();
	}

	/** Another install on another phone: nothing saved, same server. */
	private void secondInstall() throws Exception {
		// App threads end first, then the three preference files are cleared with commit, which
		// writes at once, before the next install reads them.
		appThreadsEnded();
		for (String name : new String[] { "LoveTestCHallenge", "Atempts_Number", "Popup_Shown" })
			context.getSharedPreferences(name, 0).edit().clear().commit();
		freshInstall();
	}

	/** The next screen of the splash of an install that saved only what the given step saves. */
	private String splashWith(Runnable saved) {
		try {
			secondInstall();
		} catch (Exception e) {
			// Rethrown unchecked so splashWith can be called inside the Supplier passed to
			// unreachable.
			throw new IllegalStateException(e);
		}
		// The value is written after the clear, so it is the only thing the splash finds.
		saved.run();
		return name(splash());
	}

	/** An account that an earlier install registered with this email; its profile id. */
	private static String bindEmail(String email, String password) throws Exception {
		ServerInterface server = new ServerInterface();
		JSONObject data = server.createProfile(email).getJSONObject("data");
		// Securing the profile with the email and password is what lets a later login with them
		// succeed.
		server.emailSecureProfile(email, password, data.getString("id"), data.getString("token"));
		return data.getString("id");
	}

	/** An account that an earlier install bound to this Facebook token; its profile id. */
	private static String bindFacebook(String fbToken) throws Exception {
		ServerInterface server = new ServerInterface();
		JSONObject data = server.createProfile("signin-fb").getJSONObject("data");
		// Binds the token to the profile's id and token, so a Facebook login with that token finds
		// this profile.
		server.facebookSecureProfile(fbToken, data.getString("id"), data.getString("token"));
		return data.getString("id");
	}

	/**
	 * Runs the step while the app's server calls go through a proxy on a closed port, so they
	 * fail to connect. The JVM adds the loopback to a non-empty http.nonProxyHosts, so it is set
	 * to "".
	 */
	private static <T> T unreachable(Supplier<T> step) throws Exception {
		int closedPort;
		// Port 0 lets the system pick a free loopback port, and closing the socket at the end of
		// the try leaves it closed, so connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + closedPort);
		System.setProperty("http.nonProxyHosts", "");
		try {
			return step.get();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
	}

	private static String popupText(Dialog popup) {
		return ((TextView) popup.findViewById(R.id.text)).getText().toString();
	}

	private static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}
}
