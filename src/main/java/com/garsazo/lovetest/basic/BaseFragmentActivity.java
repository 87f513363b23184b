/*
 * Gives fragment-holding screens one share call, which builds a new ShareContent on this activity
 * each time.
 */
package com.garsazo.lovetest.basic;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the screens that hold fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Opens the share chooser with the given subject and text.
	 */
	public void share(String subject, String text) {
		new ShareContent(this).share(subject, text);
	}
}
