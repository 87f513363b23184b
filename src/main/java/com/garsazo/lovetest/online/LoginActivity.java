/*
 * Runs the sign-in screen: Facebook login, email login or registration, and skipping without an
 * account. Facebook results arrive through the session status callback, which saves the token and
 * starts the Facebook login, while the email buttons validate and store the credentials before
 * starting the email login. Login outcomes come back as message codes on the static handler, which
 * shows an error toast or calls goToNextScreen. That method either starts the data downloads or
 * sets up offline mode, then opens the welcome or main tabs screen and finishes this one. On a
 * first run without a connection or stored login, a popup offers offline mode or network settings.
 */
package com.garsazo.lovetest.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.tabs.MainTabsActivity;
import com.garsazo.lovetest.test.TestsManager;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.TimeZone;

public class LoginActivity extends Activity {
	private Button authButton;
	/**
	 * True between onResume and onPause.
	 */
	private boolean isResumed = false;
	public ActionBar actionBar = ActionBar.newInstance(this);
	/**
	 * One dialog reused for both popup kinds; showInfo rebuilds its text and buttons for each.
	 */
	private Dialog rewardInfo;
	/**
	 * Popup kinds passed to showInfo, which picks texts and button actions from them.
	 */
	private final int POP_UP_SKIP = 0;
	private final  int POP_UP_OFFLINE_REGISTER = 1;
	
	
	Session session;
	public TestsManager testManager;
	
