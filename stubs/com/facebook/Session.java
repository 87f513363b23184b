// Stand-in for the Facebook SDK's Session: opens at once in memory, no login UI, no network.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Session {
	private static Session activeSession;
	/** Token handed out when the session is not opened from a saved one; made once per process. */
	private static String processToken;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private Date expirationDate;
	private List<String> permissions = new ArrayList<String>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** A new session becomes the active one and is opened for reading. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// The session opens at once and never shows a login screen, whatever allowLoginUI says;
		// the Facebook SDK may show the login screen first and open later.
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/** Callbacks are kept without duplicates, so each is told once per change. */
	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Opens with the process token and no permissions. */
	public void openForRead(OpenRequest openRequest) {
		addCallback(openRequest.callback);
		// The session opens at once with a random token, where the Facebook SDK first goes through
		// Facebook login.
		openWith(getProcessToken(), null, new ArrayList<String>());
	}

	/** Opens from a saved token, keeping its expiry and permissions. */
	public void open(AccessToken token, StatusCallback callback) {
		addCallback(callback);
		List<String> granted = new ArrayList<String>();
		if (token.permissions != null) {
			granted.addAll(token.permissions);
		}
		openWith(token.token, token.expires, granted);
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	/** Grants the asked permissions at once and reports OPENED_TOKEN_UPDATED. */
	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		// Every permission asked for is granted at once; the Facebook SDK asks the user in a
		// dialog, and the user may refuse.
		for (String permission : newPermissionsRequest.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	/** No login activity is ever started, so there is no result to handle. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static void reset() {
		activeSession = null;
		processToken = null;
	}

	private void openWith(String token, Date expires, List<String> granted) {
		accessToken = token;
		if (expires == null) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_YEAR, 60);
			expires = calendar.getTime();
		}
		expirationDate = expires;
		permissions = granted;
		setState(SessionState.OPENED);
	}

	private void setState(SessionState newState) {
		state = newState;
		// A copy, since a callback may add or remove callbacks while being told.
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}

	private static String getProcessToken() {
		if (processToken == null) {
			processToken = new BigInteger(128, new SecureRandom()).toString(16);
		}
		return processToken;
	}
}
