package com.garsazo.lovetest.test;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.garsazo.lovetest.basic.DataBaseManager;
import com.garsazo.lovetest.basic.JSONParser;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.ServerInterface;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.fragments.TestMenuFragment;
import com.garsazo.lovetest.fragments.WeeklyTestsFragment;
import com.garsazo.lovetest.online.IntroActivity;
import com.garsazo.lovetest.online.Profile;
import com.garsazo.lovetest.online.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance holding the test lists, categories and free test state. Many methods
 * start background threads that replace or change these public fields.
 */
public class TestsManager {

	private static TestsManager testManager = null;
	public List<TestDetails> testDetailsDB;
	public List<TestDetails> testDetailsServer;
	public List<Category> categories;
	public int[][] categoryDistribution;
	public String freeTestId = "";
	public String freeTestName = "";
	public Date startFreeDate, endFreeDate;
	public String[] freeTestIds;
	private JSONParser parser;
	private DataBaseManager database;

	private TestsManager(Context ctx) {
		this.init(ctx);
	}

	private TestsManager(boolean reload, Context ctx) {
		this.init(ctx);
		if (reload)
			this.reload(ctx);
	}

	/**
	 * The first call builds the instance and runs reload. Later calls return the cached instance
	 * and ignore ctx.
	 */
	public static TestsManager getInstance(Context ctx) {
		if (testManager == null) {
			testManager = new TestsManager(true, ctx);
		}
		return testManager;
	}

	/**
	 * Always replaces the instance without reload, so categories stay empty and
	 * categoryDistribution stays null until initOfflineSettings or a sync runs.
	 */
	public static TestsManager getFirstInstance(Context ctx) {
		testManager = new TestsManager(ctx);
		return testManager;
	}

	public void initOfflineSettings(Context ctx) {
		Category newCateg = new Category(ctx.getResources().getString(
				R.string.theme_one), "lovetestthemeone", "");
		categories.add(newCateg);
		newCateg = new Category(ctx.getResources().getString(
				R.string.theme_two), "lovetestthemetwo", "");
		categories.add(newCateg);
		newCateg = new Category(ctx.getResources().getString(
				R.string.theme_three), "lovetestthemethree", "");
		categories.add(newCateg);
		this.generateCategoryDistribution();
	}

	public void init(Context ctx) {
		testDetailsDB = new ArrayList<TestDetails>();
		testDetailsServer = new ArrayList<TestDetails>();
		categories = new ArrayList<Category>();
		parser = new JSONParser();
		this.loadTestsFromDb(ctx);
	}

	public void reload(Context ctx) {
		Utility.heartsNumber = SaveManager.loadHeartsAmount(ctx);
		Utility.coinsNumber = SaveManager.loadCoinsAmount(ctx);
		Utility.activateAds = SaveManager.hasAds(ctx);
		// When offline or without a saved login, only the three built-in categories are set up.
		// Ads are initialised only when connected.
		if (!Utility.isConnected(ctx)) {
			this.initOfflineSettings(ctx);
		} else {
			if (SaveManager.loadLoginId(ctx).equals("")
					|| SaveManager.loadLoginToken(ctx).equals("")) {
				this.initOfflineSettings(ctx);
			} else {
				// The three downloads run on separate threads, so the order in which they finish
				// is not fixed.
				this.downloadTestDetailsList(ctx);  
				this.downloadTestCategories(ctx);
				String currentTimezone = TimeZone.getDefault().getID();
				this.downloadDailyFreeTest(currentTimezone, ctx);
			}
			Utility.initAds();
		}

	}

	// method used for loading and saving tests on disk ***********************//
	/**
	 * Loads the JSON from the <code>filename</code> app file.
	 * 
	 * @param appContext
	 *            source "Context" for the application; use:
	 *            <code>this.getApplicationContext()</code>.
	 * @param filename
	 *            registered name of the app file to laod.
	 * @return The file contents as a <code>JSONObject</code>. Returns
	 *         <code>null</code> if the file does not exist, cannot be loaded or
	 *         does not contain <code>JSONObject</code> data.
	 */
	public static JSONObject loadAppJSONFile(Context appContext, String filename) {
		// Any open, read or parse failure yields null, so callers cannot tell a missing file from
		// a malformed one.
		JSONObject jsonDataResult = null;
		try {
			FileInputStream fis = appContext.openFileInput(filename);
			jsonDataResult = new JSONObject(readAll(fis));
			fis.close();
		} catch (JSONException jsonEx) {
			jsonDataResult = null;
		} catch (FileNotFoundException fnfEx) {
			jsonDataResult = null;
		} catch (IOException ex) {
			jsonDataResult = null;
		}
		return jsonDataResult;
	} // end of loadAppJSONFile()

