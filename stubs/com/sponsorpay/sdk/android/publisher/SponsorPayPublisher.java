// Stand-in for the SponsorPay publisher SDK: offer wall by intent, coins and unlocks only from a test's own calls.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SponsorPayPublisher {
	public static final String OFFER_WALL_ACTION = "com.sponsorpay.OFFER_WALL";
	public static final String EXTRA_USERID_KEY = "EXTRA_USERID_KEY";

	/** The item the unlock status always reports. */
	private static final String AD_REMOVAL = "AD_REMOVAL";

	private static double pendingCoins = 0;
	private static final Set<String> unlockedItems = new HashSet<String>();

	public static Intent getIntentForOfferWallActivity(Context context, String userId) {
		Intent intent = new Intent(OFFER_WALL_ACTION);
		intent.putExtra(EXTRA_USERID_KEY, userId);
		return intent;
	}

	/** Answers at once with the coins earned since the last request, then starts again from 0. */
	public static void requestNewCoins(Context context, String userId, SPCurrencyServerListener listener,
			String transactionId, String securityToken, String appId) {
		// Ignores the security token and transaction id and never calls onSPCurrencyServerError,
		// unlike the real SDK, which asks SponsorPay's currency server and answers later.
		double delta = pendingCoins;
		pendingCoins = 0;
		listener.onSPCurrencyDeltaReceived(new CurrencyServerDeltaOfCoinsResponse(delta));
	}

	/** Answers at once; AD_REMOVAL is always listed, locked unless unlockItem was called for it. */
	public static void requestUnlockItemsStatus(Context context, String userId, SPUnlockResponseListener listener,
			String securityToken) {
		Map<String, UnlockedItemsResponse.Item> items = new HashMap<String, UnlockedItemsResponse.Item>();
		items.put(AD_REMOVAL, new UnlockedItemsResponse.Item(false));
		for (String itemId : unlockedItems) {
			items.put(itemId, new UnlockedItemsResponse.Item(true));
		}
		listener.onSPUnlockItemsStatusResponseReceived(new UnlockedItemsResponse(items));
	}

	/** For tests: coins earned on the offer wall, reported by the next requestNewCoins. */
	public static void earnCoins(double amount) {
		pendingCoins += amount;
	}

	/** For tests: unlocks an item, e.g. "AD_REMOVAL". */
	public static void unlockItem(String itemId) {
		unlockedItems.add(itemId);
	}

	public static void reset() {
		pendingCoins = 0;
		unlockedItems.clear();
	}
}
