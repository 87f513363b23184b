/*
 * Opens the results screen of the first built-in test with three apps installed, two that take
 * plain text and one that takes only images, then drives the share button through its chooser.
 * Picking the twitter package must start ACTION_SEND with the result text tagged, and a long text
 * must be cut first. Picking the facebook package must post the text once and show the success
 * toast. installApp runs before each test so the package manager can resolve the chooser's
 * intents, and packagesListed and pick both read the latest alert dialog, so the chooser must be
 * the last dialog shown.
 */
package com.garsazo.lovetest.basic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListAdapter;

import com.facebook.Request;
import com.facebook.Session;
import com.garsazo.lovetest.AppTest;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.tabs.ResultsTabsActivity;
import com.garsazo.lovetest.test.TestsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a result from the results screen: the chooser of the apps that take plain text, the
 * tagged text for twitter, and the post through the Facebook stand-in.
 */
public class ShareTest extends AppTest {

	/**
	 * Appended to tweets: after one space when the text is short, and straight after "..." when
	 * the text is cut.
	 */
	private static final String TAG = "#LTM via @SampleStudio";

	@Before
	public void installApps() {
		installApp("com.twitter.android", "text/plain");
		installApp("com.facebook.katana", "text/plain");
		installApp("com.example.gallery", "image/*");
	}

	@Test
	public void shareListsPlainTextAppsTagsTheTextForTwitterAndPostsToFacebook() {
		ResultsTabsActivity results = resultsOfFirstBuiltInTest();
		String result = text(results, R.id.result_text);

		click(results, R.id.share);
		// Both plain-text apps appear, in the chooser's order, and the gallery does not.
		assertEquals(Arrays.asList("com.facebook.katana", "com.twitter.android"), packagesListed());
		pick("twitter");
		Intent tweet = nextStarted(results);
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
		assertEquals(result + " " + TAG, tweet.getStringExtra(Intent.EXTRA_TEXT));
		// a long text with no space to cut back to keeps its first 110 characters
		String unspaced = "恋愛テストの結果はとても良いです".repeat(8);
		results.share("Love: Test Me Result", unspaced);
		pick("twitter");
		assertEquals(unspaced.substring(0, 110) + "..." + TAG, nextStarted(results).getStringExtra(Intent.EXTRA_TEXT));

		click(results, R.id.share);
		pick("facebook");
		// The post finishes after the click returns, so the test waits for the toast before it
		// reads the posted messages.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(Arrays.asList(result), Request.getPostedMessages());
		assertEquals(context.getString(R.string.post_to_Facebook_success), ShadowToast.getTextOfLatestToast());
		// a later change of the session's token posts nothing again
		Session.getActiveSession().requestNewPublishPermissions(
				new Session.NewPermissionsRequest(results, Arrays.asList("publish_actions")));
		assertEquals(Arrays.asList(result), Request.getPostedMessages());
	}

	/** The results screen as TestActivity opens it after the first built-in test. */
	private ResultsTabsActivity resultsOfFirstBuiltInTest() {
		Intent intent = new Intent(context, ResultsTabsActivity.class);
		intent.putExtra("test", TestsManager.getFirstInstance(context).createOfflineTest(context, 0));
		intent.putExtra("test_result", 1);
		ResultsTabsActivity results = open(intent);
		// Waits until the share button can be found, so tests never click before it exists.
		waitUntil(() -> results.findViewById(R.id.share) != null);
		return results;
	}

	/** An app whose share screen takes ACTION_SEND of the given type. */
	private void installApp(String packageName, String type) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
		ComponentName screen = new ComponentName(packageName, packageName + ".Share");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(screen);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		// Without CATEGORY_DEFAULT the filter would not match implicit intents that are resolved
		// to start an activity.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType(type);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// Rethrown unchecked so the @Before method needs no throws clause; a bad type stops
			// the setup.
			throw new IllegalArgumentException(e);
		}
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(screen, filter);
	}

	private static List<String> packagesListed() {
		// Each item is cast to ResolveInfo, so this works only while the latest alert dialog is
		// the app chooser.
		ListAdapter apps = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> packages = new ArrayList<String>();
		for (int i = 0; i < apps.getCount(); i++)
			packages.add(((ResolveInfo) apps.getItem(i)).activityInfo.packageName);
		return packages;
	}

	/** Picks in the chooser the app whose package name holds the given word. */
	private static void pick(String word) {
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		List<String> packages = packagesListed();
		for (int i = 0; i < packages.size(); i++) {
			// Every matching row is clicked, and a word that matches no row clicks nothing, so no
			// share is started.
			if (packages.get(i).contains(word))
				shadowOf(chooser).clickOnItem(i);
		}
	}
}
