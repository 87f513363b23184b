/*
 * Static helpers for the app: feature flags, a connectivity check, ad and Flurry setup, three
 * background login flows, a time-of-day window check, SHA-1 hashing and font application. Each
 * login method checks connectivity, runs its server calls on a new thread and reports the outcome
 * later by sending one of the ERROR_/LOGIN_ codes as an empty message to the static handler of
 * LogoActivity or LoginActivity, picked by saveCredentials. The Flurry wrappers read
 * activateFlurry, which checkConfigurations may overwrite from a raw config resource, so that
 * method must run first for the file's values to apply. setFont shares one cached Typeface across
 * all calls.
 */
package com.garsazo.lovetest.basic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garsazo.ads.AMAAdMobConfig;
import com.garsazo.lovetest.online.LoginActivity;
import com.garsazo.lovetest.online.LogoActivity;
import com.garsazo.lovetest.online.R;
import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class Utility {

	/**
	 * Passed unchanged to AMAAdMobConfig.setCustomGMGLinks in initAds, so it must be assigned
	 * before initAds runs or null is passed.
	 */
	public static String [] links;
	
	/**
	 * Loaded from assets on the first setFont call and reused by every later call.
	 */
	static Typeface typeface;
	/**
	 * Every flag starts true; checkConfigurations can overwrite six of them, but activateDonate
	 * and activateAds are never changed in this class.
	 */
	public static boolean activateGMG=true;
	public static boolean activateDonate=true;
	public static boolean activateGMGOnStart=true;
	public static boolean activateAds=true;
	public static boolean activateFlurry=true;
	public static boolean activateAnalytics=true;
	public static boolean activateNotifications=true;
	public static boolean activateShare=true;
	
	/**
	 * Codes sent with sendEmptyMessage, so the receiving handler tells login outcomes apart only
	 * by these what values.
	 */
	public static final int ERROR_LOGIN_FAILED = 1;
	public static final int ERROR_NO_CONNECTION = 0;
	public static final int LOGIN_OK = 2;
	public static final int LOGIN_NEW_USER = 3;
	


	/**
	 * Returns false when there is no active network or it is not connected, and true in every
	 * other case.
	 */
	public static boolean isConnected(Context context)
	{
		boolean is=true;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();		
		if (activeNetwork == null )
			is=false;
		else if(!activeNetwork.isConnected())
			is=false;

		return is;
	}

	public static int heartsNumber =0;
	public static int coinsNumber =0;

	/**
	 * In-memory copy of the notification setting; setNotifON changes it and persists it together.
	 */
	private static boolean notifON = true;
	public static boolean usedSPCoins=false;
	public static boolean usedSPads=false;
	public static int BANNER_NB = 0;

	public static void initAds()
	{
		// Ad reload interval in milliseconds, here 40 seconds.
		AMAAdMobConfig.setLoadInterval(40000);
		// The array has nine slots, but only indices 1, 2, 3 and 5 are filled; the rest stay null
		// when handed to the ad config.
		String []ids = new String[9];
		ids[1]="YOUR_ADMOB_PLACEMENT_ID_1"; 
		ids[2]="YOUR_ADMOB_PLACEMENT_ID_2";
		ids[3]= "YOUR_ADMOB_PLACEMENT_ID_3";
		ids[5]= "YOUR_ADMOB_PLACEMENT_ID_3";
		AMAAdMobConfig.setAdMobPlacemetsIds(ids);
		// Two local banner images used for the GMG section, passed alongside the links array.
		int drawables[] = {R.drawable.ama_banner1, R.drawable.ama_banner2};
		AMAAdMobConfig.setCustomGMGBannerIds(drawables); // this is the GMG sections
		AMAAdMobConfig.setCustomGMGLinks(links);
		AMAAdMobConfig.setChartBoostAppID("YOUR_CHARTBOOST_APP_ID");
		AMAAdMobConfig.setChartBoostAppSignatureID("YOUR_CHARTBOOST_APP_SIGNATURE");
		AMAAdMobConfig.setInneractiveAppID("YOUR_INNERACTIVE_APP_ID");
		AMAAdMobConfig.setLeadBoltSectionID("YOUR_LEADBOLT_SECTION_ID");
		AMAAdMobConfig.setRevMobAppID("YOUR_REVMOB_APP_ID");
		AMAAdMobConfig.setRevMobPlacementID("YOUR_REVMOB_PLACEMENT_ID");
		AMAAdMobConfig.setAppFloodAppID("YOUR_APPFLOOD_APP_ID");
		AMAAdMobConfig.setAppFloodAppSecret("YOUR_APPFLOOD_APP_SECRET");

	}
	
	/**
	 * Does not probe the network: the thread sleeps for timeout milliseconds and then sends
	 * message 0 to handler.
	 */
	public static void isNetworkAvailable(final Handler handler, final int timeout) {
	    // answers on 'handler' within the 'timeout' (in milliseconds)

	    new Thread() {
	        @Override 
	        public void run() {
	            try {
	                sleep(timeout);
	            }
	            catch(InterruptedException e) {} // do nothing 
	            finally { 
	                // In finally, so message 0 is sent even when the sleep is interrupted or sleep
	                // throws on a negative timeout.
	                handler.sendEmptyMessage(0);
	            }
	        }
	    }.start();
	}
	
	////////////////////////// FLURRY //////////////////////////////////////////////

	public static void startFlurrySesion(Activity activity)
	{
		// Each Flurry wrapper does nothing while activateFlurry is false.
		if(activateFlurry)
		{
			FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
		
		}

	}
	
	public static void endFlurrySesion(Activity activity)
	{

		if(activateFlurry)
		{
			FlurryAgent.onEndSession(activity);
		}

	}

	public static void addFlurryEvent(String event)
	{

		if(activateFlurry)
		{
			FlurryAgent.logEvent(event);
		
		}

	}
	
	public static void setFlurryAge(int age)
	{

		if(activateFlurry)
		{
			FlurryAgent.setAge(age);
		}

	}
	
	////////////////////////// GOOGLE ANALYTICS //////////////////////////////////////////////

	public static void addGoogleAEvent(String category, String action, String event, int value)
	{
	}
	
	////////////////////////// CONFIGRATIONS //////////////////////////////////////////////

	public void checkConfigurations(Activity activity)
			{
				// Reads the first six lines in a fixed order: GMG_ON, GMG_ON_START, NOTIF_ON,
				// SHARE_ON, FLURRY, GOOGLE_A. A flag is true if its line holds the key and "true",
				// or lacks the key entirely. For example, "FLURRY=false" gives false,
				// "FLURRY=true" gives true, and an unrelated line gives true. readLine returns
				// null past the end, so a file shorter than six lines throws NullPointerException,
				// which the IOException handler does not catch.
				try {
					InputStream textFile = new BufferedInputStream(activity.getResources()
							.openRawResource(R.raw.config));
					InputStreamReader inputreader= new InputStreamReader(textFile);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line;
					boolean value = false;
		
					line = buffreader.readLine();
					// && binds before ||, so this reads (key and true) or (no key); value starts
					// false and is set true only when the check passes.
					if (line.contains("GMG_ON") && line.contains("true") || !line.contains("GMG_ON"))
						value = true;
					activateGMG=value;
		
					line = buffreader.readLine();
					// A GMG_ON_START line also contains "GMG_ON", so line order, not key text
					// alone, decides which flag a line sets.
					if (line.contains("GMG_ON_START") && line.contains("true") || !line.contains("GMG_ON_START"))
						value = true;
					else
						value = false;
					activateGMGOnStart=value;
					
					line = buffreader.readLine();
					if (line.contains("NOTIF_ON") && line.contains("true") || !line.contains("NOTIF_ON"))
						value = true;
					else
						value = false;
					activateNotifications=value;
		
					line = buffreader.readLine();
					if (line.contains("SHARE_ON") && line.contains("true") || !line.contains("SHARE_ON"))
						value = true;
					else
						value = false;
					activateShare=value;
					
					line = buffreader.readLine();
					if (line.contains("FLURRY") && line.contains("true") || !line.contains("FLURRY"))
						value = true;
					else
						value = false;
					activateFlurry=value;
					
					line = buffreader.readLine();
					if (line.contains("GOOGLE_A") && line.contains("true") || !line.contains("GOOGLE_A"))
						value = true;
					else
						value = false;
					activateAnalytics=value;

					
					textFile.close();
		
				}
					catch (IOException e) {
						// Only activateGMG is reset here; flags already assigned before the
						// failure keep their new values.
						activateGMG=true;
						e.printStackTrace();
					}
			}
	
	/**
	 * Sets the in-memory value, then saves it; a null Boolean would throw when unboxed.
	 */
	public static void setNotifON(Boolean _notifON, Context context)
	{
		notifON=_notifON;
		SaveManager.saveNotifSettings(notifON, context);

	}
	
	public static boolean isNotifON()
	{
		return notifON;

	}
	
	//////////////////////// LOGIN /////////////////////////////////////
	
	public static boolean loginWithFacebook( final boolean saveCredentials, final Context context)
	{
		// Returns true once the worker thread is started, not when login succeeds; the real result
		// comes later through a handler. With saveCredentials false, any non-null server reply is
		// reported to LogoActivity as LOGIN_OK without checking "success".
		boolean started = false;
		if (isConnected(context))
		{
			new Thread(
					new Runnable() {
						@Override
						public void run() {

							ServerInterface server = new ServerInterface();
							try{
								String token = SaveManager.loadFacebookToken(context);
								JSONObject loginObject = server.loginFacebook(token);
								// A null reply from the server is reported as ERROR_NO_CONNECTION
								// rather than a failed login.
								if (loginObject == null)
								{
									if (!saveCredentials)
										LogoActivity.handler.sendEmptyMessage(ERROR_NO_CONNECTION);
									else
										LoginActivity.handler.sendEmptyMessage(ERROR_NO_CONNECTION);
								}
								else
								{
									if (saveCredentials)
									{
										if (!loginObject.getBoolean("success"))
										{
											// When the Facebook token is not accepted, a new
											// profile named loveTestUserFB plus a number from 1 to
											// 50000 is created. It is then tied to the token with
											// facebookSecureProfile, using the id and token loaded
											// after saveToken has run.
											int user = new Random().nextInt(50000) + 1;
											JSONObject credentials =  server.createProfile("loveTestUserFB"+user);
											if (credentials.getBoolean("success"))
											{
												JSONParser parser = new JSONParser(); 
												parser.saveToken(credentials, context);
												SaveManager.saveUserName("loveTestUserFB"+user, context);	

												String id = SaveManager.loadLoginId(context);
												String tok = SaveManager.loadLoginToken(context);
												JSONObject securedCredentials =  server.facebookSecureProfile(token, id, tok);
												if (securedCredentials.getBoolean("success"))
												{
													LoginActivity.handler.sendEmptyMessage(LOGIN_NEW_USER);
												}
												else
													LoginActivity.handler.sendEmptyMessage(ERROR_LOGIN_FAILED);

											}
											else
												LoginActivity.handler.sendEmptyMessage(ERROR_LOGIN_FAILED);
										}
										else
										{
											// Login success
											JSONParser parser = new JSONParser();
											parser.saveProfile(loginObject,context);
											LoginActivity.handler.sendEmptyMessage(LOGIN_OK);	
										}
									}
									else
										LogoActivity.handler.sendEmptyMessage(LOGIN_OK);
								}
							}
							catch (Exception e)
							{
								// Any exception, including a JSONException when "success" is
								// missing, becomes ERROR_LOGIN_FAILED.
								if (!saveCredentials)
									LogoActivity.handler.sendEmptyMessage(ERROR_LOGIN_FAILED);
								else
									LoginActivity.handler.sendEmptyMessage(ERROR_LOGIN_FAILED);
								e.printStackTrace();
							}
						}
					}
					).start();
			started = true;
		}
		else
		{
			if (!saveCredentials)
			LogoActivity.handler.sendEmptyMessage(ERROR_NO_CONNECTION);
			else
				LoginActivity.handler.sendEmptyMessage(ERROR_NO_CONNECTION);

		}


		return started;
	}

	/**
	 * Creates a new random profile on every call without trying to log in first. Success and
	 * server failure always go to LoginActivity; only the exception and offline paths use
	 * saveCredentials to pick the handler.
	 */
	public static boolean loginWithUser( final boolean saveCredentials, final Context context)
	{
		boolean started = false;
		if (isConnected(context))
		{
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							ServerInterface server = new ServerInterface();
							try{
								// Same range as the Facebook path: suffix 1 to 50000, so two users
								// can draw the same name.
								int user = new Random().nextInt(50000) + 1;

								JSONObject credentials =  server.createProfile("loveTestUser"+user);
								if (credentials.getBoolean("success"))
								{

									JSONParser parser = new JSONParser(); 
									parser.saveToken(credentials, context);
									SaveManager.saveUserName("loveTestUser"+user, context);
									LoginActivity.handler.sendEmptyMessage(LOGIN_NEW_USER);

								}
								else
									LoginActivity.handler.sendEmptyMessage(ERROR_LOGIN_FAILED);
							}
							catch (Exception e)
							{
								if (!saveCredentials)
									LogoActivity.handler.sendEmptyMessage(ERROR_LOGIN_FAILED);
								else
									LoginActivity.handler.sendEmptyMessage(ERROR_LOGIN_FAILED);
								e.printStackTrace();
							}
						}
					}
					).start();
			started = true;
		}
		else
		{
			if (!saveCredentials)
				LogoActivity.handler.sendEmptyMessage(ERROR_NO_CONNECTION);
			else
				LoginActivity.handler.sendEmptyMessage(ERROR_NO_CONNECTION);

		}


		return started;
	}

	/**
	 * Same flow as loginWithFacebook, but it uses the saved email and password. A rejected login
	 * creates a profile named after the email, then secures it with the email, password, id and
	 * token.
	 */
	public static boolean loginWithEmail(final boolean saveCredentials, final Context context)
	{
		boolean started = false;
		if (isConnected(context))
		{
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							ServerInterface server = new ServerInterface();
							// Credentials are read on the worker thread, outside the try, so an
							// exception here is not turned into a handler message.
							String email = SaveManager.loadLoginEmail(context);
							String pass = SaveManager.loadLoginPassword(context);

							try{
								JSONObject loginObject = server.loginEmail(email,pass);
								if (loginObject == null)
								{
									if (!saveCredentials)
										LogoActivity.handler.sendEmptyMessage(ERROR_NO_CONNECTION);
									else
										LoginActivity.handler.sendEmptyMessage(ERROR_NO_CONNECTION);
								}
								else
								{
									if (saveCredentials)
									{
										if (!loginObject.getBoolean("success"))
										{
											JSONObject credentials =  server.createProfile(email);
											JSONParser parser = new JSONParser(); 
											if (credentials.getBoolean("success"))
											{
												parser.saveToken(credentials, context);
												SaveManager.saveUserName( email, context);

												String id = SaveManager.loadLoginId(context);
												String tok = SaveManager.loadLoginToken(context);
												JSONObject securedCredentials =  server.emailSecureProfile(email,pass, id, tok);
												if (securedCredentials.getBoolean("success"))
												{
													LoginActivity.handler.sendEmptyMessage(LOGIN_NEW_USER);
												}
												else
													LoginActivity.handler.sendEmptyMessage(ERROR_LOGIN_FAILED);

											}
											else
												LoginActivity.handler.sendEmptyMessage(ERROR_LOGIN_FAILED);
										}
										else
										{
											// Login success
											JSONParser parser = new JSONParser();
											parser.saveProfile(loginObject,context);
											LoginActivity.handler.sendEmptyMessage(LOGIN_OK);	
										}
									}
									else
										LogoActivity.handler.sendEmptyMessage(LOGIN_OK);
								}
							}
							catch (Exception e)
							{
								if (!saveCredentials)
									LogoActivity.handler.sendEmptyMessage(ERROR_LOGIN_FAILED);
								else
									LoginActivity.handler.sendEmptyMessage(ERROR_LOGIN_FAILED);
								e.printStackTrace();
							}
						}
					}
					).start();
			started = true;
		}
		else
		{
			if (!saveCredentials)
				LogoActivity.handler.sendEmptyMessage(ERROR_NO_CONNECTION);
			else
				LoginActivity.handler.sendEmptyMessage(ERROR_NO_CONNECTION);

		}


		return started;
	}

	//////////////////////////////// FREE TIME UTILITIES ////////////////////////////////////////////////////////////
	// Freetime from 12:00-00:00
	// return true if now in free time
	public static boolean isInFreeTime()
	{
		boolean condition = false;

		Calendar now = Calendar.getInstance();

		String compareStringOne = "12:00";
		// "24:00" reads as the next midnight, the end of free time
		String compareStringTwo = "24:00";

		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		// The minute is not zero-padded, so 18:05 becomes "18:5", which HH:mm parsing still reads
		// as 18:05.
		Date date = parseDate( hour + ":" + minute);
		Date dateCompareOne = parseDate(compareStringOne);
		Date dateCompareTwo = parseDate(compareStringTwo);


		if ( dateCompareOne.before( date ) && dateCompareTwo.after(date) )
		{
			condition = true;
		}
		return condition;
	}

	/**
	 * Milliseconds from now until test; negative when test is past. For example, a test 90 seconds
	 * ahead gives about 90000.
	 */
	public static long calculateTimeToTest( Date test )
	{
		long diff=0;
		Calendar now = Calendar.getInstance();
		long timeNowMillis = now.getTimeInMillis();

		Calendar testTime = Calendar.getInstance();
		testTime.setTime(test);
		long timeTestMillis = testTime.getTimeInMillis();

		diff= timeTestMillis - timeNowMillis;
		return diff;
	}

	/**
	 * An unparsable string yields the epoch Date(0) instead of throwing, so callers always get a
	 * non-null Date.
	 */
	private static Date parseDate(String date) {

		try {
			return new SimpleDateFormat("HH:mm").parse(date);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	///////////////////////// HASHING /////////////////////////

	public static String createHash(String hashString)
	{
		// Returns the SHA-1 digest as 40 lowercase hex characters, or null if the algorithm or
		// charset is unavailable. ISO-8859-1 encodes each char as one byte, so hashString.length()
		// equals the byte count; characters outside that set become '?' before hashing.
		try{
			MessageDigest md;
			md = MessageDigest.getInstance("SHA-1");
			md.update(hashString.getBytes("iso-8859-1"), 0, hashString.length());
			byte[] sha1hash = md.digest();
			return convertToHex(sha1hash);
		}
		catch ( NoSuchAlgorithmException e )
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String convertToHex(byte[] data) { 
		StringBuilder buf = new StringBuilder();
		for (byte b : data) { 
			// Two passes per byte: two_halfs is 0 and then 1, emitting the high nibble and then
			// the low. For a byte 0xA3 (-93), (b >>> 4) & 0x0F is 0xA and gives 'a', then b & 0x0F
			// is 3 and gives '3'. The mask drops the sign-extended bits.
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do { 
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10))); 
				halfbyte = b & 0x0F;
			} while(two_halfs++ < 1);
		} 
		return buf.toString();
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	public static void setFont( Context context, ViewGroup mContainer )
	{ 
		// Button and EditText both extend TextView, so the first check matches all three and the
		// cast holds. Other ViewGroups are walked recursively, so nested layouts get the font too.
		if(typeface==null)
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		
		int mCount = mContainer.getChildCount(); 
		for (int i = 0; i < mCount; ++i) 
		{ 
			View mChild = mContainer.getChildAt( i ); 
			if (mChild instanceof TextView || mChild instanceof Button || mChild instanceof EditText) 
				((TextView) mChild).setTypeface(typeface);

			else if (mChild instanceof ViewGroup) 
				setFont(context, (ViewGroup) mChild); 
		} 
	}


}
