// Stand-in for the Tapjoy SDK's TapjoySpendPointsNotifier: listener for spend-points answers.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
