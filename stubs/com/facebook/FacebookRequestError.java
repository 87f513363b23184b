// Stand-in for the Facebook SDK's Graph request error: its presence alone marks a failed request.
package com.facebook;

public class FacebookRequestError {
	FacebookRequestError() {
	}
}
