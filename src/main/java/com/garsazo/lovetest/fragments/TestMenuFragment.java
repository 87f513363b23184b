/*
 * Builds the test menu screen: buttons that open a new test, the test list, the results tabs and
 * two pager tabs, plus a daily free-test button whose countdown text is refreshed about every six
 * seconds. FreeTestThread drives that refresh by messaging the static handlerFreeTest, which calls
 * updateFreeTestButton on the thread that built the view; the refresh sets freeTestActive, and the
 * free-test click acts only when it is true. Missing network or login details route the list
 * button to a reused pop-up dialog. onDestroy must stop the thread and clear handlerFreeTest, and
 * the settings pop-up's request code 0 is answered in onActivityResult.
 */
package com.garsazo.lovetest.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.garsazo.lovetest.basic.BaseActivity;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.online.IntroActivity;
import com.garsazo.lovetest.online.LoginActivity;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.tabs.MainTabsActivity;
import com.garsazo.lovetest.tabs.TestTabsActivity;
import com.garsazo.lovetest.test.TestActivity;
import com.garsazo.lovetest.test.TestsManager;

import java.util.TimeZone;

public class TestMenuFragment extends Fragment {
	
	//intents
	String new_test;
	
	//showInfo pop-up types
	private final int POP_UP_OFFLINE_REGISTER = 0;
	private final int POP_UP_OFFLINE_LOGIN = 1;

	//UI references
	Button freeTest;
	
	//others
	int newTestPosition;
	TestsManager testManager;
	private Dialog registerPopUp;
	
	//for handler
	public static Handler handler;
	Button test;
	
	private boolean freeTestActive = false;
	
