// Stand-in for the Facebook SDK's token source: only the value the app passes.
package com.facebook;

public enum AccessTokenSource {
	TEST_USER
}
