// Stand-in for the Tapjoy SDK's TapjoyNotifier: listener for point balance answers.
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
