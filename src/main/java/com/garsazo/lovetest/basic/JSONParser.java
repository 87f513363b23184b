/*
 * Turns server JSON responses into app objects and saved values. The login methods read the "data"
 * object of a response and save its fields through SaveManager; saveProfile also adds the heart
 * and coin counts to the static Utility totals. The fetch methods call a ServerInterface, and
 * getLoveTestById passes the response, or a JSON object the caller supplies, to
 * createTestFromJSONObject. A test object carries top-level id, price, scoreType and categories
 * fields, plus a "data" string that holds nested JSON with the infos, questions, results and
 * scoring. JSON and network errors are caught and printed, and the methods that return a value
 * then give null.
 */
package com.garsazo.lovetest.basic;

import android.content.Context;

import com.garsazo.lovetest.test.Test;
import com.garsazo.lovetest.test.TestDetails;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * LOGIN_ID and TEST_ID are the same "id" key. They are read from different objects: the login
	 * "data" object and the top-level test object.
	 */
	public static final String LOGIN_TOKEN = "token";
	public static final String LOGIN_ID = "id";
	public static final String SCORE_TYPE = "scoreType";
	public static final String CATEGORIES = "categories";
	public static final String TEST_ID = "id";
	public static final String TEST_PRICE = "price";
	public static final String TEST_INFO = "infos";
	public static final String TEST_INTRO = "intro";
	public static final String NAME = "name";
	/**
	 * Matched with contains, so any scoreType text that includes "sum" turns on point scoring.
	 */
	private static final String SCORE_TYPE_SUM = "sum";
	private static final String QUESTIONS_ARRAY = "questions";
	private static final String RESULTS_ARRAY = "results";
	private static final String SCORE = "scoring";
	private static final String QUESTION_TEXT = "text";
	private static final String ANSWER1 = "answer1";
	private static final String ANSWER2 = "answer2";
	private static final String ANSWER3 = "answer3";
	private static final String ANSWER1P = "answer1p";
	private static final String ANSWER2P = "answer2p";
	private static final String ANSWER3P = "answer3p";
	private static final String POINT = "point";
	private static final String RESULT = "result";
	private static final String ADVICE = "advice";

	private ServerInterface server = new ServerInterface();

	/**
	 * Expects {"data":{"id":...,"token":...}}. If either key is missing, a JSONException is
	 * printed and nothing is saved.
	 */
	public void saveToken(JSONObject loginToken, Context context) {

		try {
			JSONObject data = loginToken.getJSONObject("data");
			String id = data.getString(LOGIN_ID);
			String token = data.getString(LOGIN_TOKEN);
			SaveManager.saveCredentials(id, token, context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every field is read before Utility is changed, so a missing key leaves the totals untouched.
	 * The counts are added, not assigned: with Utility.coinsNumber at 10 and "coin" at 5, the
	 * value saved is 15. Passing the same response twice adds it twice.
	 */
	public void saveProfile(JSONObject loginObject, Context context) {

		try {
			JSONObject data = loginObject.getJSONObject("data");
			String id = data.getString(LOGIN_ID);
			String token = data.getString(LOGIN_TOKEN);
			String userName = data.getString("name");
			int hearts = data.getInt("heart");
			int coins = data.getInt("coin");

			Utility.heartsNumber += hearts;
			Utility.coinsNumber += coins;
			
			SaveManager.saveCredentials(id, token, context);
			SaveManager.saveUserName(userName, context);
			SaveManager.saveCoinsAmount(Utility.coinsNumber, context);
			SaveManager.saveHeartsAmount(Utility.heartsNumber, context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if the fetch fails. The array is allocated before copying, so a failure partway
	 * through returns it with its later slots still null.
	 */
	public JSONObject[] getJSONAvailableTestFiles(String id,
			String token) {

		JSONObject[] newTests = null;

		try {
			JSONArray tests = server.getUserAvailableTest(id, token);
			newTests = new JSONObject[tests.length()];
			for (int j = 0; j < tests.length(); j++) {
				newTests[j] = tests.getJSONObject(j);
			}
		} catch (MalformedURLException e) {
			System.err.println("Please check the service URL." + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println("Could not execute the POST call for some reason."
					+ e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			System.err.println("Could not parse the json string."
					+ e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			System.err.println("There was a serverside error."
							+ e.getMessage());
			e.printStackTrace();
		}

		return newTests;
	}
	
	/**
	 * Passes a null JSON object, so the test is always fetched from the server.
	 */
	public Test getLoveTestById(String testId, String id, String token) {
		return getLoveTestById(testId, id, token, null);
	}
	
	/**
	 * With a supplied json, it is parsed directly: id and token go unused and there is no
	 * "success" check. Without one, the server response is parsed only when its "success" flag is
	 * true; otherwise null is returned.
	 */
	public Test getLoveTestById(String testId, String id, String token, JSONObject json) {

		Test newTest = null;
		JSONObject json_obj = null;

		try {
			if(json == null){
			json_obj = server.getTestById(id, token,
					testId);
		if (json_obj.getBoolean("success")) {
			newTest = createTestFromJSONObject(json_obj);
			}
			}
			else {
				newTest = createTestFromJSONObject(json);
			}
		} catch (MalformedURLException e) {
			System.err.println("Please check the service URL." + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println("Could not execute the POST call for some reason."
					+ e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			System.err.println("Could not parse the json string."
					+ e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			System.err.println("There was a serverside error."
							+ e.getMessage());
			e.printStackTrace();
		}

		return newTest;
	}

	/**
	 * "data" is read as text and parsed a second time. If it does not start with "{" (for example
	 * an empty string), null is returned before any other field is read.
	 */
	public Test createTestFromJSONObject(JSONObject json)
			throws UnsupportedEncodingException {
		Test newTest = null;

		try {

				String data = json.getString("data");
				
				if (!data.startsWith("{"))
					return null;

				String testId = json.getString(TEST_ID);
				int price = json.getInt(TEST_PRICE);
				String scoreType = json.getString(SCORE_TYPE);
				String category = json.getString(CATEGORIES);

				JSONObject datajson = new JSONObject(data);
				JSONObject infos = datajson.getJSONObject(TEST_INFO);
				String intro = infos.getString(TEST_INTRO);
				String name = new String(infos.getString(NAME));

				JSONArray questionArray = datajson
						.getJSONArray(QUESTIONS_ARRAY);
				JSONArray resultsArray = datajson.getJSONArray(RESULTS_ARRAY);

				int questionsNumber = questionArray.length();
				int resultsNumber = resultsArray.length();

				String[] questions = new String[questionsNumber];
				// Each question has exactly three answers. points and score stay all zeros unless
				// sum scoring is chosen below.
				String[][] answers = new String[questionsNumber][3];
				int[][] points = new int[questionsNumber][3];
				String[] results = new String[resultsNumber];
				String[] advices = new String[resultsNumber];
				int[] score = new int[resultsNumber];

				for (int i = 0; i < questionsNumber; i++) {

					JSONObject question = questionArray.getJSONObject(i);
					questions[i] = new String(question.getString(QUESTION_TEXT));

					answers[i][0] = new String(question.getString(ANSWER1));
					answers[i][1] = new String(question.getString(ANSWER2));
					answers[i][2] = new String(question.getString(ANSWER3));
				}
				for (int i = 0; i < resultsNumber; i++) {

					JSONObject result = resultsArray.getJSONObject(i);
					results[i] = new String(result.getString(RESULT));
					advices[i] = new String(result.getString(ADVICE));
				}

				// 1 means sum scoring and 0 means none. This value is passed on to Test unchanged.
				int _scoreType = 0;

				if (scoreType.contains(SCORE_TYPE_SUM))
					_scoreType = 1;

				// scoring.questions[i] gives the points for question i's answers; for example
				// {answer1p:2, answer2p:0, answer3p:1} makes points[i] = {2,0,1}.
				// scoring.results[i].point is the score for result i. scoring.results must have at
				// least as many entries as the top-level results array, or the resulting
				// JSONException makes the method return null.
				if (_scoreType == 1) {

					JSONObject scorring = datajson.getJSONObject(SCORE);
					questionArray = scorring.getJSONArray(QUESTIONS_ARRAY);
					resultsArray = scorring.getJSONArray(RESULTS_ARRAY);

					for (int i = 0; i < questionArray.length(); i++) {

						JSONObject question = questionArray.getJSONObject(i);
						points[i][0] = question.getInt(ANSWER1P);
						points[i][1] = question.getInt(ANSWER2P);
						points[i][2] = question.getInt(ANSWER3P);
					}
					for (int i = 0; i < resultsNumber; i++) {

						JSONObject result = resultsArray.getJSONObject(i);
						score[i] = result.getInt(POINT);
					}
				}

				newTest = new Test(testId, name, intro, questions, answers,
						points, results, score, advices, _scoreType, price,
						category);
			} catch (JSONException e) {
			e.printStackTrace();
		}

		return newTest;
	}
	
	/**
	 * Reads only the listing fields and the infos text; questions and results are skipped. owned
	 * comes from the caller, not from the JSON.
	 */
	public TestDetails createTestDetailsFromJSON(JSONObject json, int owned)
			throws UnsupportedEncodingException {
		TestDetails newTest = null;

		try {

			Date startDate = null;
			Date endDate = null;

				String data = json.getString("data");

				if (!data.startsWith("{"))
					return null;

				String testId = json.getString(TEST_ID);
				int price = json.getInt(TEST_PRICE);
				String category = json.getString(CATEGORIES);
				SimpleDateFormat mdyFormat = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ssXXX");
				mdyFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				try{
					String date = json.getString("freePeriodStart");
					// "yyyy-MM-ddTHH:mm:ss+hh:mm" is read with its offset. Text without an offset
					// does not parse; that exception is caught below, and both dates stay null.
					startDate = mdyFormat.parse(date);
					date = json.getString("freePeriodEnd");
					endDate = mdyFormat.parse(date);
				}
				catch(Exception e){
					e.printStackTrace();
				}

				// The free-period dates are optional: the date block above catches its own errors,
				// so a missing or unparsable date still yields a TestDetails, with both dates
				// null.
				JSONObject datajson = new JSONObject(data);
				JSONObject infos = datajson.getJSONObject(TEST_INFO);
				String intro = new String(infos.getString(TEST_INTRO));
				String title = new String(infos.getString(NAME));

				newTest = new TestDetails(testId, title, intro, category,
						price, owned);
				newTest.setStartDate(startDate);
				newTest.setEndDate(endDate);
			} catch (JSONException e) {
			e.printStackTrace();
		}

		return newTest;
	}
	
	public Test[] getWeeklyTests() {
		return null;
	}

}
