// Stand-in for the SponsorPay SDK's currency answer: the coins earned since the last request.
package com.sponsorpay.sdk.android.publisher.currency;

public class CurrencyServerDeltaOfCoinsResponse extends CurrencyServerAbstractResponse {
	private final double deltaOfCoins;

	public CurrencyServerDeltaOfCoinsResponse(double deltaOfCoins) {
		this.deltaOfCoins = deltaOfCoins;
	}

	public double getDeltaOfCoins() {
		return deltaOfCoins;
	}
}