	private EditText email,password;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_login);

		testManager = TestsManager.getInstance(getApplicationContext());		
		
		authButton = (Button) findViewById(R.id.authButton);
		
		// The callback field is initialised at construction, so it is already set here even though
		// it is declared further down.
		session = new Session(this);
		Session.setActiveSession(session);
		Session.getActiveSession().addCallback(statusCallback);
		
		authButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickLogin();

			}
		});
		
        // Message codes: an existing account goes to the main tabs, a new registration to the
        // welcome screen. Static, so the newest login screen replaces it.
        handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				// Codes: failure and no-connection show a toast, a new user goes to the welcome
				// screen, an existing one to the main tabs.
				if(msg.what==Utility.ERROR_LOGIN_FAILED)
				{
					Toast.makeText(LoginActivity.this, "An error occured. Please try again!", Toast.LENGTH_SHORT).show();
				}
				else if(msg.what==Utility.LOGIN_NEW_USER)
				{
					goToNextScreen(true,false);
				}
				else if(msg.what==Utility.LOGIN_OK)
				{

					goToNextScreen(false,false);

				}
				else if(msg.what==Utility.ERROR_NO_CONNECTION)
				{
					Toast.makeText(LoginActivity.this, "No connexion. Please activate the internet connection.", Toast.LENGTH_SHORT).show();
				}
				
			}
		};
		
		email = (EditText) findViewById(R.id.email_edit);
		
		password = (EditText) findViewById(R.id.password_edit);
		
		Button validate = (Button) findViewById(R.id.validate);
		validate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation also stores the credentials, and it must succeed before the email
				// login starts.
				boolean isValid = checkValidity();
				if(isValid == true)
				{
					Utility.loginWithEmail(true, LoginActivity.this);
				}
			
				
			}
		});
		
		Button register = (Button) findViewById(R.id.register);
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isValid = checkValidity();
				if(isValid == true)
				{
					Utility.loginWithEmail(true, LoginActivity.this);
				}
				
			}
		});
		
		Button noAccount = (Button) findViewById(R.id.no_thanks);
		noAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping needs a connection; offline, only a toast appears.
				if(Utility.isConnected(getApplicationContext()))
				{
					showInfo(LoginActivity.this, POP_UP_SKIP);
				}
				else
				{
					Toast.makeText(LoginActivity.this, "No connexion. Please activate the internet connection.", Toast.LENGTH_SHORT).show();

				}
	
				
			}
		});
		
		actionBar.initActionBar(Utility.heartsNumber, Utility.coinsNumber,-2);
		Utility.setFont(this, (ViewGroup) findViewById(R.id.login));
		
		// First offline run: no connection and no stored login id or token leads to the
		// offline-mode popup.
		if(!Utility.isConnected(this) && (SaveManager.loadLoginId(this).equals("") || SaveManager.loadLoginToken(this).equals("")))
		{
			showInfo(this,POP_UP_OFFLINE_REGISTER);
		}
	}
	
	/**
	 * Checks the email, then the password, and stores both only when both pass, e.g. "a@b" with
	 * "1234" passes but "123" is rejected as too short.
	 */
	private boolean checkValidity()
	{
		boolean isValid = false;
		String userEmail = email.getText().toString();
		String userPassword = password.getText().toString();
		
		// Any text containing "@" counts as an email.
		if(userEmail.equals("") || !userEmail.contains("@"))
		{
			Toast.makeText(this,"EMAIL NOT VALID", Toast.LENGTH_SHORT).show();
		}
		else if(userPassword.equals("") || userPassword.length()<4)
		{
			Toast.makeText(this,"PASSWORD TOO SHORT", Toast.LENGTH_SHORT).show();
		}
		else
		{
			SaveManager.saveEmailCredentials(userEmail, userPassword, this);
			isValid = true;
		}
		return isValid;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;

	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
	
	}
	
	/**
	 * The offline flag picks downloads or offline setup; the register flag picks the welcome or
	 * main tabs screen.
	 */
	private void goToNextScreen(boolean register,boolean offline)
	{
		if(!offline)
		{
			testManager.downloadTestDetailsList(this);
			testManager.downloadTestCategories(this);
			String timeZone = TimeZone.getDefault().getID();
			testManager.downloadDailyFreeTest(timeZone,this);
		}
		else
		{
			testManager.initOfflineSettings(getApplicationContext());
		}
	
		
		if(register)
		{
			Intent intent = new Intent(this, WelcomeActivity.class);
			// Clears screens above the target if it is already in the task, and finish removes
			// this login screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
			finish();			
		}
		else
		{

			Intent intent = new Intent(this, MainTabsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);

			finish();			
		}
	}
	
	/**
	 * Shared so login code outside this screen can post results to the newest login screen.
	 */
	public static Handler handler;
	
	public void showInfo(Context context, int popUpId) 
    {
		
    	if (rewardInfo == null)
    	{
    		rewardInfo = new Dialog(context,R.style.Theme_CustomDialog);
    	}
    	rewardInfo.setContentView(R.layout.popup);
    	rewardInfo.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
    	rewardInfo.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		
		    @Override
		    public boolean onKey(DialogInterface arg0, int keyCode,
		            KeyEvent event) {
		                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
		                    return true;
		                }
		                return false;
		            }        
		});
    	
    	int textId = R.string.login_popup_nothanks;
    	int buttonYesTextId = R.string.btn_ok;
    	int buttonNoTextId = R.string.btn_back;
    	
    	
    	// The defaults match POP_UP_SKIP, so any other id shows the skip texts, while the yes
    	// button still takes the offline path.
    	switch(popUpId)
    	{
    		case POP_UP_SKIP:
    			textId = R.string.login_popup_nothanks;
    			buttonYesTextId = R.string.btn_ok;
    			buttonNoTextId = R.string.btn_back;
    			break;
    		case POP_UP_OFFLINE_REGISTER:
    			textId = R.string.offline_warning_first;
    			buttonYesTextId = R.string.offline_mode;
    			buttonNoTextId = R.string.activate_network;
    			break;
    	}
    	
    	
		TextView info = (TextView) rewardInfo.findViewById(R.id.text);
    	info.setText(textId);
        
    	Button yesButton = (Button)rewardInfo.findViewById(R.id.buyBtn);
    	yesButton.setText(buttonYesTextId);
    	yesButton.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View arg0) 
    		{
    			if(popUpId==POP_UP_SKIP)
    			{
    				String login_id = SaveManager.loadLoginId(LoginActivity.this);
    				String login_token = SaveManager.loadLoginToken(LoginActivity.this);
    				
    				// Without a stored id or token a user login starts; otherwise the stored login
    				// is used and the screen moves on.
    				if(login_id.equals("") || login_token.equals(""))
    				{
    					Utility.loginWithUser(true, LoginActivity.this);
    				}
    				else
    				{
    					goToNextScreen(false,false);

    				}
    			}
    			else
    			{
    				// The offline choice is stored before the offline setup runs.
    				SaveManager.saveOfflineSelected(true,getApplicationContext());
    				goToNextScreen(false,true);
    			}
    			
    			rewardInfo.dismiss();	
    		}
    	});    
        
        Button noButton = (Button)rewardInfo.findViewById(R.id.noBtn);
    	noButton.setText(buttonNoTextId);
        noButton.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View arg0) 
    		{
    			// The no button of the offline popup opens network settings; in the skip popup it
    			// only closes it.
    			if(popUpId==POP_UP_OFFLINE_REGISTER)
    			{
    				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    				startActivity(intent);
    			}
    			rewardInfo.dismiss();
    		}
    	});    
        
        rewardInfo.show();
    }
	
	/**
	 * Reuses the active Facebook session or creates one, then opens it. A fresh session, neither
	 * opened nor closed, is opened for reading with the status callback; otherwise
	 * openActiveSession opens a new active session and allows the login UI.
	 */
	private void onClickLogin() {
		session = Session.getActiveSession();
		if (session == null) {
			session = new Session(this);
		}

		Session.setActiveSession(session);

		if (!session.isOpened() && !session.isClosed()) {

			session.openForRead(new Session.OpenRequest(this)
					.setCallback(statusCallback));

		} else {

			Session.openActiveSession(this, true, statusCallback);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the result of the Facebook login UI so the session can finish opening and fire
		// the status callback.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);

	}

	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	private class SessionStatusCallback implements Session.StatusCallback {
		public void call(Session session, SessionState state,
       		Exception exception) {
          
			// Acts only once the session is open; other states and any exception are ignored. The
			// token and its expiry text are saved before the Facebook login starts.
			if(session.isOpened())
          {
        	  SaveManager.saveFacebookToken(session.getAccessToken(),LoginActivity.this);
        	  SaveManager.saveFacebookTokenExpirationDate(session.getExpirationDate().toString(),LoginActivity.this);
        	  Utility.loginWithFacebook(true, LoginActivity.this);
          }
       	}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    

	}

	@Override
	public void onStart() {
		super.onStart();
		// The callback is attached while the screen is visible and removed in onStop.
		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
	}
}
