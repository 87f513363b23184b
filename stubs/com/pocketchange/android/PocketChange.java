// Stand-in for the PocketChange SDK: opens the shop by intent and never has a reward pending.
package com.pocketchange.android;

import android.content.Context;
import android.content.Intent;

public class PocketChange {
	private static Context context;

	public static void initialize(Context appContext, String appId) {
		context = appContext;
	}

	public static void openShop() {
		Intent intent = new Intent("com.pocketchange.SHOP");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** No reward is ever pending. */
	public static Intent getDisplayRewardIntent() {
		return null;
	}
}
