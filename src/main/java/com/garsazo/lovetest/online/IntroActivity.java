/*
 * Shows the intro of a test not yet owned, picked by the "position" extra, and lets the user buy
 * it with hearts or earn hearts through Tapjoy offers. Placeholders in the layout text are filled
 * with the test's price and category. Start checks hearts first, then connectivity, and only then
 * asks the manager to purchase; a message on the static handler later refreshes the counters and
 * launches the test through startTets. Hearts earned from offers are saved, shown and reported to
 * the main tabs screen. If the user is sent to network settings, onActivityResult refreshes the
 * data and retries the purchase once online.
 */
package com.garsazo.lovetest.online;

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
import android.widget.TextView;

import com.garsazo.lovetest.basic.BaseActivity;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.tabs.MainTabsActivity;
import com.garsazo.lovetest.test.TestActivity;
import com.garsazo.lovetest.test.TestsManager;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.lang.ref.WeakReference;
import java.util.TimeZone;

public class IntroActivity extends BaseActivity implements TapjoyNotifier, TapjoyFullScreenAdNotifier, TapjoySpendPointsNotifier,
	TapjoyAwardPointsNotifier, TapjoyEarnedPointsNotifier{

	/**
	 * Shows the heart and coin counters; refreshed after purchases and earned points.
	 */
	public ActionBar actionBar = ActionBar.newInstance(this);
	/**
	 * Test index into testDetailsDB, read once in onCreate and used by every later step.
	 */
	int position;
	/**
	 * Created on first use and reused, with its content rebuilt on each show.
	 */
	private Dialog buyDialog;
	private Dialog registerPopUp;
	private final int POP_UP_OFFLINE_REGISTER = 0;
	private final int POP_UP_OFFLINE_LOGIN = 1;
	
	/**
	 * Static, so each onCreate replaces it with a handler bound to the newest intro screen.
	 */
	public static Handler handler;
	
	TestsManager testManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_intro);
        
       	testManager = TestsManager.getInstance(getApplicationContext());
		
        // The launching intent must carry extras; a missing "position" key reads as 0, which
        // selects the first test.
        position = getIntent().getExtras().getInt("position");
        
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(testManager.testDetailsDB.get(position).getTitle());
        
        TextView intro = (TextView) findViewById(R.id.intro_text);
        
        String introText = (String) intro.getText();
        // Swaps the price into the intro text, e.g. price 50 turns "costs XX hearts" into "costs
        // 50 hearts".
        introText = introText.replace("XX", testManager.testDetailsDB.get(position).getPrice()+"");
        
        String categ = testManager.testDetailsDB.get(position).getCategory();
        categ= testManager.getCategoryString(categ);
        // The category key is first turned into its display string, then replaces "YY".
        introText = introText.replace("YY", categ);
        intro.setText(introText);
        
        // Must run before the next line, which fetches the connection instance to register this
        // screen for earned points.
        TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
    	TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
        Button freeHearts = (Button) findViewById(R.id.freehearts);
		freeHearts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				TapjoyConnect.getTapjoyConnectInstance().showOffers();
			}
		});	
		
		Button start = (Button) findViewById(R.id.start);
		start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Too few hearts opens the buy popup, e.g. 30 hearts for a price of 50; exactly 50
				// hearts proceeds.
				if(Utility.heartsNumber<testManager.testDetailsDB.get(position).getPrice())
				{
					showBuyPopUp(IntroActivity.this);
				}
				else
				{
					// Only the first four tests can be started while offline
					if(!Utility.isConnected(IntroActivity.this) && !(position >= 0 && position < 4))
					{
						// Offers to open network settings; the purchase is retried on return.
						showInfo(IntroActivity.this);
					}
					else
					{
						// Only reached with enough hearts and either a connection or one of the
						// first four tests.
						testManager.purchaseTest(position, IntroActivity.this);
					
					}
					
				}
			
				
			}
		});
		
		
		handler =  new MyInnerHandler(this);    
		
		actionBar.initActionBar(Utility.heartsNumber, Utility.coinsNumber,-1);
		Utility.setFont(this, (ViewGroup) findViewById(R.id.intro));
	}
	
	/**
	 * Holds the activity weakly so a queued message does not keep a finished screen in memory. A
	 * message refreshes both counters and then launches the test; once the screen is collected it
	 * does nothing, and the bought test stays owned.
	 */
	static class MyInnerHandler extends Handler {
	    /**
	     * Weak, so the handler can outlive the screen without holding it.
	     */
	    WeakReference<IntroActivity> mActivity;

	    MyInnerHandler(IntroActivity activity) { 
	        mActivity = new WeakReference<IntroActivity>(activity); 
	    }

	    @Override
	    public void handleMessage(Message msg) {
	    	IntroActivity activity=mActivity.get();
	    	if (activity == null)
	    		return;
	    	
	    	activity.actionBar.setHearts(Utility.heartsNumber);
	    	activity.actionBar.setCoins(Utility.coinsNumber);
	    	
	    	activity.startTets();
	    }
	}
	
	public void showBuyPopUp(Context context)
    {
    	// Reused across taps; the layout and listeners are set again on every call.
    	if (buyDialog == null)
    	{
    		buyDialog = new Dialog(context,R.style.Theme_CustomDialog);
    	}
    	
    	buyDialog.setContentView(R.layout.popup);
    	buyDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    	buyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				    @Override
				    public boolean onKey(DialogInterface arg0, int keyCode,
				            KeyEvent event) {
				                // Swallows the search key; every other key, Back included, gets
				                // default handling.
				                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				                    return true;
				                }
				                return false;
				            }        
				});
    	
    	TextView info = (TextView) buyDialog.findViewById(R.id.text);
    	info.setText(R.string.test_intro_popup);
        
    	Button yesButton = (Button)buyDialog.findViewById(R.id.buyBtn);
        
        yesButton.setText(R.string.free_hearts);
        
        yesButton.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View arg0) 
    		{
    			// Opens the offer wall and closes the popup; any hearts earned arrive later
    			// through earnedTapPoints.
    			TapjoyConnect.getTapjoyConnectInstance().showOffers();
    			buyDialog.dismiss();
    			
    		}
    	});    
        
        Button noButton = (Button)buyDialog.findViewById(R.id.noBtn);
        // Hidden, so the popup offers only the offer wall or default key handling.
        noButton.setVisibility(View.GONE);
        buyDialog.show();
    }
	
	/**
	 * Launches the test screen with the loaded test and its reward flag, then finishes so Back
	 * does not return to the intro.
	 */
	public void startTets()
	{
		Intent launchTest = new Intent(this, TestActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("test", testManager.loadTest(this,position));
        // Rewards are given only on the first play, when the stored result is still -1.
        if(testManager.testDetailsDB.get(position).getResult()!=-1)
        {
        	bundle.putBoolean("giveReward",false);
        }
        else
        {
        	bundle.putBoolean("giveReward",true);
        }

        launchTest.putExtras(bundle);
        startActivity(launchTest);
        
		finish();
	}
	
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		
	}

	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		
	}

	@Override
	public void getSpendPointsResponseFailed(String error) {
		
	}

	@Override
	public void earnedTapPoints(int amount) 
	{
		// The sum is saved before the in-memory total is updated, e.g. 30 hearts plus 20 earned
		// saves and shows 50.
		SaveManager.saveHeartsAmount(Utility.heartsNumber+amount,this);
		Utility.heartsNumber += amount;
		actionBar.setHearts(Utility.heartsNumber);
		String anonymousToken = getResources().getString(R.string.key);
				
		// Logs the earned amount under the "tapjoyhearts" event together with the token from
		// resources.
		testManager.saveEventWithAmount(IntroActivity.this,anonymousToken, "tapjoyhearts", amount);
		
		// Asks the main tabs screen to refresh; its static handler must already be set or this
		// throws.
		MainTabsActivity.handler.sendEmptyMessage(0);
	}

	@Override
	public void getAwardPointsResponse(String arg0, int arg1) {
		
	}

	@Override
	public void getAwardPointsResponseFailed(String arg0) {
		
	}

	@Override
	public void getFullScreenAdResponse() {
		
	}

	@Override
	public void getFullScreenAdResponseFailed(int arg0) {
		
	}
	
	public void showInfo(Context context) 
    {
    	// Created once and reused, like the buy popup.
    	if (registerPopUp == null)
    	{
    		registerPopUp = new Dialog(context,R.style.Theme_CustomDialog);
    	}
    	
    	registerPopUp.setContentView(R.layout.popup);
    	registerPopUp.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
    	registerPopUp.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		
		    @Override
		    public boolean onKey(DialogInterface arg0, int keyCode,
		            KeyEvent event) {
		                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
		                    return true;
		                }
		                return false;
		            }        
		});
    	
    	int textId = R.string.offline_warning;
    	int buttonYesTextId = R.string.btn_ok;
		int buttonNoTextId = R.string.btn_no;
    	
		TextView info = (TextView) registerPopUp.findViewById(R.id.text);
    	info.setText(textId);
        
    	Button yesButton = (Button)registerPopUp.findViewById(R.id.buyBtn);
    	yesButton.setText(buttonYesTextId);
    	yesButton.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View arg0) 
    		{
    			
    			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    			// Request code 0 is the one onActivityResult checks for a return from settings.
    			startActivityForResult(intent,0);
    			registerPopUp.dismiss();	
    		}
    	});    
        
        Button noButton = (Button)registerPopUp.findViewById(R.id.noBtn);
    	noButton.setText(buttonNoTextId);
        noButton.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View arg0) 
    		{
    			registerPopUp.dismiss();
    		}
    	});    
        
        registerPopUp.show();
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    super.onActivityResult(requestCode, resultCode, data);

	    // Only the return from network settings is handled; without a connection nothing happens
	    // and the user stays on the intro.
	    if (requestCode == 0)
        {
        	if(Utility.isConnected(this))
        	{
        		// Refreshes the test list, categories and daily free test before retrying the
        		// purchase.
        		testManager.downloadTestDetailsList(this);
				
				testManager.downloadTestCategories(this);
				
				// Uses the device's zone id, such as "Europe/Paris", for the daily free test
				// request.
				String timeZone = TimeZone.getDefault().getID();
				testManager.downloadDailyFreeTest(timeZone,this);
				
				testManager.purchaseTest(position, IntroActivity.this);
        	}
        	
	    	
        }
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Queries the offer balance on every resume; the reply goes to getUpdatePoints, which
		// ignores it.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
	}
}
