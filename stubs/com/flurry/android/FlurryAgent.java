// Stand-in for the Flurry analytics agent: keeps whether a session runs and the logged events in memory.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {
	private static FlurryAgent agent = new FlurryAgent();
	private static final List<String> events = new ArrayList<String>();

	/** Whether the session is started. */
	boolean sessionStarted;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		new SessionStarter(agent, context, true).run();
	}

	public static void onEndSession(Context context) {
		agent.sessionStarted = false;
	}

	public static void logEvent(String event) {
		// Events are only kept in this list, while Flurry's agent sends them to Flurry's servers.
		events.add(event);
	}

	/**
	 * The age is dropped here, while Flurry's agent records it for its reports.
	 */
	public static void setAge(int age) {
	}

	/** Starts the session. */
	static void startSession(FlurryAgent flurryAgent, Context context) {
		flurryAgent.sessionStarted = true;
	}

	/** Called with the context the session runs for and the flag; nothing is kept. */
	static void resumeSession(FlurryAgent flurryAgent, Context context, boolean flag) {
	}

	/** Events logged so far, oldest first. */
	public static List<String> getLoggedEvents() {
		return events;
	}

	public static boolean isSessionRunning() {
		return agent.sessionStarted;
	}

	public static void reset() {
		agent = new FlurryAgent();
		events.clear();
	}
}