	/**
	 * Saves the passed <code>jsonDataString</code> into the
	 * <code>filename</code> app file. This will overwrite any prior file saved
	 * with the same name!
	 * <p>
	 * <i>NOTE:</i> The <code>jsonDataString</code> to save must be valid JSON
	 * data.
	 * 
	 * @param appContext
	 *            source "Context" for the application; use:
	 *            <code>this.getApplicationContext()</code>.
	 * @param filename
	 *            registered name of the app file to save. Subsequent calls to
	 *            <code>loadAppJSONFile</code> should use this same name.
	 * @param jsonDataString
	 *            JSON text to save to disk.
	 */
	public static boolean saveAppJSONFile(Context appContext, String filename,
			String jsonDataString) {
		boolean result = false;
		try {
			// try to open file handle...
			FileOutputStream fos = appContext.openFileOutput(filename,
					Context.MODE_PRIVATE);
			// if that does not throw, write the binary...
			fos.write(jsonDataString.getBytes("UTF-8"));
			// if that does not throw, close
			fos.close();
			// if that does not throw... all is OK
			result = true;
		} catch (IOException ioEx) {
			Log.e("JSON", "EXCEPTION in saveAppJSONFile(" + filename + "): "
					+ ioEx, ioEx);
		}
		return result;
	} // end of saveAppJSONFile()

	/**
	 * Saves the passed <code>jsonDataObject</code> into the
	 * <code>filename</code> app file. This will overwrite any prior file saved
	 * with the same name!
	 * 
	 * @param appContext
	 *            source "Context" for the application; use:
	 *            <code>this.getApplicationContext()</code>.
	 * @param filename
	 *            registered name of the app file to save. Subsequent calls to
	 *            <code>loadAppJSONFile</code> should use this same name.
	 * @param jsonDataObject
	 *            JSON object to save to disk.
	 */
	public static boolean saveAppJSONFile(Context appContext, String filename,
			JSONObject jsonDataObject) {
		// jsonDataObject must not be null.
		return (saveAppJSONFile(appContext, filename, jsonDataObject.toString()));
	} // end of saveAppJSONFile()

	/**
	 * Reads all data from <code>is</code> and returns it as a
	 * <code>String</code>.
	 * 
	 * @param is
	 *            <code>InputStream</code> to read from. Must not be null.
	 * @return <code>String</code> of all data read from <code>is</code>. Will
	 *         not return null.
	 */
	public static String readAll(InputStream is) throws IOException {
		if (is == null) {
			throw new IllegalArgumentException(
					".readAll() was passed a null stream!");
		} // end of if
		StringBuilder out = new StringBuilder();
		int rc;
		// read() returns -1 at the end of the stream, which stops the loop. The bytes are read as
		// UTF-8, as saveAppJSONFile writes them.
		Reader reader = new InputStreamReader(is, "UTF-8");
		while (0 <= (rc = reader.read())) {
			out.append((char) rc);
		} // end of while more to read
		return out.toString();
	}// end of readAll()

	// end of methods used for loading and saving tests on disk ***************//

	/**
	 * Loads a test.
	 * 
	 * @param ctx
	 * @param position
	 *            the Position of the test in the array
	 * @return returns the loaded test
	 */
	public Test loadTest(Context ctx, int position) {
		String testId = testDetailsDB.get(position).getTestID();
		return this.loadTest(ctx, testId, position);
	}

	/**
	 * Loads a test.
	 * 
	 * @param ctx
	 * @param testId
	 *            the id of the test
	 * @param position
	 *            the Position of the test in the array
	 * @return returns the loaded test
	 */
	public Test loadTest(Context ctx, String testId, int position) {
		JSONObject jsonTest = TestsManager.loadAppJSONFile(ctx, testId);
		String loginId = SaveManager.loadLoginId(ctx);
		String loginToken = SaveManager.loadLoginToken(ctx);
		Test test = null;
		// Positions 0 to 3 always hold the offline tests that loadTestsFromDb prepends. They are
		// built from resources, and the file contents and login values are not used for them.
		if (position >= 0 && position < 4) {
			test = TestsManager.testManager.createOfflineTest(ctx, position);
		} else {
			test = parser.getLoveTestById(testId, loginId, loginToken, jsonTest);
		}

		return test;
	}

