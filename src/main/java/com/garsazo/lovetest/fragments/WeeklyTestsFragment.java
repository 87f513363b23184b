/*
 * Inflates the weekly tests screen and installs a static handler that opens a chosen test. A
 * message's what value is used as an index into the test manager's testDetailsDB; that entry's
 * test is loaded and started in TestActivity with a reward. A what of -1 is ignored. The handler
 * is replaced whenever the view is rebuilt, so it always refers to the latest root view.
 */
package com.garsazo.lovetest.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.test.Test;
import com.garsazo.lovetest.test.TestActivity;
import com.garsazo.lovetest.test.TestsManager;

public class WeeklyTestsFragment extends Fragment {

	//UI references
	private LinearLayout menu;


	//others
	TestsManager testManager;
	private View root;
	
	//for handler
	public static Handler handler;
	
	private int [] backgrounds = {R.drawable.bg_weekly_02,
			R.drawable.bg_weekly_01, R.drawable.bg_weekly_04};
	
    public static WeeklyTestsFragment newInstance() {
    	WeeklyTestsFragment f = new WeeklyTestsFragment();
        return f;
    }
    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		testManager = TestsManager.getInstance(getActivity().getApplicationContext());

		root = inflater.inflate(R.layout.fragment_weekly_menu,
				container, false);


		menu = (LinearLayout) root.findViewById(R.id.fragment_weekly_menu);

		Display display = getActivity().getWindowManager().getDefaultDisplay();

		//get available size of the display
		int offset = (int) (root.getResources().getDimension(R.dimen.action_bar)+
				root.getResources().getDimension(R.dimen.swipe_tab)+
				root.getResources().getDimension(R.dimen.ad_height)+
				2*root.getResources().getDimension(R.dimen.general_margin));

		// Half the display width less a little, e.g. a 1080-pixel width gives 514.
		int bigHeight = (int)((display.getWidth())/2.1);
		// Display height minus the bars and margins, split in three; for 1920 with an offset of
		// 300 each gets 540.
		int smallHeight = (display.getHeight()-offset)/3;


		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				// Any other value must be a valid index into testDetailsDB.
				if (msg.what != -1){

					Intent launchTest = new Intent(root.getContext(), TestActivity.class);
					
					Bundle bundle = new Bundle();
					String id = testManager.testDetailsDB.get(msg.what).getTestID();
					
					Test test = testManager.loadTest(root.getContext(),
							id, -1);
					
					bundle.putBoolean("giveReward", true);
					bundle.putSerializable("test", test);
					
					launchTest.putExtras(bundle);

					startActivity(launchTest);

				}
				
			}
		};



		return root;
	}


}
