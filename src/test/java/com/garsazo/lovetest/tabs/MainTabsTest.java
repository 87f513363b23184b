/*
 * Registers a new user from the splash, skips the welcome screen and then drives the main tabs. It
 * checks that the tab strip and the pager agree on four titled pages and that the day's reward
 * dialog credits 10 hearts and 1 coin, both on screen and in storage. It also checks that the
 * counters jump to pages, that Back steps the pager down one page at a time before finishing, and
 * that reopening on the same day shows no second reward.
 */
package com.garsazo.lovetest.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.garsazo.lovetest.AppTest;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.online.LoginActivity;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.online.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

public class MainTabsTest extends AppTest {

	/**
	 * The pager is read through the static MainTabsActivity.getmPager(), so every pager check
	 * below refers to the most recently created tabs activity.
	 */
	@Test
	public void fourPagesCountersThatSwitchPagesBackStepsLeftAndOneRewardADay() {
		LoginActivity login = open(splash());
		type(login, R.id.email_edit, UUID.randomUUID() + "@example.com");
		type(login, R.id.password_edit, "secret");
		click(login, R.id.register);
		WelcomeActivity welcome = open(nextStarted(login));
		click(welcome, R.id.skip);
		MainTabsActivity tabs = open(nextStarted(welcome));

		SwipeyTabs strip = (SwipeyTabs) tabs.findViewById(R.id.swipeytabs);
		String[] titles = tabs.getResources().getStringArray(R.array.main_title_bar);
		assertEquals(4, strip.getChildCount());
		assertEquals(4, MainTabsActivity.getmPager().getAdapter().getCount());
		// The strip's children are compared with the string array in order, so the tab at index i
		// must carry titles[i].
		for (int i = 0; i < 4; i++)
			assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());

		// the day's reward, once
		Dialog reward = ShadowDialog.getLatestDialog();
		assertEquals(tabs.getString(R.string.daily_reward), ((TextView) reward.findViewById(R.id.text)).getText().toString());
		// Pressing the dialog's buy button collects the reward, and both the header text views and
		// SaveManager must then agree on 10 hearts and 1 coin.
		reward.findViewById(R.id.buyBtn).performClick();
		assertEquals("10", text(tabs, R.id.hearts));
		assertEquals("1", text(tabs, R.id.coins));
		assertEquals(10, SaveManager.loadHeartsAmount(tabs));
		assertEquals(1, SaveManager.loadCoinsAmount(tabs));

		// The hearts counter opens page 3 and also marks strip child 3 as selected, so the strip
		// follows the pager.
		click(tabs, R.id.hearts);
		assertEquals(3, MainTabsActivity.getmPager().getCurrentItem());
		assertTrue(strip.getChildAt(3).isSelected());
		click(tabs, R.id.coins);
		assertEquals(2, MainTabsActivity.getmPager().getCurrentItem());
		// Back from page 2 goes to page 1 and then to page 0 instead of closing the screen; only a
		// third Back, from page 0, finishes the activity.
		tabs.onBackPressed();
		assertEquals(1, MainTabsActivity.getmPager().getCurrentItem());
		tabs.onBackPressed();
		assertEquals(0, MainTabsActivity.getmPager().getCurrentItem());
		assertFalse(tabs.isFinishing());
		tabs.onBackPressed();
		assertTrue(tabs.isFinishing());

		MainTabsActivity again = open(new Intent(context, MainTabsActivity.class)); // later the same day
		// No new dialog was shown, because the latest dialog is still the same reward object; the
		// hearts stay at 10 rather than 20.
		assertSame(reward, ShadowDialog.getLatestDialog());
		assertEquals("10", text(again, R.id.hearts));
	}
}
