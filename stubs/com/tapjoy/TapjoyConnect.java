// Stand-in for the Tapjoy SDK's connection: an in-memory point balance that grows only through earnPoints.
package com.tapjoy;

import android.content.Context;
import android.content.Intent;

public class TapjoyConnect {
	private static TapjoyConnect instance;

	private Context context;
	private int points = 0;
	private TapjoyEarnedPointsNotifier earnedPointsNotifier;

	private TapjoyConnect() {
	}

	/** Creates the one instance on first call; later calls keep it and its balance, with the new context. */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
		instance.context = context;
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	/** Opens the offer wall. */
	public void showOffers() {
		Intent intent = new Intent("com.tapjoy.OFFER_WALL");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		// Answers at once from the local balance under the fixed name "Hearts", unlike Tapjoy,
		// which asks its server and reports the configured currency name later.
		notifier.getUpdatePoints("Hearts", points);
	}

	/** For tests: adds earned points and tells the earned-points notifier. */
	public void earnPoints(int amount) {
		points += amount;
		if (earnedPointsNotifier != null) {
			earnedPointsNotifier.earnedTapPoints(amount);
		}
	}

	public static void reset() {
		instance = null;
	}
}
