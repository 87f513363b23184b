// Stand-in for the app's JSON-RPC server: a small replacement that answers the calls of
// basic/ServerInterface. It runs on the loopback address only and keeps everything in memory
// while it runs (profiles, owned tests, results, events); the tests and categories come from
// catalog.json beside this class.
package com.garsazo.lovetest.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoveTestServer {

	private static final String HOST = "127.0.0.1";
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter
			.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
	private static final DateTimeFormatter HOUR_FORMAT = DateTimeFormatter
			.ofPattern("HH:mm:ss");

	private final HttpServer http;
	private final JSONArray categories;
	private final JSONArray tests;
	private final Map<String, Profile> profiles = new HashMap<String, Profile>();
	private final Map<String, Profile> byEmail = new HashMap<String, Profile>();
	private final Map<String, Profile> byFacebook = new HashMap<String, Profile>();
	private int lastId = 0;

	/**
	 * One user profile as the server holds it.
	 */
	private static class Profile {
		String id;
		String token;
		String name;
		String gender;
		String favoriteColor;
		String single;
		String birthdate;
		String email;
		String password;
		String fbToken;
		int heart = 0;
		int coin = 0;
		LinkedHashSet<String> owned = new LinkedHashSet<String>();
		LinkedHashMap<String, Integer> results = new LinkedHashMap<String, Integer>();
		List<String> events = new ArrayList<String>();
	}

	private LoveTestServer(int port) throws IOException, JSONException {
		JSONObject catalog = new JSONObject(readCatalog());
		categories = catalog.getJSONArray("categories");
		tests = catalog.getJSONArray("tests");
		http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		http.createContext("/service/json", this::handle);
	}

	/**
	 * Starts a server on the loopback address; port 0 takes any free port.
	 */
	public static LoveTestServer start(int port) throws IOException, JSONException {
		LoveTestServer server = new LoveTestServer(port);
		server.http.start();
		return server;
	}

	public String endpoint() {
		return "http://" + HOST + ":" + http.getAddress().getPort() + "/service/json";
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * The names of the events recorded for a profile, oldest first.
	 */
	public synchronized List<String> events(String profileId) {
		Profile profile = profiles.get(profileId);
		return profile == null ? new ArrayList<String>() : new ArrayList<String>(profile.events);
	}

	private static String readCatalog() throws IOException {
		InputStream in = LoveTestServer.class.getResourceAsStream("catalog.json");
		if (in == null)
			throw new IOException("catalog.json is not on the class path");
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject request = new JSONObject(body);
			answer.put("jsonrpc", "2.0");
			answer.put("id", request.opt("id"));
			JSONObject result;
			synchronized (this) {
				result = call(request);
			}
			answer.put("result", result);
		} catch (Exception e) {
			try {
				answer.put("result", refused());
			} catch (JSONException e2) {
				throw new IOException(e2);
			}
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Runs one call and gives the "result" object; any failure is a refusal.
	 */
	private JSONObject call(JSONObject request) {
		try {
			String method = request.getString("method");
			JSONObject params = request.optJSONObject("params");
			if (params == null)
				params = new JSONObject();

			if (method.equals("createProfile"))
				return createProfile(params.optString("name"));
			if (method.equals("auth")) {
				Profile profile = byEmail.get(params.getString("email"));
				if (profile == null || !profile.password.equals(params.getString("password")))
					return refused();
				return login(profile);
			}
			if (method.equals("fbAuth")) {
				Profile profile = byFacebook.get(params.getString("token"));
				return profile == null ? refused() : login(profile);
			}

			JSONObject custom = request.optJSONObject("custom");
			Profile caller = custom == null ? null : profiles.get(custom.optString("id"));
			if (caller == null || !caller.token.equals(custom.optString("token")))
				return refused();

			if (method.equals("secureProfile"))
				return secureProfile(caller, params.getString("email"), params.getString("password"));
			if (method.equals("secureProfileByFb"))
				return secureProfileByFb(caller, params.getString("token"));
			if (method.equals("setProfileDetails")) {
				caller.name = params.optString("name");
				caller.gender = params.optString("gender");
				caller.favoriteColor = params.optString("favoriteColor");
				caller.single = params.optString("single");
				caller.birthdate = params.optString("birthdate");
				return success(JSONObject.NULL);
			}
			if (method.equals("timeSync"))
				return success(ZonedDateTime.now(ZoneOffset.UTC).format(HOUR_FORMAT));
			if (method.equals("getLoveTestCategories"))
				return success(new JSONArray(categories.toString()));
			if (method.equals("getDetailedTestsList"))
				return detailedTestsList();
			if (method.equals("getTestById")) {
				JSONObject test = findTest(params.getString("id"));
				return test == null ? refused() : testAnswer(test);
			}
			if (method.equals("purchaseTest")) {
				JSONObject test = findTest(params.getString("id"));
				if (test == null)
					return refused();
				caller.owned.add(test.getString("id"));
				return success(JSONObject.NULL);
			}
			if (method.equals("getMyTestList"))
				return success(new JSONArray(caller.owned));
			if (method.equals("getUserAvailableTest")) {
				JSONArray list = new JSONArray();
				for (String id : caller.owned)
					list.put(testAnswer(findTest(id)));
				return success(list);
			}
			if (method.equals("saveLoveTestResult")) {
				int result = Integer.parseInt(params.getString("result"));
				caller.results.put(params.getString("testId"), result);
				return success(JSONObject.NULL);
			}
			if (method.equals("getUserTestResults")) {
				JSONArray list = new JSONArray();
				for (Map.Entry<String, Integer> entry : caller.results.entrySet()) {
					JSONObject item = new JSONObject();
					item.put("testId", entry.getKey());
					item.put("result", entry.getValue().intValue());
					list.put(item);
				}
				return success(list);
			}
			if (method.equals("loveTestEvent")) {
				caller.events.add(params.getString("eventName"));
				return success(JSONObject.NULL);
			}
			if (method.equals("getMyDailyFreeTest"))
				return dailyFreeTest(caller, ZoneId.of(params.getString("timezone")));
			return refused();
		} catch (Exception e) {
			return refused();
		}
	}

	private JSONObject createProfile(String name) throws JSONException {
		Profile profile = new Profile();
		lastId++;
		profile.id = "" + lastId;
		profile.token = UUID.randomUUID().toString();
		profile.name = name;
		profiles.put(profile.id, profile);
		JSONObject data = new JSONObject();
		data.put("id", profile.id);
		data.put("token", profile.token);
		return success(data);
	}

	private JSONObject login(Profile profile) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("id", profile.id);
		data.put("token", profile.token);
		data.put("name", profile.name);
		data.put("heart", profile.heart);
		data.put("coin", profile.coin);
		return success(data);
	}

	private JSONObject secureProfile(Profile caller, String email, String password) throws JSONException {
		Profile holder = byEmail.get(email);
		if (holder != null && holder != caller)
			return refused();
		if (caller.email != null)
			byEmail.remove(caller.email);
		caller.email = email;
		caller.password = password;
		byEmail.put(email, caller);
		return success(JSONObject.NULL);
	}

	private JSONObject secureProfileByFb(Profile caller, String fbToken) throws JSONException {
		Profile holder = byFacebook.get(fbToken);
		if (holder != null && holder != caller)
			return refused();
		if (caller.fbToken != null)
			byFacebook.remove(caller.fbToken);
		caller.fbToken = fbToken;
		byFacebook.put(fbToken, caller);
		return success(JSONObject.NULL);
	}

	private JSONObject detailedTestsList() throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < tests.length(); i++) {
			JSONObject test = tests.getJSONObject(i);
			JSONObject item = new JSONObject();
			item.put("id", test.getString("id"));
			item.put("price", test.getInt("price"));
			item.put("categories", test.getString("categories"));
			item.put("freePeriodStart", test.getString("freePeriodStart"));
			item.put("freePeriodEnd", test.getString("freePeriodEnd"));
			item.put("data", test.getJSONObject("data").toString());
			list.put(item);
		}
		return success(list);
	}

	/**
	 * Today's free test in the given zone; once the caller has bought it, the next day's.
	 */
	private JSONObject dailyFreeTest(Profile caller, ZoneId zone) throws JSONException {
		LocalDate day = LocalDate.now(zone);
		if (caller.owned.contains(testOfDay(day).getString("id")))
			day = day.plusDays(1);
		ZonedDateTime start = day.atStartOfDay(zone);
		ZonedDateTime end = day.plusDays(1).atStartOfDay(zone);
		JSONObject test = testOfDay(day);

		JSONObject infos = new JSONObject();
		infos.put("startDate", start.format(DATE_FORMAT));
		infos.put("endDate", end.format(DATE_FORMAT));
		JSONObject details = new JSONObject();
		details.put("id", test.getString("id"));
		details.put("data", test.getJSONObject("data").toString());
		JSONObject data = new JSONObject();
		data.put("infos", infos);
		data.put("testDetails", details);
		return success(data);
	}

	/**
	 * The free test of a day, chosen by the day of the year.
	 */
	private JSONObject testOfDay(LocalDate day) throws JSONException {
		return tests.getJSONObject(day.getDayOfYear() % tests.length());
	}

	private JSONObject findTest(String id) throws JSONException {
		for (int i = 0; i < tests.length(); i++) {
			if (tests.getJSONObject(i).getString("id").equals(id))
				return tests.getJSONObject(i);
		}
		return null;
	}

	/**
	 * A test as getTestById answers it: the fields at the top, the test itself as JSON text.
	 */
	private static JSONObject testAnswer(JSONObject test) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("success", true);
		answer.put("id", test.getString("id"));
		answer.put("price", test.getInt("price"));
		answer.put("scoreType", test.getString("scoreType"));
		answer.put("categories", test.getString("categories"));
		answer.put("data", test.getJSONObject("data").toString());
		return answer;
	}

	private static JSONObject success(Object data) throws JSONException {
		JSONObject result = new JSONObject();
		result.put("success", true);
		result.put("data", data);
		return result;
	}

	private static JSONObject refused() {
		JSONObject result = new JSONObject();
		try {
			result.put("success", false);
			result.put("data", JSONObject.NULL);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