    public static TestMenuFragment newInstance() {
    	TestMenuFragment f = new TestMenuFragment();
        return f;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		testManager = TestsManager.getInstance(getActivity().getApplicationContext());

		final View root = inflater.inflate(R.layout.fragment_test_menu,
				container, false);

		//Menu items
		SpannableString content = new SpannableString("");
		test = (Button) root.findViewById(R.id.test_do_test);
		// Worked out once each time the view is created, so the test button keeps this position
		// until the view is rebuilt.
		newTestPosition = testManager.determineNewTest();

		test.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
					// -1 means no new test was found, and the click then does nothing.
					if (newTestPosition != -1){

					Intent launchTest = new Intent(root.getContext(), IntroActivity.class);
					
					Bundle bundle = new Bundle();
					bundle.putInt("position", newTestPosition);
					launchTest.putExtras(bundle);

					root.getContext().startActivity(launchTest);
				
				}
			
			}
		});



		//test list
		content = new SpannableString(getResources().getString(R.string.test_list));
		Button list = (Button) root.findViewById(R.id.test_list);
		list.setText(content);
		list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				

				if (!Utility
						.isConnected(getActivity())) {
					
					// Offline with both a saved id and token offers the login pop-up, whose second
					// button opens network settings; with either one empty it offers registration.
					if (!SaveManager.loadLoginId(root.getContext()).equals("") && 
							!SaveManager.loadLoginToken(root.getContext()).equals("")){
						showInfo(getActivity(), POP_UP_OFFLINE_LOGIN);
						return;
					}else{
						showInfo(getActivity(), POP_UP_OFFLINE_REGISTER);

						return;
					}


				}
						// Online but lacking either credential still needs registration before the
						// list can open.
						if (SaveManager.loadLoginId(root.getContext()).equals("") || 
								SaveManager.loadLoginToken(root.getContext()).equals("")){
							showInfo(getActivity(), POP_UP_OFFLINE_REGISTER);
							return;
						}
						Intent intent = new Intent(root.getContext(), TestTabsActivity.class);

						Bundle bundle = new Bundle();
						// Tab 1 of TestTabsActivity holds the list; the results button below uses
						// tab 2 with the same position 0.
						bundle.putInt("position", 0);
						bundle.putInt("tab", 1);
						intent.putExtras(bundle);
							startActivity(intent);
			}
		});

		//test results
		content = new SpannableString(getResources().getString(R.string.test_results));
		Button results = (Button) root.findViewById(R.id.test_results);
		results.setText(content);
		results.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
					Intent intent = new Intent(root.getContext(), TestTabsActivity.class);

					Bundle bundle = new Bundle();
					bundle.putInt("position", 0);
					bundle.putInt("tab", 2);
					intent.putExtras(bundle);
					
					startActivity(intent);
			}
		});

		// A no-argument Handler runs on the thread that calls onCreateView, so the button updates
		// sent from FreeTestThread reach the views on that thread.
		handlerFreeTest = new Handler(){


			@Override 
			public void handleMessage(Message msg) { 

				updateFreeTestButton();

			} 
		};

		// Must start after handlerFreeTest is assigned, because run() posts through it. The thread
		// of an earlier view of this fragment is interrupted, which ends it.
		if (freeTestThread != null)
			freeTestThread.interrupt();
		freeTestThread = new FreeTestThread();
		freeTestThread.start();

		//Preparation test
		Button testLottery = (Button) root.findViewById(R.id.test_lottery);
		testLottery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabsActivity.getmPager().setCurrentItem(MainTabsActivity.LOTTERY_TAB);
			}
		});

		
		Button freeTests = (Button) root.findViewById(R.id.test_do_free_test);
		freeTests.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabsActivity.getmPager().setCurrentItem(MainTabsActivity.CALCULATOR_TAB);
				
			}
		});

		// Any message sent here marks the free test inactive, requests a new daily test id for the
		// device time zone, and opens the current free test with a reward. Its id is taken before
		// the download of the next one, which may end first.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				freeTestActive = false;
				String boughtTestId = testManager.freeTestId;

				String timeZone =  TimeZone.getDefault().getID();

				//download a new test id for the daily test
				testManager.downloadDailyFreeTest(timeZone, root.getContext());
				

				Intent launchTest = new Intent(root.getContext(), TestActivity.class);
				
				Bundle bundle = new Bundle();
				
				bundle.putSerializable("test",testManager.loadTest(root.getContext(),
						boughtTestId, -1));
				bundle.putBoolean("giveReward", true);
				
				launchTest.putExtras(bundle);

				startActivity(launchTest);
				
			}
		};

		//free test
		freeTest = (Button) root.findViewById(R.id.button_free_test);
		// Placeholder text that updateFreeTestButton replaces straight away when online and the
		// start date is known.
		freeTest.setText(R.string.test_comming_soon);
		
		updateFreeTestButton();
		
		
		
		
		freeTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//if free test is active, launch the test
				if (freeTestActive){
					// freeTestActive is true only while the last refresh found the countdown at
					// zero minutes or less.
					testManager.purchaseTest(-1, root.getContext(), testManager.freeTestId);
				}
				
			}
		});

		Utility.setFont(root.getContext(), //context
				(ViewGroup)root.findViewById(R.id.fragment_test_id)  //root view
				);

		return root;
	}
	
	//thread and handler for free
	FreeTestThread freeTestThread;
	/**
	 * Static, so it is shared across instances; the thread reads it on every tick, so messages
	 * reach whichever view assigned it last.
	 */
	private static Handler handlerFreeTest;
	
	@Override
	public void onDestroy() {
		// Order matters: the flag and interrupt end the loop, the handler is cleared so no late
		// update runs, and join waits for run to return.
		freeTestThread.stopThread();
		freeTestThread.interrupt();
		handlerFreeTest = null;
		
		
		 try {
             freeTestThread.join();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

		 freeTestThread = null;
		 
		super.onDestroy();
	}
	
	class FreeTestThread extends Thread { 

		/**
		 * Set by stopThread, by a failure inside run, or by a failed refresh; once true the loop
		 * ends and updateFreeTestButton returns at once.
		 */
		public boolean stopMe = false;

		private final Object lockObj = new Object(); 
		public void stopThread(){
			stopMe = true;
		}

		@Override
		public void run(){
			try{
				while (!stopMe && !interrupted()){
					synchronized (lockObj) { 
						// Nothing notifies lockObj, so this is a six-second pause; an interrupt
						// during it throws InterruptedException, which the catch turns into a
						// stop.
						lockObj.wait(6000);
						// Checked again after the pause so a stop requested while waiting sends no
						// last update.
						if (!stopMe){
							handlerFreeTest.sendEmptyMessage(0);
						}
						
					} 
				}
			}catch (Exception e){
				stopMe = true;
				currentThread().interrupt();
			}
		}
		
	}


	private void updateFreeTestButton(){

		// A stopped thread means the fragment is going away or an earlier refresh failed, so the
		// button is left as it is.
		if (freeTestThread != null && freeTestThread.stopMe){
			
			return;
		}
		
		
		try{

		// When offline nothing is changed, so the button keeps its earlier text and active state.
		if (Utility.isConnected(getActivity())){
			String free_test = getResources().getString(R.string.test_do_daily_free);
			

			//daily free test
			freeTestActive = false;
			
			if (testManager.startFreeDate != null){

				// Milliseconds still to wait; for 5,400,000 the code below gives hours 1, minutes
				// 30 and the text "1h:30m".
				long difference = Utility.calculateTimeToTest(testManager.startFreeDate);

				//milliseconds to hours and remaining minutes
				int hours = (int)(difference/3600000L);
				int minutes = (int)((difference%3600000L)/60000L);

				//change button name

				String menu = hours+"h:"+minutes+"m";

				String disponibleInFor = getResources().getString(R.string.test_free_available_in);

				if (hours > 0){
					// Wider screens also show the free test name in italics under the countdown.
					if (BaseActivity.wwidth >= 480){
					freeTest.setText(Html.fromHtml(
							new StringBuilder("<b>").append(disponibleInFor).
							append("</b> ").append(menu).append("\n\n<i>").append(testManager.freeTestName).append("</i>").toString()));
					}else{
						freeTest.setText(Html.fromHtml(new StringBuilder("<b>").append(disponibleInFor).
								append("</b> ").append(menu).toString()));
						
					}
				}else{
					// Covers zero and negative times: 30,000 ms gives minutes 0, and -120,000
					// gives hours 0 and minutes -2, so both mark the test active.
					if (minutes <= 0){
					freeTestActive = true;
						
						if (BaseActivity.wwidth >= 480){
						freeTest.setText(Html.fromHtml("<b>"+free_test+"</b>"+"\n\n<i>"+testManager.freeTestName+"</i>"));
						}else{
							freeTest.setText(Html.fromHtml("<b>"+free_test+"</b>"));
						}
					}else{
						if (BaseActivity.wwidth >= 480){
						// With hours 0 the prefix " 0" turns "0h:45m" into "00h:45m".
						freeTest.setText(Html.fromHtml("<b>"+disponibleInFor+"</b>"+" 0"+menu+"\n\n<i>"+testManager.freeTestName+"</i>"));
						}else{
							freeTest.setText(Html.fromHtml("<b>"+disponibleInFor+"</b>"+" 0"+menu));
						
						}
					}
				}

				
			}else{
				freeTest.setText(Html.fromHtml("<b>"+getString(R.string.test_comming_soon)+"</b>"));
			}

		}

		}catch (Exception e){
			// Any failure shows the coming-soon text and stops the thread, which ends all later
			// refreshes.
			if (freeTest != null){
				freeTest.setText(Html.fromHtml("<b>"+getString(R.string.test_comming_soon)+"</b>"));
			}
			if (freeTestThread != null){
				freeTestThread.stopMe = true;
			}
			e.printStackTrace();
		}

		}
	
	//show information
	public void showInfo(Context context, int popUp){

		if (registerPopUp == null){
			// Created once with the first context given; later calls reuse it and rebuild its
			// content, listeners and texts.
			registerPopUp = new Dialog(context, R.style.Theme_CustomDialog);
		}

		registerPopUp.setContentView(R.layout.popup);
		registerPopUp.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		registerPopUp.setOnKeyListener(new Dialog.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        // The search key is consumed so it does not reach the dialog.
		        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
		            return true;
		        }
		        return false;
		    }
		});


		TextView info  = (TextView) registerPopUp.findViewById(R.id.text);
		// Defaults fit the login case; the register case swaps in its own message and second
		// button text.
		int message = R.string.login_for_tests;
		int buttonText = R.string.offline_mode;
		int buttonText2 = R.string.login;
		if (popUp == POP_UP_OFFLINE_REGISTER){
			message = R.string.register_for_tests;
			buttonText  = R.string.offline_mode;
			buttonText2 = R.string.register;
		}


		info.setText(message);

		Button buy = (Button) registerPopUp.findViewById(R.id.buyBtn);

		buy.setText(buttonText);

		//offline mode button
		buy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Choosing offline mode is saved and opens the test list tab anyway.
				SaveManager.saveOfflineSelected(true, getActivity());
				
				
				Intent intent = new Intent(getActivity(), TestTabsActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putInt("position", 0);
				bundle.putInt("tab", 1);
				intent.putExtras(bundle);
						startActivity(intent);
						
					
				registerPopUp.dismiss();
			}
		});

		Button noBtn = (Button) registerPopUp.findViewById(R.id.noBtn);
		noBtn.setText(buttonText2);
		noBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				//intent to register
				if (popUp == POP_UP_OFFLINE_REGISTER){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
				
					getActivity().startActivity(intent);
				}else if (popUp == POP_UP_OFFLINE_LOGIN){
					//show network settings
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					// Request code 0 is the one onActivityResult checks, so returning from
					// settings can trigger a data refresh.
					startActivityForResult(intent, 0);
				}
				
				registerPopUp.dismiss();
			}
		});

		registerPopUp.show();
		return;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);

	  if (requestCode == 0) {
		  
		  // Only if the user came back connected: test details, categories and a new daily free
		  // test id for the device time zone are downloaded.
		  if (Utility.isConnected(getActivity())){
			//get daily free test list
				testManager.downloadTestDetailsList(getActivity());

				//get the free test category list
				testManager.downloadTestCategories(getActivity());

				String timeZone =  TimeZone.getDefault().getID();

				//download a new test id for the daily test
				testManager.downloadDailyFreeTest(timeZone, getActivity());
				
		
		}
	  }
	  }
	
}
