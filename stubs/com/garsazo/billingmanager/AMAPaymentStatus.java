// Stand-in for the maker's billing library: the result of a purchase request.
package com.garsazo.billingmanager;

public enum AMAPaymentStatus {
	PAYMENT_STATUS_SUCCEEDED,
	PAYMENT_STATUS_CANCELED,
	PAYMENT_STATUS_FAILED,
	PAYMENT_STATUS_ALREADY_ENTITLED,
	PAYMENT_STATUS_INVALID_ITEM
}
