// Stand-in for the Facebook SDK's access token: holds the saved token, expiry and permissions.
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken {
	final String token;
	final Date expires;
	final List<String> permissions;

	private AccessToken(String token, Date expires, List<String> permissions) {
		this.token = token;
		this.expires = expires;
		this.permissions = permissions;
	}

	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
			Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
		// The refresh time and the source are dropped here, while the Facebook SDK's token keeps
		// both.
		return new AccessToken(accessToken, expirationTime, permissions);
	}
}
