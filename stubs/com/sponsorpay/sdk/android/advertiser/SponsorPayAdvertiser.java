// Stand-in for the SponsorPay advertiser SDK: only records that the install was registered.
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;

public class SponsorPayAdvertiser {
	private static boolean registered = false;

	public static void register(Context context) {
		registered = true;
	}

	public static boolean isRegistered() {
		return registered;
	}

	public static void reset() {
		registered = false;
	}
}