	/**
	 * Downloads all the tests.
	 * 
	 * @param ctx
	 */
	public void downloadAllAvailableTests(final Context ctx) {
		if (Utility.isConnected(ctx)) {
			new Thread(new Runnable() {
				public void run() {
					String loginId = SaveManager.loadLoginId(ctx);
					String loginToken = SaveManager.loadLoginToken(ctx);
					JSONObject[] tests = parser.getJSONAvailableTestFiles(
							loginId, loginToken);
					if (tests != null) {
						String[] testIds = new String[tests.length];
						for (int i = 0; i < tests.length; i++) {
							try {
								// If a test has no id, its entry stays null, and null entries
								// never match a test id during the sync.
								testIds[i] = tests[i].getString("id");
								TestsManager.saveAppJSONFile(ctx, testIds[i],
										tests[i]);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						synchronizeDBWithServer(ctx, testIds);

						// The flag is set only after the sync, so when no tests come back it stays
						// false and the first-run path is taken again next time.
						SaveManager.saveAllDownloaded(true, ctx);
					}
				}
			}).start();
		}
	}

	/**
	 * Downloads a test.
	 * 
	 * @param testID
	 *            the test's id
	 * @param ctx
	 */
	public void downloadTest(final String testID, final Context ctx) {
		if (Utility.isConnected(ctx)) {
			new Thread(new Runnable() {
				public void run() {
					String loginId = SaveManager.loadLoginId(ctx);
					String loginToken = SaveManager.loadLoginToken(ctx);
					JSONObject jsonResult = null;
					ServerInterface server = new ServerInterface();
					try {
						jsonResult = server.getTestById(loginId, loginToken,
								testID);
						// A null response ends in the generic catch below. The file is named by
						// the id in the response, not by testID.
						if (jsonResult.getString("success").equals("true")) {
							String id = jsonResult.getString("id");
							TestsManager.saveAppJSONFile(ctx, id, jsonResult);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Method for buying any pack
	 * 
	 * @param position
	 *            refers to the ID in testManager
	 * @param ctx
	 */
	public void purchaseTest(int position, Context ctx) {
		this.purchaseTest(position, ctx, null);
	}

	/**
	 * Method for buying any pack
	 * 
	 * @param position
	 * @param ctx
	 * @param freeTestId
	 *            if it`s a weekly test it refers to the server`s id else its id
	 *            is null and it`s a normal test.
	 */
	public void purchaseTest(final int position, final Context ctx,
			final String freeTestId) {
		// handle purchasing offline tests
		if (position >= 0 && position < 4) {
			// An offline purchase is recorded in memory and saved, as the hearts count is. After a
			// restart, createOfflineTestDetails rebuilds ownership from the saved purchase or result.
			this.updateOwnedInArray(testDetailsDB.get(position).getTestID());
			SaveManager.saveOfflineTestOwned(ctx, testDetailsDB.get(position).getTestID());
			Utility.heartsNumber -= testDetailsDB.get(position).getPrice();
			SaveManager.saveHeartsAmount(Utility.heartsNumber, ctx);
			IntroActivity.handler.sendEmptyMessage(1);
		} else {
			// check for connection
			if (Utility.isConnected(ctx)) {
				new Thread(new Runnable() {
					public void run() {
						String loginId = SaveManager.loadLoginId(ctx);
						String loginToken = SaveManager.loadLoginToken(ctx);
						JSONObject jsonResult = null;
						ServerInterface server = new ServerInterface();
						String testId = "";
						// freeTestId here is the parameter, which hides the field of the same
						// name.
						if (position == -1) // position -1 if it's free test
												// because it's not in the array
							testId = freeTestId;
						else
							testId = testDetailsDB.get(position).getTestID();
						try {
							jsonResult = server.purchaseTest(testId, loginId,
									loginToken);
							if (jsonResult.getString("success").equals("true")) {
								// download the test
								jsonResult = server.getTestById(loginId,
										loginToken, testId);
								// check if everything wen't well
								if (jsonResult.getString("success").equals(
										"true")) {
									// save test
									TestsManager.saveAppJSONFile(ctx, testId,
											jsonResult);
									// update owned in array
									updateOwnedInArray(testId);

									// Hearts are taken only for a normal test in the array, and
									// only after the server has confirmed the purchase and sent
									// the test. Free (-1) and weekly purchases take no hearts
									// here.
									if (position != -1 && freeTestId == null) {
										Utility.heartsNumber -= testDetailsDB
												.get(position).getPrice();
										SaveManager.saveHeartsAmount(
												Utility.heartsNumber, ctx);
									}
									TestsManager.this.database = DataBaseManager
											.getInstance(ctx);
									// add it also to database
									try {
										database.open();
										database.updateOwnedColumn(testId, 1);
										database.close();
									} catch (SQLException e) {
										e.printStackTrace();
									}
									// update gui
									if (position == -1) { // free test not in the
															// array
										// update market card
										TestMenuFragment.handler
												.sendEmptyMessage(0);
									} else {
										// if we need to update weekly test
										// fragment
										if (freeTestId != null) {
											WeeklyTestsFragment.handler
													.sendEmptyMessage(position);
										} else {
											// else update main activity
											IntroActivity.handler
													.sendEmptyMessage(1);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Downloads test details from server.
	 * 
	 * @param ctx
	 */
	public void downloadTestDetailsList(final Context ctx) {
		if (Utility.isConnected(ctx)) {
			new Thread(new Runnable() {
				public void run() {
					String loginId = SaveManager.loadLoginId(ctx);
					String loginToken = SaveManager.loadLoginToken(ctx);
					JSONArray jsonResult = null;
					ServerInterface server = new ServerInterface();
					// Readers on other threads may see this new list empty until the loop below
					// has filled it.
					testDetailsServer = new ArrayList<TestDetails>();
					try {
						jsonResult = server.getDetailedTestList(loginId,
								loginToken);
						if (jsonResult != null) {
							for (int i = 0; i < jsonResult.length(); i++) {
								JSONObject jsonTestDetails = jsonResult
										.getJSONObject(i);
								TestDetails details = parser
										.createTestDetailsFromJSON(
												jsonTestDetails, 0);
								// The null check covers destroy() clearing the field from another
								// thread.
								if (testDetailsServer != null
										&& details != null) {
									testDetailsServer.add(details);
								}
							}

							// On the first run, results are applied to the server list and then
							// every available test is downloaded, which ends in a sync with the
							// downloaded ids and sets the all-downloaded flag. Later runs only
							// fetch the owned ids and sync with them.
							if (!SaveManager.loadAllDownloaded(ctx)) {
								jsonResult = server.getUserTestResults(loginId,
										loginToken);
								int result;
								String testId;

								if (jsonResult != null) {
									for (int i = 0; i < jsonResult.length(); i++) {
										JSONObject jsonTestResult = jsonResult
												.getJSONObject(i);
										result = jsonTestResult.getInt("result");
										testId = jsonTestResult
												.getString("testId");
										for (int j = 0; j < testDetailsServer
												.size(); j++) {
											if (testDetailsServer.get(j)
													.getTestID().equals(testId)) {
												testDetailsServer.get(j)
														.setResult(result);
												break;
											}
										}
									}
								}
								// downloads all the tests, the first time
								downloadAllAvailableTests(ctx);
							} else {
								// This network call runs on this worker thread. A null result
								// makes the sync skip ownership changes.
								String ownedIDs[] = downloadOwnedTestsIds(ctx);
								synchronizeDBWithServer(ctx, ownedIDs);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Downloads User Test Results from server.
	 * 
	 * @param ctx
	 */
	public void downloadUserTestResults(final Context ctx) {
		if (Utility.isConnected(ctx)) {
			new Thread(new Runnable() {
				public void run() {
					String loginId = SaveManager.loadLoginId(ctx);
					String loginToken = SaveManager.loadLoginToken(ctx);
					JSONArray jsonResult = null;
					ServerInterface server = new ServerInterface();
					database = DataBaseManager.getInstance(ctx);
					try {
						jsonResult = server.getUserTestResults(loginId,
								loginToken);
						if (jsonResult != null) {
							database.open();
							for (int i = 0; i < jsonResult.length(); i++) {
								JSONObject jsonTestResult = jsonResult
										.getJSONObject(i);
								int result = jsonTestResult.getInt("result");
								String testId = jsonTestResult
										.getString("testId");
								database.updateResultColumn(testId, result);
							}
							database.close();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Downloads Test Categories from Server.
	 * 
	 * @param ctx
	 */
	public void downloadTestCategories(final Context ctx) {
		if (Utility.isConnected(ctx)) {
			new Thread(new Runnable() {
				public void run() {
					String loginId = SaveManager.loadLoginId(ctx);
					String loginToken = SaveManager.loadLoginToken(ctx);
					JSONArray jsonResult = null;
					ServerInterface server = new ServerInterface();
					try {
						jsonResult = server.getCategories(loginId, loginToken);
						if (jsonResult != null) {
							String label[] = new String[jsonResult.length()];
							for (int i = 0; i < jsonResult.length(); i++) {
								JSONObject testCategories = jsonResult
										.getJSONObject(i);
								label[i] = testCategories.getString("label");
								String labelId = testCategories
										.getString("labelId");
								String url = testCategories.getString("bgUrl");
								Category newCateg = new Category(label[i],
										labelId, url);
								// Each call appends and nothing clears the list first, so repeated
								// calls add the categories again.
								categories.add(newCateg);
							}
							generateCategoryDistribution();

							// save all the downloaded categories
							if (label != null && label.length > 0) {
								SaveManager.saveCategories(label, ctx);
							} else {
								categoryDistribution = new int[0][0];
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Downloads the IDs of the owned tests from Server.
	 * 
	 * @param ctx
	 */
	public String[] downloadOwnedTestsIds(final Context ctx) {
		String loginId = SaveManager.loadLoginId(ctx);
		String loginToken = SaveManager.loadLoginToken(ctx);
		JSONArray jsonResult = null;
		String[] ids = null;
		ServerInterface server = new ServerInterface();
		try {
			jsonResult = server.getMyTestIds(loginId, loginToken);
			if (jsonResult != null) {
				ids = new String[jsonResult.length()];
				for (int i = 0; i < jsonResult.length(); i++) {
					ids[i] = jsonResult.getString(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ids;
	}

	/**
	 * Downloads the free test from server.
	 * 
	 * @param timeZone
	 * @param ctx
	 */
	public void downloadDailyFreeTest(final String timeZone, final Context ctx) {
		if (Utility.isConnected(ctx)) {
			new Thread(new Runnable() {
				public void run() {
					String loginId = SaveManager.loadLoginId(ctx);
					String loginToken = SaveManager.loadLoginToken(ctx);
					JSONObject jsonResult = null;
					ServerInterface server = new ServerInterface();
					try {
						jsonResult = server.getDailyFreeTest(timeZone,
								loginId, loginToken);
						if (jsonResult.getString("success").equals("true")) {
							JSONObject freeTe = jsonResult.getJSONObject("data");
							JSONObject infos = freeTe.getJSONObject("infos");
							JSONObject freeTestInfos = freeTe
									.getJSONObject("testDetails");
							// The test's own "data" is JSON text held in a string, so it is parsed
							// a second time.
							String data = freeTestInfos.getString("data");
							JSONObject dataJson = new JSONObject(data);
							// freeTestName is set before the dates are parsed and freeTestId
							// after, so a date failure still updates both.
							freeTestName = dataJson.getJSONObject("infos").getString("name"); 
							String startStr = infos.getString("startDate");
							String endStr = infos.getString("endDate");
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyy-MM-dd'T'HH:mm:ss");
							try {
								// Only the local date and time (the first 19 characters) are
								// read, in the device's default time zone, so the offset, '+' or
								// '-', is not applied.
								startStr = startStr.substring(0, 19);
								startFreeDate = dateFormat.parse(startStr);
								endStr = endStr.substring(0, 19);
								endFreeDate = dateFormat.parse(endStr);
							} catch (Exception e) {
								e.printStackTrace();
							}
							JSONObject detailsFreeTest = freeTe
									.getJSONObject("testDetails");
							String testId = detailsFreeTest.getString("id");
							freeTestId = testId;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Updates the "owned" field in the testDetailsList
	 * 
	 * @param testID
	 *            The id of the test that should be updated
	 */
	private void updateOwnedInArray(String testID) {
		for (int i = 0; i < testDetailsDB.size(); i++) {
			if (testDetailsDB.get(i).getTestID().equals(testID)) {
				testDetailsDB.get(i).setOwned(1);
				break;
			}
		}
	}

	/**
	 * -1 means not found, the same value purchaseTest reads as the free test outside the array.
	 */
	public int determinePositionInArray(String testID) {
		for (int i = 0; i < testDetailsDB.size(); i++) {
			if (testDetailsDB.get(i).getTestID().equals(testID))
				return i;
		}
		return -1;
	}

	/**
	 * Returns the label of the category with the given id.
	 * 
	 * @param categId
	 *            the id of the category
	 * @return the category label, or an empty string if it isn't found
	 */
	public String getCategoryString(String categId) {
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).getId().equals(categId))
				return categories.get(i).getLabel();
		}
		return "";
	}

	/**
	 * Fills categoryDistribution with the positions of the tests of every
	 * category
	 */
	private synchronized void generateCategoryDistribution() {
		// one row for every category
		if (categories != null) {
			// Row j lists, in list order, the positions in testDetailsDB whose category equals the
			// id of categories[j]; the offline tests at 0 to 3 are included. Example: categories
			// [A, B] and test categories [x, A, B, A] give rows {1, 3} and {2}. Tests whose
			// category matches no id appear in no row. Rerun this after either list changes. The
			// sync and the categories download each rerun it, one at a time, and the rows are
			// filled before the field shows them.
			int[][] distribution = new int[categories.size()][];
			for (int j = 0; j < distribution.length; j++) {
				List<Integer> array = new ArrayList<Integer>();
				// search the array for every category
				for (int i = 0; i < testDetailsDB.size(); i++) {
					if (testDetailsDB.get(i).getCategory()
							.equals(categories.get(j).getId()))
						array.add(i);
				}
				distribution[j] = new int[array.size()];
				for (int k = 0; k < array.size(); k++) {
					distribution[j][k] = array.get(k);
				}
			}
			categoryDistribution = distribution;
		}
	}

	/**
	 * Determines the first test that isn't owned
	 * 
	 * @return the first position in the array that is free or -1 if there
	 *         isn't any position free
	 */
	public int determineNewTest() {
		// The offline tests at positions 0 to 3 are checked first.
		for (int i = 0; i < testDetailsDB.size(); i++) {
			if (testDetailsDB.get(i).getOwned() == 0) {
				return i;
			}
		}
		// means that there isn't any position free
		return -1;
	}

	//** events further
	
	/**
	 * Saves a event generated thru interaction with the user with an amount.
	 * 
	 * @param ctx
	 *            The application context
	 * @param key
	 *            The key included in the event hash
	 * @param event
	 *            The event that will be saved
	 * @param amount
	 *            The amount included in the event hash
	 */
	public void saveEventWithAmount(final Context ctx, final String key, final String event,final int amount) {
		if (Utility.isConnected(ctx)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						String loginId = SaveManager.loadLoginId(ctx);
						String loginToken = SaveManager.loadLoginToken(ctx);
						ServerInterface server = new ServerInterface();
						String hourString = "";
						JSONObject response = server.serverHour(loginId, loginToken);
						if (response != null) {
							hourString = response.getString("data");
						}else {
							Calendar now = Calendar.getInstance(TimeZone
									.getTimeZone("UTC"));
							// Pads each field to two digits, e.g. 9:05:03 becomes "09:05:03". The
							// server's hour string is preferred; this local UTC time is used only
							// when that request returns null.
							hourString = (now.get(Calendar.HOUR_OF_DAY) / 10 > 0 ? "" + now
									.get(Calendar.HOUR_OF_DAY) : "0" + now
									.get(Calendar.HOUR_OF_DAY))
									+ ":"
									+ (now.get(Calendar.MINUTE) / 10 > 0 ? ""
											+ now.get(Calendar.MINUTE)
											: "0" + now.get(Calendar.MINUTE))
									+ ":"
									+ (now.get(Calendar.SECOND) / 10 > 0 ? ""
											+ now.get(Calendar.SECOND)
											: "0" + now.get(Calendar.SECOND));
						}
						// The hashed text is loginId:event:key:hour:amount, e.g.
						// "u1:open:k:09:05:03:2". Changing the order or separators changes the
						// hash.
						String hash = "" + loginId + ":" + event + ":" + key
								+ ":" + hourString + ":" + amount ;
						String newHash = Utility.createHash(hash);
						server.saveEvent(event, newHash, loginId,
								loginToken);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Saves a event generated thru interaction with the user
	 * 
	 * @param ctx
	 *            The application context
	 * @param key
	 *            The key included in the event hash
	 * @param event
	 *            The event that will be saved
	 */
	public void saveEvent(final Context ctx, final String key , final String event) {
		if (Utility.isConnected(ctx)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						String loginId = SaveManager.loadLoginId(ctx);
						String loginToken = SaveManager.loadLoginToken(ctx);
						ServerInterface server = new ServerInterface();
						String hourString = "";
						JSONObject response = server.serverHour(loginId,
								loginToken);
						if (response != null) {
							hourString = response.getString("data");
						} else {
							// GMT and UTC give the same hour, minute and second here.
							Calendar now = Calendar.getInstance(TimeZone
									.getTimeZone("GMT"));
							hourString = (now.get(Calendar.HOUR_OF_DAY) / 10 > 0 ? ""
									+ now.get(Calendar.HOUR_OF_DAY)
									: "0" + now.get(Calendar.HOUR_OF_DAY))
									+ ":"
									+ (now.get(Calendar.MINUTE) / 10 > 0 ? ""
											+ now.get(Calendar.MINUTE)
											: "0" + now.get(Calendar.MINUTE))
									+ ":"
									+ (now.get(Calendar.SECOND) / 10 > 0 ? ""
											+ now.get(Calendar.SECOND)
											: "0" + now.get(Calendar.SECOND));
						}
						// Same layout as saveEventWithAmount without the amount field, e.g.
						// "u1:open:k:09:05:03".
						String hash = "" + loginId + ":" + event + ":"
								+ key + ":" + hourString;
						String newHash = Utility.createHash(hash);
						server.saveEvent(event, newHash, loginId,
								loginToken);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	//** end work with events //

	/**
	 * Saves the test results to server and locally.
	 * 
	 * @param ctx
	 *            The application context
	 * @param testID
	 *            The the id of the test to update
	 * @param testResult
	 *            The selected test result
	 */
	public void saveTestResult(final Context ctx, final String testID,
			final int testResult) {
		final String loginID = SaveManager.loadLoginId(ctx);
		final String loginToken = SaveManager.loadLoginToken(ctx);
		// Results of the four offline tests are kept through SaveManager only, never in the
		// database or on the server.
		if (testID.equals("offlinetest1") || testID.equals("offlinetest2")
				|| testID.equals("offlinetest3")
				|| testID.equals("offlinetest4")) {
			SaveManager.saveOfflineTestResult(ctx, testID, testResult);
			for (int i = 0; i < testDetailsDB.size(); i++) {
				if (testDetailsDB.get(i).getTestID().equals(testID)) {
					testDetailsDB.get(i).setResult(testResult);
					break;
				}
			}
			return;
		}
		try {
			for (int i = 0; i < testDetailsDB.size(); i++) {
				if (testDetailsDB.get(i).getTestID().equals(testID)) {
					testDetailsDB.get(i).setResult(testResult);
					break;
				}
			}
			database = DataBaseManager.getInstance(ctx);
			try {
				database.open();
				database.updateResultColumn(testID, testResult);
				database.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is sent to the server even when the database update failed.
		if (Utility.isConnected(ctx)) {
			new Thread(new Runnable() {
				public void run() {
					ServerInterface server = new ServerInterface();
					try {
						server.saveTestResult(testID, testResult, loginID,
								loginToken);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Saves the user profile to the server
	 * 
	 * @param ctx
	 *            The application context
	 * @param userProfile
	 *            The user profile that will be saved
	 */
	public void saveProfile(final Context ctx, final Profile userProfile) {
		if (Utility.isConnected(ctx)) {
			new Thread(new Runnable() {
				public void run() {
					String loginID = SaveManager.loadLoginId(ctx);
					String loginToken = SaveManager.loadLoginToken(ctx);
					ServerInterface server = new ServerInterface();
					try {
						server.saveUserProfile(userProfile, loginID, loginToken);
						// The profile is stored locally only after the server call returned
						// without an exception.
						SaveManager.saveProfile(userProfile, ctx);
						SaveManager.saveProfileAtStart(false, ctx);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	// load/save from database //

	/**
	 * Synchronizes downloaded tests from server with the ones in the database.
	 * 
	 * @param ctx
	 */
	public void synchronizeDBWithServer(Context ctx) {
		synchronizeDBWithServer(ctx, null);
	}

	/**
	 * Database rows are loaded first, then the four offline tests are inserted at the front, so
	 * database rows start at position 4. If the database throws, the list keeps its previous
	 * contents without the offline entries.
	 */
	public void loadTestsFromDb(Context ctx) {
		try {
			database = DataBaseManager.getInstance(ctx);
			database.open();
			testDetailsDB = database.getAllTestDetails();
			TestDetails offlineTest = this.createOfflineTestDetails(ctx, 0);
			testDetailsDB.add(0, offlineTest);
			offlineTest = this.createOfflineTestDetails(ctx, 1);
			testDetailsDB.add(1, offlineTest);
			offlineTest = this.createOfflineTestDetails(ctx, 2);
			testDetailsDB.add(2, offlineTest);
			offlineTest = this.createOfflineTestDetails(ctx, 3);
			testDetailsDB.add(3, offlineTest);
			database.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronizes downloaded tests from server with the ones in the database.
	 * 
	 * @param ctx
	 *            The context
	 * @param ids
	 *            Array of tests that are owned
	 */
	public void synchronizeDBWithServer(Context ctx, String[] ids) {
		// Merges testDetailsServer into testDetailsDB and the database, then marks the given ids
		// as owned. A null ids array skips all ownership changes. An empty or null server list
		// skips the merge, but categoryDistribution is still rebuilt.
		database = DataBaseManager.getInstance(ctx);
		try {
			database.open();
			if (testDetailsServer != null && !testDetailsServer.isEmpty()) {
				// loadTestsFromDb always prepends the four offline tests, so this branch runs only
				// when the list was filled another way, such as initTestDetails on an empty
				// database or a failed load.
				if (testDetailsDB.isEmpty()) {
					for (int i = 0; i < testDetailsServer.size(); i++) {
						if (ids != null) {
							for (int j = 0; j < ids.length; j++) {
								if (testDetailsServer.get(i).getTestID()
										.equals(ids[j])) {
									testDetailsServer.get(i).setOwned(1);
								}
							}
						}
						database.createTestDetails(testDetailsServer.get(i));
					}
					// From here both fields refer to the same list object. downloadTestDetailsList
					// assigns a new list to testDetailsServer instead of clearing it, so this list
					// is kept.
					testDetailsDB = testDetailsServer;
				} else {
					for (int i = 0; i < testDetailsServer.size(); i++) {
						boolean found = false;
						for (int j = 0; j < testDetailsDB.size(); j++) {
							if (testDetailsDB.get(j).getTestID()
									.equals(testDetailsServer.get(i).getTestID())) {
								found = true;
								// Only the price is copied from the server for a known test; other
								// fields stay as stored.
								if (testDetailsDB.get(j).getPrice() != testDetailsServer
										.get(i).getPrice()) {
									database.updatePriceColumn(testDetailsDB
											.get(j).getTestID(),
											testDetailsServer.get(i).getPrice());
									testDetailsDB.get(j)
											.setPrice(
													testDetailsServer.get(i)
															.getPrice());
								}
								break;
							}
						}
						if (!found) {
							// New tests are appended at the end, so the positions of existing
							// entries, which categoryDistribution and the screens use, do not
							// shift.
							testDetailsDB.add(testDetailsServer.get(i));
							database.createTestDetails(testDetailsServer.get(i));
						}
					}
					for (int i = 0; i < testDetailsDB.size(); i++) {
						if (ids != null) {
							for (int j = 0; j < ids.length; j++) {
								if (testDetailsDB.get(i).getTestID()
										.equals(ids[j])) {
									// Ownership only goes from 0 to 1 here and is never cleared.
									// Each newly owned test is fetched on its own thread, so its
									// file may not exist yet when this method returns.
									if (testDetailsDB.get(i).getOwned() == 0) {
										testDetailsDB.get(i).setOwned(1);
										database.updateOwnedColumn(testDetailsDB
												.get(i).getTestID(), 1);
										this.downloadTest(testDetailsDB.get(i)
												.getTestID(), ctx);
									}
									break;
								}
							}
						}
					}
				}
			}
			database.close();
			this.generateCategoryDistribution();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a list of test details to the system.
	 * 
	 * @param details
	 *            The list of test details
	 * @param ctx
	 */
	public void addAllDetailsToDB(List<TestDetails> details, Context ctx) {
		// Only the database is changed; testDetailsDB stays as it is.
		database = DataBaseManager.getInstance(ctx);
		try {
			database.open();
			for (int i = 0; i < details.size(); i++) {
				database.createTestDetails(details.get(i));
			}
			database.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the test details to the system.
	 * 
	 * @param details
	 *            The test details
	 * @param ctx
	 */
	public void addTestDetailsToDB(TestDetails details, Context ctx) {
		database = DataBaseManager.getInstance(ctx);
		try {
			database.open();
			database.createTestDetails(details);
			database.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the details of all Tests from the database.
	 * 
	 * @param ctx
	 */
	public void initTestDetails(Context ctx) {
		database = DataBaseManager.getInstance(ctx);
		try {
			database.open();
			// This replaces the list without the offline tests, so positions 0 to 3 no longer hold
			// them, while loadTest and purchaseTest still treat those positions as offline.
			testDetailsDB = database.getAllTestDetails();
			database.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Destroys the TestsManager object.
	 */
	public void destroy() {
		// Later calls that use these lists throw a NullPointerException. The free test fields are
		// kept, and threads already started may still use the fields.
		this.testDetailsDB = null;
		this.testDetailsServer = null;
		this.categoryDistribution = null;
		this.categories = null;
	}

	/**
	 * Destroys the current instance and releases it.
	 */
	public static void killInstance() {
		if (testManager != null)
			testManager.destroy();
		// The next getInstance call builds a new instance and reloads.
		testManager = null;
	}

	/**
	 * returns the corresponding test for the offline position
	 * 
	 * @param ctx
	 *            the context
	 * @param offlineTestID
	 *            the test ID - position in array
	 */
	public Test createOfflineTest(Context ctx, int offlineTestID) {
		// The resource array is read in a fixed order: id, price, category, intro text, name, then
		// each of 10 questions followed by its 3 answers, then 3 advice texts. That needs 5 + 10 ×
		// 4 + 3 = 48 entries. Only IDs 0 to 3 are mapped; any other value leaves testContent null
		// and the first read throws a NullPointerException.
		String testContent[] = null;
		Resources res = ctx.getResources();
		switch (offlineTestID) {
		case 0:
			testContent = res.getStringArray(R.array.offlinetest1);
			break;
		case 1:
			testContent = res.getStringArray(R.array.offlinetest2);
			break;
		case 2:
			testContent = res.getStringArray(R.array.offlinetest3);
			break;
		case 3:
			testContent = res.getStringArray(R.array.offlinetest4);
			break;
		}
		int counter = 0;
		// create the test details based on the test
		String testID = testContent[counter++];
		// The price entry must be a decimal integer, otherwise parsing throws
		// NumberFormatException.
		int price = Integer.parseInt(testContent[counter++]);
		String category = testContent[counter++];
		String introText = testContent[counter++];
		String testName = testContent[counter++];
		String questionText[] = new String[10];
		String answerText[][] = new String[10][3];
		int points[][] = new int[10][3];
		String resultText[] = new String[3];
		int resultLimit[] = new int[3];
		// fill in the default pack
		for (int i = 0; i < 3; i++) {
			resultText[i] = "";
			resultLimit[i] = 0;
		}
		for (int i = 0; i < 10; i++) {
			questionText[i] = testContent[counter++];
			for (int j = 0; j < 3; j++) {
				answerText[i][j] = testContent[counter++];
				points[i][j] = 0;
			}
		}
		String resultAdvice[] = new String[3];
		for (int i = 0; i < 3; i++) {
			resultAdvice[i] = testContent[counter++];
		}
		// Offline tests carry no scoring data: all points and limits are 0, result texts are empty
		// and scoreType is 0.
		int scoreType = 0;
		Test test = new Test(testID, testName, introText, questionText,
				answerText, points, resultText, resultLimit, resultAdvice,
				scoreType, price, category);
		return test;
	}

	/**
	 * Creates the TestDetails of an offline test.
	 * 
	 * @param ctx
	 *            the context
	 * @param offlineTestID
	 *            the test ID - position in array
	 */
	public TestDetails createOfflineTestDetails(Context ctx, int offlineTestID) {
		String testContent[] = null;
		TestDetails test = null;
		Resources res = ctx.getResources();
		switch (offlineTestID) {
		case 0:
			testContent = res.getStringArray(R.array.offlinetest1);
			break;
		case 1:
			testContent = res.getStringArray(R.array.offlinetest2);
			break;
		case 2:
			testContent = res.getStringArray(R.array.offlinetest3);
			break;
		case 3:
			testContent = res.getStringArray(R.array.offlinetest4);
			break;
		}
		int counter = 0;
		// create the test details based on the test
		String testID = testContent[counter++];
		int price = Integer.parseInt(testContent[counter++]);
		String category = testContent[counter++];
		String introText = testContent[counter++];
		String testName = testContent[counter++];
		// determine whether the test was made
		int result = SaveManager.getOfflineTestResult(ctx, testID);
		// A saved result above -1 counts as a taken test and marks it owned; otherwise the test is
		// owned only when its purchase was saved.
		if (result > -1) {
			test = new TestDetails(testID, testName, introText, category,
					price, 1);
			test.setResult(result);
		} else {
			test = new TestDetails(testID, testName, introText, category,
					price, SaveManager.isOfflineTestOwned(ctx, testID) ? 1 : 0);
		}
		return test;
	}
}
