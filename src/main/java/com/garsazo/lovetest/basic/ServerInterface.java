/*
 * Sends JSON-RPC 2.0 requests by HTTP POST to a single endpoint and returns the parsed "result"
 * object of the reply. Each public method fills a params object, names one of the RPC method
 * constants and passes the session id and token. All of them funnel into doMethodForResult, which
 * writes the request, reads the whole reply and tries again on failure. Calls whose answer is a
 * list go through doMethod, which unwraps the array under the data key. doMethodForResult never
 * throws; callers get null instead.
 */
package com.garsazo.lovetest.basic;

import com.garsazo.lovetest.online.Profile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances hold no state, and every call opens a fresh connection.
 */
public class ServerInterface {

	/*
	 * This is the http endpoint for json dispatching. The system property
	 * lovetest.endpoint points it at another server.
	 */
	private static final String ENDPOINT = System.getProperty("lovetest.endpoint", "http://lovetest.example/service/json");

	/*
	 * This is the list of exposed RPC methods.
	 * 
	 * Authentication methods
	 */
	static final String FACEBOOK_SECURE_PROFILE = "secureProfileByFb";
	static final String EMAIL_SECURE_PROFILE = "secureProfile";
	static final String FB_AUTH = "fbAuth";
	static final String AUTH = "auth";
	static final String CREATE_PROFILE = "createProfile";
	static final String SERVER_HOUR = "timeSync";
	static final String SAVE_PROFILE = "setProfileDetails";
	static final String PURCHASE_TEST = "purchaseTest";
	static final String GET_TEST_BY_ID = "getTestById";
	static final String GET_TEST = "getTestById";
	static final String GET_DETAILED_TEST_LIST = "getDetailedTestsList";
	static final String GET_LOVE_TESTS = "getLoveTests";
	static final String GET_MY_TESTS_IDS = "getMyTestList";
	static final String GET_TEST_IDS = "getTestList";
	static final String GET_USER_AVAILABLE_TEST = "getUserAvailableTest";
	static final String GET_CATEGORIES = "getLoveTestCategories";
	static final String SAVE_USER_TEST_RESULT = "saveLoveTestResult";
	static final String SAVE_LOVE_TEST_EVENT = "loveTestEvent";
	static final String GET_USER_TEST_RESULTS = "getUserTestResults";
	static final String GET_DAILY_FREE_TEST = "getMyDailyFreeTest";
	/**
	 * DATA is the key inside a result object that holds list payloads; RESULT is the top-level
	 * reply key that doMethodForResult extracts.
	 */
	public static final String DATA = "data";
	static final String SUCCESS = "success";
	static final String ERROR = "error";
	static final String RESULT = "result";

	/**
	 * Sends empty params; only the session id and token identify the caller.
	 */
	public JSONObject serverHour(String id, String token) throws Exception {
		JSONObject params = new JSONObject();
		return doMethodForResult(SERVER_HOUR, params, id, token);
	}

	/**
	 * Login calls pass a null id and token, which the request encodes as empty strings.
	 */
	public JSONObject loginFacebook(String token) throws Exception {
		JSONObject params = new JSONObject();
		params.put("token", token);
		return doMethodForResult(FB_AUTH, params, null, null);
	}

	public JSONObject loginEmail(String email, String password) throws Exception {
		JSONObject params = new JSONObject();
		params.put("email", email);
		params.put("password", password);
		return doMethodForResult(AUTH, params, null, null);
	}

	public JSONObject facebookSecureProfile(String fb_token, String id, String token) throws Exception {
		JSONObject params = new JSONObject();
		params.put("token", fb_token);
		return doMethodForResult(FACEBOOK_SECURE_PROFILE, params, id, token);

	}

	public JSONObject emailSecureProfile(String email, String password, String id, String token) throws Exception {
		JSONObject params = new JSONObject();
		params.put("email", email);
		params.put("password", password);
		return doMethodForResult(EMAIL_SECURE_PROFILE, params, id, token);

	}

	public JSONObject createProfile(String name) throws Exception {
		JSONObject params = new JSONObject();
		params.put("name", name);
		return doMethodForResult(CREATE_PROFILE, params, null, null);
	}

	/**
	 * Numeric fields are sent as strings via + "". org.json's put drops the key when the value is
	 * null, so a missing birth date is simply left out.
	 */
	public JSONObject saveUserProfile(Profile userProfile, String id, String token) throws Exception {
		JSONObject params = new JSONObject();
		params.put("name", userProfile.getName());
		params.put("gender", userProfile.getGender() + "");
		params.put("favoriteColor", userProfile.getColor() + "");
		params.put("single", userProfile.getSingle() + "");
		params.put("birthdate", userProfile.getBrithDate());
		return doMethodForResult(SAVE_PROFILE, params, id, token);
	}

	/**
	 * No params are given, so the request carries "{}".
	 */
	public JSONArray getLoveTests(String id, String token) throws Exception {
		return doMethod(GET_LOVE_TESTS, null, id, token);
	}

	public JSONObject getDailyFreeTest(String timezone, String id, String token) throws Exception {
		JSONObject params = new JSONObject();
		params.put("timezone", timezone);
		return doMethodForResult(GET_DAILY_FREE_TEST, params, id, token);
	}

	public JSONArray getMyTestIds(String id, String token) throws Exception {
		return doMethod(GET_MY_TESTS_IDS, null, id, token);
	}

	public JSONArray getDetailedTestList(String id, String token) throws Exception {
		return doMethod(GET_DETAILED_TEST_LIST, null, id, token);
	}

