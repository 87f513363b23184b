// Stand-in for the SponsorPay SDK's base server response.
package com.sponsorpay.sdk.android.publisher;

public class AbstractResponse {
}
