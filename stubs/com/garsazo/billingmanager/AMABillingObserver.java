// Stand-in for the maker's billing library: the listener told about purchase results.
package com.garsazo.billingmanager;

public interface AMABillingObserver {
	void onPurchaseStateChanged(AMAPaymentStatus status, String itemId);
}
