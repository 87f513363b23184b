// Stand-in for the maker's billing library: billing is unsupported unless a test sets the next purchase result.
package com.garsazo.billingmanager;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class AMABillingManager {
	private static AMABillingManager instance;
	/** Result of the next purchase; null means billing is not supported. */
	private static AMAPaymentStatus nextPurchaseStatus;

	private final List<AMABillingObserver> observers = new ArrayList<AMABillingObserver>();

	private AMABillingManager() {
	}

	public static AMABillingManager getInstance() {
		if (instance == null) {
			instance = new AMABillingManager();
		}
		return instance;
	}

	/**
	 * Starts over for a new screen: only the observers registered after it are told. Nothing to
	 * connect to, so the activity and handler are not needed.
	 */
	public void init(Activity activity, Handler handler) {
		observers.clear();
	}

	public void registerObserver(AMABillingObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	/**
	 * Returns false (billing not supported) unless setNextPurchaseStatus was called; then reports
	 * that status for the item to every observer at once and returns true.
	 */
	public boolean requestPurchase(Activity activity, String itemId) {
		if (nextPurchaseStatus == null) {
			return false;
		}
		AMAPaymentStatus status = nextPurchaseStatus;
		nextPurchaseStatus = null;
		for (AMABillingObserver observer : new ArrayList<AMABillingObserver>(observers)) {
			observer.onPurchaseStateChanged(status, itemId);
		}
		return true;
	}

	/** For tests: the status the next requestPurchase reports. */
	public static void setNextPurchaseStatus(AMAPaymentStatus status) {
		nextPurchaseStatus = status;
	}

	public static void reset() {
		instance = null;
		nextPurchaseStatus = null;
	}
}
