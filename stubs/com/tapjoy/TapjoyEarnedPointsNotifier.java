// Stand-in for the Tapjoy SDK's TapjoyEarnedPointsNotifier: listener for earned-points notice.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
