// Stand-in for the old Facebook SDK's dialog error.
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
