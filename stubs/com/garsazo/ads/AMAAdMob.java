// Stand-in for the maker's ad library: shows no ads, only counts banner and interstitial requests.
package com.garsazo.ads;

import android.app.Activity;

public class AMAAdMob {
	private static AMAAdMob instance;
	private static int bannerRequests = 0;
	private static int interstitialRequests = 0;

	private AMAAdMob() {
	}

	public static AMAAdMob getInstance(Activity activity) {
		if (instance == null) {
			instance = new AMAAdMob();
		}
		return instance;
	}

	public static void startAMAAdInterstitialActivity(Activity activity, int type, Activity parent) {
		interstitialRequests++;
	}

	public static void destroy() {
		instance = null;
	}

	public void showBanner(int type) {
		bannerRequests++;
	}

	public static int getBannerRequests() {
		return bannerRequests;
	}

	public static int getInterstitialRequests() {
		return interstitialRequests;
	}

	public static void reset() {
		instance = null;
		bannerRequests = 0;
		interstitialRequests = 0;
	}
}
