/*
 * Stores the app's local state as key/value pairs in Android SharedPreferences: coin and heart
 * counts, day markers, settings flags, test ids, titles and results, the user profile and login
 * details. Nearly every method opens the private file "LoveTestCHallenge" and does one of two
 * things. It either reads one key with a fixed default, or writes through an editor whose commit()
 * stores the change before returning. Arrays are stored as a count key plus one indexed key per
 * element, and per-test values append the test id to a key prefix, so savers and loaders must
 * spell keys identically.
 */
package com.garsazo.lovetest.basic;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsazo.lovetest.online.Profile;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The class holds no fields; all state lives in the preferences files, so any caller with a
 * Context sees the same stored values.
 */
public class SaveManager {
	
	/**
	 * Offline mode reads as false until saveOfflineSelected(true) has been committed.
	 */
	public static boolean isOfflineSelected(Context context){
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);					
		boolean offline = settings.getBoolean("offline_mode", false);
		return offline;
	}
	
	public static void saveOfflineSelected(boolean mode,Context context){
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("offline_mode", mode);
		editor.commit();
	}
	
	/**
	 * Ads default to on, so a fresh install reports true until saveHasAds(false) is committed.
	 */
	public static boolean hasAds(Context context){
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);					
		boolean ads = settings.getBoolean("hasAds", true);
		return ads;
	}
	
	public static void saveHasAds(boolean mode,Context context){
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("hasAds", mode);
		editor.commit();
	}
	
	/**
	 * Returns 0 when no count has ever been saved, so 0 also stands for never set.
	 */
	public static int loadHeartsAmount(Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		int hearts = settings.getInt("Hearts_number", 0);
		return hearts;
	}

	public static void saveHeartsAmount(int hearts, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Hearts_number", hearts);
		editor.commit();
	}

	/**
	 * Stores a plain int day marker; loadCurrentDay gives 0 until one is saved.
	 */
	public static void saveCurrentDay(int day, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("current_day", day);
		editor.commit();	
	}
	
	/**
	 * Kept under its own key, separate from current_day; loadLastDayFreeTest likewise returns 0
	 * when unset.
	 */
	public static void saveLastDayFreeTest(int day, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("free_test_day", day);
		editor.commit();
	}

	public static int loadLastDayFreeTest(Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		int day = settings.getInt("free_test_day", 0);
		return day;
	}

	public static int loadCurrentDay(Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		int day = settings.getInt("current_day", 0);
		return day;
	}

	/**
	 * Returns 0 when no coin count has been stored yet.
	 */
	public static int loadCoinsAmount(Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		int gold = settings.getInt("Coins_number", 0);
		return gold;
	}

	public static void saveCoinsAmount(int coins, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Coins_number", coins);
		editor.commit();
	}

	/**
	 * Does not return the flag. It reads it with a default of on and hands it to
	 * Utility.setNotifON, so notifications count as enabled until saveNotifSettings(false) is
	 * committed.
	 */
	public static void loadNotifSettings(Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		boolean notif = settings.getBoolean("Notifications", true);
		Utility.setNotifON(notif,context);
	}

	public static void saveNotifSettings(boolean selected, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Notifications", selected);
		editor.commit();
	}

	/**
	 * Writes the count under TestsNb and each id under TestIds plus its index, all in one commit.
	 * Example: {"a","b"} gives TestsNb=2, TestIds0="a", TestIds1="b". A later, shorter array
	 * leaves the higher indexed keys in place, but loadTestsIds reads only up to the stored count,
	 * so they are never seen.
	 */
	public static void saveTestsIds(String[] testsIds, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();		
		editor.putInt("TestsNb",testsIds.length);
		for (int i = 0; i < testsIds.length; i++) {			
			editor.putString("TestIds"+i, testsIds[i]);
		}
		editor.commit();		
	}

	/**
	 * Returns null, not an empty array, when TestsNb was never written, so callers must check for
	 * null. A saved empty array comes back with length 0, and a missing indexed entry reads as an
	 * empty string.
	 */
	public static String[] loadTestsIds(Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		String[] testIds = null;
		int nb = settings.getInt("TestsNb", -1);
		if (nb != -1) {
			testIds = new String[nb];
			for (int i = 0; i < testIds.length; i++) {
				testIds[i] = settings.getString("TestIds"+i, "");
			}
		}else{
			return testIds;
		}
		return testIds;
	}
	
	/**
	 * The key is offline_result followed by the id, so id "7" gives offline_result7. These keys
	 * are separate from the Results keys used by saveResult.
	 */
	public static void saveOfflineTestResult(Context context, String id, int result) {
		SharedPreferences settings = context.getSharedPreferences(
				"LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("offline_result"+id, result);
		editor.commit();
	}
	
	/**
	 * -1 means no offline result has been stored for this id.
	 */
	public static int getOfflineTestResult(Context context, String id) {
		SharedPreferences settings = context.getSharedPreferences(
				"LoveTestCHallenge", Context.MODE_PRIVATE);
		return settings.getInt("offline_result"+id, -1);
		
	}

	/**
	 * This method only ever sets true; nothing in this class clears ownership once it is saved.
	 */
	public static void saveOfflineTestOwned(Context context, String id) {
		SharedPreferences settings = context.getSharedPreferences(
				"LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("offline_owned"+id, true);
		editor.commit();
	}

	/**
	 * Ids never passed to saveOfflineTestOwned read as not owned.
	 */
	public static boolean isOfflineTestOwned(Context context, String id) {
		SharedPreferences settings = context.getSharedPreferences(
				"LoveTestCHallenge", Context.MODE_PRIVATE);
		return settings.getBoolean("offline_owned"+id, false);
	}

	/**
	 * The count key is "Weekly Nb", with a space. Entries use Weekly plus the index and hold int
	 * values, unlike the string entries of the other list savers.
	 */
	public static void saveWeeklyIds(int[] weeklyIds, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Weekly Nb", weeklyIds.length);
		for (int i = 0; i < weeklyIds.length; i++) {
			editor.putInt("Weekly"+i, weeklyIds[i]);
		}
		editor.commit();		
	}
	
	/**
	 * Same layout as loadTestsIds: null when Categories_Nb was never stored, and empty strings for
	 * missing entries.
	 */
	public static String[] loadCategories(Context context){
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		String[] categ = null;
		int nb = settings.getInt("Categories_Nb", -1);
		if (nb != -1) {
			categ = new String[nb];
			for (int i = 0; i < categ.length; i++) {
				categ[i] = settings.getString("Categories"+i, "");
			}
		}else{
			return categ;
		}
		return categ;
	}	
	
	/**
	 * The count and entries share one commit, so they are stored together. Example: {"x"} writes
	 * Categories_Nb=1 and Categories0="x".
	 */
	public static void saveCategories(String[] categ, Context context){
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Categories_Nb", categ.length);
		for (int i = 0; i < categ.length; i++) {
			editor.putString("Categories"+i, categ[i]);
		}
		editor.commit();	
	}
	
	public static int[] checkIds(int[] newIds, Context context){
		int[] list = null;
		//TODO checkIds
		return list;		
	}

	/**
	 * Each field goes under its own Profile_ key. A null birth date is saved as an empty string;
	 * otherwise its toString() text is saved, which loadProfile parses back into a Date.
	 */
	public static void saveProfile(Profile profile, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("Profile_Name", profile.getName());
		editor.putInt("Profile_Color", profile.getColor());
		if (profile.getBrithDate()==null) {
			editor.putString("Profile_Date", "");
		}else{
			editor.putString("Profile_Date", profile.getBrithDate().toString());
		}	
		editor.putInt("Profile_Gender", profile.getGender());
		editor.putInt("Profile_Single", profile.getSingle());
		editor.commit();
	}
	
	/**
	 * Fields never saved come back as an empty name and the Profile constants NO_COLOR, NO_GENDER
	 * and NO_SINGLE_DATA, so a Profile is always returned, even on a fresh install.
	 */
	public static Profile loadProfile(Context context){
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		String name = settings.getString("Profile_Name", "");
		int color = settings.getInt("Profile_Color", Profile.NO_COLOR);
		// An empty stored date stands for a missing birth date. The text is Date.toString(), read
		// back with its own pattern, which knows every time zone name that toString() writes.
		String dateText = settings.getString("Profile_Date", "");
		// parse with a ParsePosition returns null instead of throwing when the text does not
		// match, so an unreadable stored date also yields a null birth date.
		Date date = dateText.isEmpty() ? null : new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",
				Locale.ENGLISH).parse(dateText, new ParsePosition(0));
		int gender = settings.getInt("Profile_Gender", Profile.NO_GENDER);
		int single = settings.getInt("Profile_Single", Profile.NO_SINGLE_DATA);
		Profile profile = new Profile(name, date, gender , color, single);
		return profile;
	}
	
	public static void saveProfileAtStart(boolean onStartup, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Profile_At_Start", onStartup);
		editor.commit();
	}
	
	/**
	 * Defaults to true until saveProfileAtStart(false) is committed.
	 */
	public static boolean loadProfileAtStart(Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		boolean onStartup = settings.getBoolean("Profile_At_Start", true);
		return onStartup;
	}

	/**
	 * Returns an array as long as testIds. Each entry is the value stored under Results plus that
	 * id, or -1 when none exists. Example: ids {"3","9"} with only Results3=70 saved gives {70,
	 * -1}.
	 */
	public static int[] loadResults(String[] testIds, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		int[] results = new int[testIds.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = settings.getInt("Results" + testIds[i], -1);
		}
		return results;
	}
	
	/**
	 * Loops over results.length and reads testIds at the same index, so testIds must be at least
	 * as long as results. All values go out in a single commit.
	 */
	public static void saveResults(String[] testIds, int[] results, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();			
		for (int i = 0; i < results.length; i++) {
			editor.putInt("Results" + testIds[i], results[i]);
		}
		editor.commit();			
	}

	/**
	 * Same key and -1 default as loadResults, for a single test.
	 */
	public static int loadResult(String testId, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		int result = settings.getInt("Results" + testId, -1);
		return result;
	}

	public static void saveResult(String testId, int result, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();	
		editor.putInt("Results" + testId, result);
		editor.commit();
	}

	public static void saveTitle(String testId, String title, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();	
		editor.putString("TestTitle" + testId, title);
		editor.commit();			
	}
	
	/**
	 * Pairs titles[i] with testIds[i], so testIds must be at least as long as titles; every pair
	 * is stored in one commit.
	 */
	public static void saveTitles(String[] testIds, String[] titles, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();	
		for (int i = 0; i < titles.length; i++) {
			editor.putString("TestTitle" + testIds[i], titles[i]);			
		}
		editor.commit();			
	}
	
	/**
	 * Gives one title per id, in testIds order, with an empty string where no title was saved.
	 */
	public static String[] loadTestTitles(String[] testIds, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		String[] titles = new String[testIds.length];	
		for (int i = 0; i < titles.length; i++) {
			titles[i] = settings.getString("TestTitle" + testIds[i], "");
		}
		return titles;
	}
	
	public static String loadTestTitle(String testId, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		String title = settings.getString("TestTitle" + testId, "");
		return title;
	}

	public static void saveAllDownloaded(boolean downloaded, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("downloaded", downloaded);
		editor.commit();		
	}

	/**
	 * Stays false until saveAllDownloaded(true) is committed.
	 */
	public static boolean loadAllDownloaded(Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		return settings.getBoolean("downloaded", false);
	}

	/**
	 * The id and token are written in one commit. loadLoginId and loadLoginToken return empty
	 * strings when nothing has been saved.
	 */
	public static void saveCredentials(String id, String token, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("login_id", id);
		editor.putString("login_token", token);
		editor.commit();		
	}

	public static String loadLoginToken(Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		String loginToken = settings.getString("login_token", "");
		return loginToken;
	}

	public static String loadLoginId(Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		String loginId = settings.getString("login_id", "");
		return loginId;
	}
	
	/**
	 * Both values go to the shared file under the keys email and password; their loaders return an
	 * empty string when unset.
	 */
	public static void saveEmailCredentials(String email, String password, Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("email", email);
		editor.putString("password", password);
		editor.commit();		
	}	

	public static String loadLoginEmail(Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		String email = settings.getString("email", "");
		return email;
	}

	public static String loadLoginPassword(Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		String password = settings.getString("password", "");
		return password;
	}
	
	public static void saveUserName(String userName, Context context) {	
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("user_name", userName);
		editor.commit();
		
	}

	public static String loadUserName(Context context) {
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);		
		String name = settings.getString("user_name", "");
		return name;
	}
	
	/**
	 * The token and its expiration text are stored as separate strings by separate calls, and each
	 * reads back as an empty string when unset.
	 */
	public static void saveFacebookToken(String token, Context context){
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("facebook_token", token);
		editor.commit();
	}
	
	public static String loadFacebookToken(Context context){
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		String facebookToken = settings.getString("facebook_token", "");
		return facebookToken;
	}
	
	public static void saveFacebookTokenExpirationDate(String expirationDate, Context context){
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("facebook_token_expiration_date", expirationDate);
		editor.commit();
	}
	
	public static String loadFacebookTokenExpirationDate(Context context){
		SharedPreferences settings = context.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		String facebookTokenExpirationDate = settings.getString("facebook_token_expiration_date", "");
		return facebookTokenExpirationDate;
	}
	/**
	 * Uses its own preferences file, Popup_Shown, not LoveTestCHallenge; loadShownPopup returns
	 * false when unset.
	 */
	public static void saveShownPopup(boolean show, Context context) {
		SharedPreferences settings = context.getSharedPreferences("Popup_Shown", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("popupShown", show);
		editor.commit();
	}
	
	public static boolean loadShownPopup(Context context) {
		SharedPreferences settings = context.getSharedPreferences("Popup_Shown", Context.MODE_PRIVATE);
		return settings.getBoolean("popupShown", false);
	}
		
	/**
	 * Also kept in its own file, Atempts_Number, under the key atempts; loadAtemptsNumber returns
	 * 0 when unset.
	 */
	public static void saveAtemptsNumber(int attempts, Context context) {
		SharedPreferences settings = context.getSharedPreferences("Atempts_Number", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("atempts", attempts);
		editor.commit();
	}
	
	public static int loadAtemptsNumber(Context context){
		SharedPreferences settings = context.getSharedPreferences("Atempts_Number", Context.MODE_PRIVATE);
		return settings.getInt("atempts", 0);		
	}
	
}