	public JSONObject purchaseTest(String testId, String id, String token) throws Exception {
		JSONObject params = new JSONObject();
		params.put("id", testId);
		return doMethodForResult(PURCHASE_TEST, params, id, token);
	}

	public JSONArray getCategories(String id, String token) throws Exception {
		return doMethod(GET_CATEGORIES, null, id, token);
	}

	public JSONArray getUserAvailableTest(String id, String token) throws Exception {
		return doMethod(GET_USER_AVAILABLE_TEST, null, id, token);
	}

	/**
	 * The result is sent as a string, so 85 becomes "85".
	 */
	public JSONObject saveTestResult(String testId, int result, String id, String token) throws Exception {
		JSONObject params = new JSONObject();
		params.put("testId", testId);
		params.put("result", result + "");
		return doMethodForResult(SAVE_USER_TEST_RESULT, params, id, token);
	}
	
	public JSONObject saveEvent(String event, String hash, String id, String token) throws Exception {
		JSONObject params = new JSONObject();
		params.put("eventName", event);
		params.put("hash", hash);
		return doMethodForResult(SAVE_LOVE_TEST_EVENT, params, id, token);
	}

	public JSONArray getUserTestResults(String id, String token) throws Exception {
		return doMethod(GET_USER_TEST_RESULTS, null, id, token);
	}

	public JSONObject getTestById(String id, String token, String testId) throws Exception {
		JSONObject params = new JSONObject();
		params.put("id", testId);
		return doMethodForResult(GET_TEST_BY_ID, params, id, token);
	}

	/**
	 * Throws when the result object has no data key, since getString requires one. An array stored
	 * under data is returned as is.
	 */
	private JSONArray doMethod(String methodName,
			JSONObject params, String id, String token) throws Exception {
		JSONObject result = doMethodForResult(methodName, params, id, token);
		// doMethodForResult gives null when both tries failed; that is no data, as a "null" data is
		return result == null || result.getString(DATA).equals("null") ? null : result.getJSONArray(DATA);

	}

	/**
	 * Returns the reply's result object, or null when every try failed.
	 */
	private JSONObject doMethodForResult(String methodName,
			JSONObject params, String id, String token) {
		JSONObject result = null;
		// This sets a JVM-wide system property on every call, so persistent HTTP connections are
		// turned off for the whole process, not only for this request.
		System.setProperty("http.keepAlive", "false");
		boolean goodResult = false;
		// retries drops only after a connection has been opened. The loop ends on the first parsed
		// reply or when retries reaches zero, so a start value of 2 gives one retry.
		int retries = 2;
		// Handling the case of neither id nor token (login by email process)
		String quotedId = id == null ? "\"\"" : JSONObject.quote(id);
		String quotedToken = token == null ? "\"\"" : JSONObject.quote(token);
		while (!goodResult && retries > 0) {
			try {
				URL url = new URL(ENDPOINT);
				URLConnection cn = url.openConnection();
				retries--;
				cn.setDoInput(true);
				cn.setDoOutput(true);
				String paramsText;
				// Handling case of null params (such as getLoveTests)
				if (params != null) {
					paramsText = params.toString();
				} else {
					paramsText = "{}";
				}
				// Example: method "auth" with params {"email":"a"} gives {"jsonrpc":
				// "2.0","method": "auth","custom": {    "id":"",
				// "token":""},"params":{"email":"a"},"id": 1}. The method name is inserted
				// unescaped, so it must not contain quotes.
				String content = "{\"jsonrpc\": \"2.0\","
										+ "\"method\": \"" + methodName + "\","
										+ "\"custom\": {" + "    \"id\":" + quotedId + "," + "    \"token\":" + quotedToken + "},"
										+ "\"params\":" + paramsText + "," + "\"id\": 1" + "}";

				// The length is counted in the platform default charset, which is also what the
				// OutputStreamWriter below encodes with, so the header matches the bytes sent.
				cn.setRequestProperty("Content-Length", "" + content.getBytes().length);

				String lang = Locale.getDefault().getLanguage();
				// A non-English locale asks for its own language first, with English as a
				// lower-weight fallback; for example, "fr" gives "fr,en;q=0.8".
				if (lang.equals("en")) {
					cn.setRequestProperty("Accept-Language", lang);
				} else {
					cn.setRequestProperty("Accept-Language", lang + ",en;q=0.8");
				}

				OutputStreamWriter wr = new OutputStreamWriter(cn.getOutputStream());
				wr.write(content);
				wr.flush();
				wr.close();
				InputStreamReader isr = new InputStreamReader(cn.getInputStream());
				BufferedReader rd = new BufferedReader(isr, 64 * 256);
				StringBuilder sb = new StringBuilder();
				String line;
				// readLine strips line breaks, so a multi-line reply is joined into one string
				// before parsing.
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
				isr.close();
				rd.close();
				// An empty reply is thrown as an exception, so the catch below counts it as a
				// failed try.
				if ("".equals(sb.toString())) {
					throw new Exception("The RPC call returned blank. The request json might be malformated.");
				}
				JSONObject obj = new JSONObject(sb.toString());
				// getJSONObject throws when the reply has no result object, which also sends
				// control to the catch and uses up a try.
				result = obj.getJSONObject(RESULT);
				goodResult = true;
			} catch (Exception e) {
				// Failures are only logged. Because result is set only just before goodResult
				// becomes true, it stays null when all tries fail.
				goodResult = false;
				e.printStackTrace();
				System.err.println("Retries left: " + retries);
			}
		}
		return result;
	}

}
