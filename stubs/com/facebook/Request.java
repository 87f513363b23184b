// Stand-in for the Facebook SDK's Graph request: in memory, only a "me/feed" POST with publish_actions succeeds.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	/** Made-up id of the signed-in user; post ids are userId_counter. */
	private static final String USER_ID = "100000000000001";

	private static final List<String> postedMessages = new ArrayList<String>();
	private static int postCounter = 0;

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/** Answers the request in memory; a feed post is recorded and gets a new id. */
	Response run() {
		// Answered in memory with no network call; the Facebook SDK sends any Graph path and
		// method to the Graph API.
		if (!"me/feed".equals(graphPath) || httpMethod != HttpMethod.POST) {
			return new Response(new FacebookRequestError(), null);
		}
		if (session == null || !session.isOpened() || !session.getPermissions().contains("publish_actions")) {
			return new Response(new FacebookRequestError(), null);
		}
		postedMessages.add(parameters.getString("message"));
		postCounter++;
		final JSONObject json = new JSONObject();
		try {
			json.put("id", USER_ID + "_" + postCounter);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return new Response(null, new GraphObject() {
			@Override
			public JSONObject getInnerJSONObject() {
				return json;
			}
		});
	}

	/** Messages of the feed posts made so far, oldest first. */
	public static List<String> getPostedMessages() {
		return postedMessages;
	}

	public static void reset() {
		postedMessages.clear();
		postCounter = 0;
	}
}
