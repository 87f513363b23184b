// Stand-in for the Tapjoy SDK's TapjoyFullScreenAdNotifier: listener for full-screen ad answers.
package com.tapjoy;

public interface TapjoyFullScreenAdNotifier {
	void getFullScreenAdResponse();

	void getFullScreenAdResponseFailed(int error);
}
