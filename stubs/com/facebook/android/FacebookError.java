// Stand-in for the old Facebook SDK's Facebook error.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
