/*
 * Base screen that stores the display width in a static field on every creation and asks AMAAdMob
 * for a banner only when the ads switch in Utility is on.
 */
package com.garsazo.lovetest.basic;

import android.app.Activity;
import android.os.Bundle;

import com.garsazo.ads.AMAAdMob;

/**
 * Common base of the plain screens. It records the screen width and shows ad banners.
 */
public class BaseActivity extends Activity {

	/**
	 * Screen width in pixels, set by every onCreate.
	 */
	public static int wwidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shared by all screens, so it holds the width seen by the latest onCreate of any of them.
		wwidth = getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Asks for a banner of the given type, only while ads are on.
	 */
	public void setBannerType(int type) {
		if (Utility.activateAds) {
			AMAAdMob.getInstance(this).showBanner(type);
		}
	}
}
