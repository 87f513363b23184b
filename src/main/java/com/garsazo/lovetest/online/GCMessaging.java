/*
 * Sends the push service's register and unregister requests as service intents addressed to its
 * package, carrying a broadcast PendingIntent that init builds and keeps in a static field. The
 * register and stop calls build it themselves when init was never called.
 */
package com.garsazo.lovetest.online;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Registers the app with the platform's push service (C2DM/GCM) and unregisters it, through the
 * platform's own registration intents.
 */
public class GCMessaging {

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Identifies this app to the push service; built by init.
	 */
	private static PendingIntent appIntent;

	/**
	 * Keeps what registration needs; registers at once when registerNow is true.
	 */
	public static void init(Context context, boolean registerNow) {
		appIntent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
		// registerGCM finds appIntent set by then, so init and registerGCM never call each other
		// in a loop.
		if (registerNow)
			registerGCM(context);
	}

	/**
	 * Asks the push service for a registration with the sender id.
	 */
	public static void registerGCM(Context context) {
		if (appIntent == null)
			init(context, false);
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", appIntent);
		intent.putExtra("sender", SENDER_ID);
		// startService only sends the request; nothing in this class receives the answer.
		context.startService(intent);
	}

	/**
	 * Asks the push service to drop this app's registration.
	 */
	public static void stopGCM(Context context) {
		if (appIntent == null)
			init(context, false);
		Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", appIntent);
		context.startService(intent);
	}
}
