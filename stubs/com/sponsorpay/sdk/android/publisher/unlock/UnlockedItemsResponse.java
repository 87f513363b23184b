// Stand-in for the SponsorPay SDK's unlock status answer: items by id with their locked state.
package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

import java.util.Map;

public class UnlockedItemsResponse extends AbstractResponse {
	private final Map<String, Item> items;

	public UnlockedItemsResponse(Map<String, Item> items) {
		this.items = items;
	}

	public Map<String, Item> getItems() {
		return items;
	}

	public static class Item {
		private final boolean unlocked;

		public Item(boolean unlocked) {
			this.unlocked = unlocked;
		}

		public boolean isUnlocked() {
			return unlocked;
		}
	}
}
