/*
 * Shows a chooser of apps that accept plain-text sends and forwards the message to the chosen one,
 * while any app whose package name contains "facebook" instead gets a Graph API post to me/feed
 * through the Facebook SDK session. share stores the text in the static facebookMessage, which
 * doPost later reads, so share must run before a Facebook post. postToFacebook opens a new
 * session, either by an interactive login or from a saved token, and ShareStatusCallback saves the
 * token and calls doPost on each opened state. doPost first asks for publish_actions when the
 * session lacks it, and posts on a later call once the permission is there. The
 * Facebook.DialogListener methods report their outcome through facebookHandler as toasts.
 */
package com.garsazo.lovetest.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsazo.lovetest.online.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareContent implements Facebook.DialogListener {
	/**
	 * Used for dialogs, toasts, resources and the package manager, and cast to Activity in share,
	 * doPost and postToFacebook, so it must be an Activity.
	 */
	Context currentContex;
	public static final int SUCCESS = 0;
	public static final int FAILURE = 1;
	/**
	 * One shared instance, so the callback can detach itself with removeCallback(this) and the
	 * same object serves every session this class opens.
	 */
	Session.StatusCallback statusCallback = new ShareStatusCallback();
	String description_text;
	/**
	 * Static, so it is shared by all instances: share writes it and doPost posts whatever was
	 * stored last.
	 */
	private static String facebookMessage = "";

	public static boolean justPostedonFacebook = false;

	/**
	 * Turns the SUCCESS and FAILURE codes sent by the dialog listener methods into toasts; only
	 * SUCCESS also logs an analytics event.
	 */
	private Handler facebookHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(currentContex, 
						currentContex.getResources().getString(R.string.post_to_Facebook_success), Toast.LENGTH_SHORT)
						.show();
				Utility.addFlurryEvent("Facebook post OK");
				break;
			case FAILURE:

				Toast.makeText(currentContex, currentContex.getResources().getString(R.string.post_to_Facebook_failed),
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	public ShareContent(Context context) {
		currentContex = context;
	}

	public void share(final String subject, final String text) {

		facebookMessage = text;

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// Every activity that handles a text/plain ACTION_SEND becomes one row; if none match, the
		// dialog opens with no rows.
		final List<ResolveInfo> activities = currentContex.getPackageManager().queryIntentActivities(sendIntent, 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(currentContex);
		builder.setTitle(currentContex.getResources().getString(R.string.share_with) + "...");
		final ShareIntentListAdapter adapter = new ShareIntentListAdapter((Activity) currentContex,
				R.layout.row, activities.toArray());

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ResolveInfo info = (ResolveInfo) adapter.getItem(which);
				// Matched by substring, so any package whose name contains "facebook" is routed to
				// the Graph post and is never sent an intent.
				if (info.activityInfo.packageName.contains("facebook")) {

					postToFacebook();
				} else {
					String textT = text;
					if (info.activityInfo.packageName.contains("twitter")) {
						// Text longer than 112 characters is cut to 110, then back to the last
						// space if it has one, and the 25-character tag is appended, so the result
						// is at most 135 characters. Shorter text gets the 23-character tag, so it
						// also stays at 135 or less.
						if (text.length() > 112) {
							// Example: for 150 characters whose first 110 have their last space at
							// index 103, textT becomes 103 characters plus the 25-character tag,
							// 128 in all.
							textT = text.substring(0, 110);
							int lastSpace = textT.lastIndexOf(" ");
							if (lastSpace >= 0)
								textT = textT.substring(0, lastSpace);
							textT = textT.concat("...#LTM via @SampleStudio");

						} else {

							textT = textT.concat(" #LTM via @SampleStudio");
						}
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
					// Targets exactly the chosen activity, so no second system chooser appears.
					intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, textT);
					currentContex.startActivity(intent);
				}

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void doPost() {
		// Expects an active session, such as the one postToFacebook sets up.
		Session session = Session.getActiveSession();

		List<String> permissions = session.getPermissions();
		// Copied into a new list so publish_actions can be appended for the request without
		// changing the list the session returned.
		ArrayList<String> folowPermissions = new ArrayList<String>(permissions);
		boolean hasPublishPermision = false;

		for (int i = 0; i < folowPermissions.size(); i++) {

			if (folowPermissions.get(i).compareTo("publish_actions") == 0) {
				hasPublishPermision = true;
			}
		}

		// Requesting the permission posts nothing by itself; the post happens when the session's
		// status callback later reports an opened state and calls doPost again, which then finds
		// publish_actions.
		if (!hasPublishPermision) {
			folowPermissions.add("publish_actions");

			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest((Activity) currentContex,
					folowPermissions);

			session.requestNewPublishPermissions(newPermissionsRequest);

		} else {

			Bundle parameters = new Bundle();
			parameters.putString("message", ShareContent.facebookMessage);
			parameters.putString("link", "https://www.facebook.com/SampleStudioPage");
			parameters.putString("name", "SAMPLE STUDIO");
			parameters.putString("picture", "http://media.example/facebook/prog/LoveTestME_icon_90x90.png");

			Request.Callback callback = new Request.Callback() {
				public void onCompleted(Response response) {

					FacebookRequestError error = response.getError();

					// The graph object is only present when the post succeeded
					if (error == null) {

						JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();

						try {
							innerJSONObject.getString("id");

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					// The toast is chosen by whether the response carries an error; only success
					// also logs an analytics event.
					if (error != null) {
						Toast.makeText(currentContex, currentContex.getResources().getString(R.string.post_to_Facebook_failed),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								currentContex,
								currentContex.getResources().getString(R.string.post_to_Facebook_success),
								Toast.LENGTH_SHORT).show();
						Utility.addFlurryEvent("Facebook post OK");

					}
				}
			};

			Request myRequest = new Request(Session.getActiveSession(), "me/feed", parameters, HttpMethod.POST,
					callback);

			// execute runs the request in the background, and the callback reports the result.
			RequestAsyncTask task = new RequestAsyncTask(myRequest);

			task.execute();
		}

	}
	
	
	public void postToFacebook() {
		// When offline, the only effect is the warning toast.
		if(Utility.isConnected(currentContex)){
			Session s = Session.getActiveSession();
			// Only make an API call if there is an active, open session
			if (s != null && s.getState().isOpened()) {
				
				doPost();
			}else{
	
				// A new session replaces the active one and gets statusCallback, so opening it
				// ends in doPost.
				Session session = new Session(currentContex);
				Session.setActiveSession(session);
				Session.getActiveSession().addCallback(statusCallback);
				// An empty saved token means no earlier login, so an interactive read-only login
				// starts; publish permission is asked for later by doPost.
				if(SaveManager.loadFacebookToken(currentContex).compareTo("")==0 ){
					Session.OpenRequest openRequest = new Session.OpenRequest((Activity) currentContex).setCallback(statusCallback);
					session.openForRead(openRequest);
					
				}
				else{
	
					// Matches the format of Date.toString(), used when the expiration date was saved
					SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyy", Locale.ENGLISH);
					Date resultdate = null;
		
					try {
						// If parsing fails, resultdate stays null and the token is built with a
						// null expiration date.
						resultdate = sdf.parse(SaveManager.loadFacebookTokenExpirationDate(currentContex));
					} catch (ParseException e1) {
	
						e1.printStackTrace();
					}
					List<String> permissions = session.getPermissions();
					AccessToken token = AccessToken.createFromExistingAccessToken(SaveManager.loadFacebookToken(currentContex), resultdate,
							null, AccessTokenSource.TEST_USER, permissions);
					// Opening with the restored token reports through statusCallback just as an
					// interactive login does.
					session.open(token, statusCallback);
					
				}
					
				}
		}
		else{
			Toast toast= Toast.makeText(currentContex, R.string.offline_warning,Toast.LENGTH_LONG);
			toast.show();
			
		}
		

	}
	

	/**
	 * Builds one row per ResolveInfo, showing the app's label and icon from the package manager.
	 */
	class ShareIntentListAdapter extends ArrayAdapter<Object> {

		Activity context;
		Object[] items;
		int layoutId;
		boolean[] arrows;

		public ShareIntentListAdapter(Activity context, int layoutId, Object[] items) {
			super(context, layoutId, items);

			this.context = context;
			this.items = items;
			this.layoutId = layoutId;

		}

		/**
		 * A new row is inflated from layoutId for every position, and convertView is not used.
		 */
		public View getView(int pos, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View row = inflater.inflate(layoutId, null);

			TextView label = (TextView) row.findViewById(R.id.label);

			ImageView image = (ImageView) row.findViewById(R.id.icon);

			label.setText(((ResolveInfo) items[pos]).activityInfo.applicationInfo.loadLabel(
					context.getPackageManager()).toString());

			image.setImageDrawable(((ResolveInfo) items[pos]).activityInfo.applicationInfo.loadIcon(context
					.getPackageManager()));

			return row;
		}
	}

	/**
	 * Every failure path logs an analytics event and sends FAILURE, so the user sees the failure
	 * toast.
	 */
	public void onFacebookError(FacebookError e) {
		
		Utility.addFlurryEvent("Facebook error!");
		facebookHandler.sendEmptyMessage(FAILURE);

	}

	public void onError(DialogError e) {
		
		Utility.addFlurryEvent("Facebook error!");
		facebookHandler.sendEmptyMessage(FAILURE);
	}

	/**
	 * A cancel is reported to the user in the same way as an error.
	 */
	public void onCancel() {
		
		Utility.addFlurryEvent("Facebook canceled!");
		facebookHandler.sendEmptyMessage(FAILURE);
	}

	/**
	 * A post_id in the result means the dialog already posted, so only success is reported;
	 * otherwise the post is made again through the Graph request in doPost.
	 */
	public void onComplete(Bundle values) {

		if (!values.containsKey("post_id")) {
			doPost();

		} else {

			facebookHandler.sendEmptyMessage(SUCCESS);
		}

	}

	/**
	 * Fires on every session change until it has posted. An open state, including after a
	 * permission request, saves the token and then posts.
	 */
	private class ShareStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session sess, SessionState state, Exception ex) {

			
			// Tests the session's current state rather than the state argument, so both OPENED and
			// OPENED_TOKEN_UPDATED save the token and post.
			if (sess.getState() == SessionState.OPENED || sess.getState() == SessionState.OPENED_TOKEN_UPDATED) {

				
			
				SaveManager.saveFacebookToken(sess.getAccessToken(), currentContex);
				// Saved in Date.toString form, which postToFacebook parses with a pattern that
				// matches it.
				SaveManager.saveFacebookTokenExpirationDate(sess.getExpirationDate().toString(), currentContex);
				// With publish_actions doPost posts, so later changes of the session post nothing
				if (sess.getPermissions().contains("publish_actions"))
					sess.removeCallback(this);
				doPost();

			}
		}

	}

}
