// Stand-in for the SponsorPay SDK's base currency server response.
package com.sponsorpay.sdk.android.publisher.currency;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

public class CurrencyServerAbstractResponse extends AbstractResponse {
}
