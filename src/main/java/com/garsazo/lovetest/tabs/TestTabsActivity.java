/*
 * Hosts the swipeable test catalogue. onCreate builds one TabsAdapter and gives it to both the
 * SwipeyTabs strip and the ViewPager, and the pager reports page changes to the strip so the two
 * stay in step. Tab titles come from saved categories when a login id and token are both stored,
 * and otherwise from a string-array resource. The pager is static, so getmPager returns the pager
 * of the most recently created instance. onResume refreshes the hearts and coins counters and
 * redraws the pages.
 */
package com.garsazo.lovetest.tabs;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.garsazo.ads.AMAAdMob;
import com.garsazo.ads.AMAAdMobConfig;
import com.garsazo.lovetest.basic.BaseFragmentActivity;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.online.ActionBar;
import com.garsazo.lovetest.online.R;

public class TestTabsActivity extends BaseFragmentActivity{

	
	public final static int LIBRARY_TAB = 0; 
	public final static int OCCASION_TAB = 1; 
	
	public final static int RESULT_NORMAL_TAB = 0; 
	public final static int RESULT_OCCASION_TAB = 1; 
	
	private String [] finalTitles;	
	private SwipeyTabs mTabs;
	private static ViewPager mPager;
	TabsAdapter mAdapter;

	public static AMAAdMob amaAds;
	
	public static ViewPager getmPager() {
		return mPager;
	}

	private ActionBar actionBar = ActionBar.newInstance(this);	

	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_test_tabs);
		
		// The ad instance is static, so it is fetched and configured only on the first creation in
		// the process, and later instances reuse it.
		if(amaAds == null){
			
			amaAds = AMAAdMob.getInstance(this);
			AMAAdMobConfig.setLoadInterval(40000);
			
			AMAAdMobConfig.setCustomGMGBannerIds(new int []{R.drawable.ama_banner1, R.drawable.ama_banner2});
			AMAAdMobConfig.setCustomGMGLinks(Utility.links);
			
		}
		
		
		// The launching intent must carry extras: "position" picks the first page shown and "tab"
		// the test type, where 2 sets the action bar to mode 2 and any other value sets mode 1.
		Bundle extras = getIntent().getExtras();
		int pos = extras.getInt("position");
		int typeOfTest = extras.getInt("tab");

		// set ActionBar
		if (typeOfTest == 2) actionBar.initActionBar(Utility.heartsNumber, Utility.coinsNumber, 2);
		else actionBar.initActionBar(Utility.heartsNumber, Utility.coinsNumber, 1);


		String[] tabTitles;
		if(!SaveManager.loadLoginId(this).equals("") && !SaveManager.loadLoginToken(this).equals("")){
			tabTitles = SaveManager.loadCategories(this);
		}
		else{
			tabTitles = getResources().getStringArray(R.array.test_title_bar);
		}

		// A null category list becomes an empty array, so the adapter always gets a non-null title
		// array.
		if(tabTitles == null){
			finalTitles = new String[0];
		}else{
			finalTitles = tabTitles;
		}
		
		mAdapter = new TabsAdapter(getSupportFragmentManager(), finalTitles, typeOfTest);

		mTabs = (SwipeyTabs) findViewById(R.id.swipeytabs);
		mTabs.setAdapter(mAdapter);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		// let the SwipeyTabs follow the pager's page changes
		mPager.setOnPageChangeListener(mTabs);


		mTabs.invalidate();
		mPager.setCurrentItem(pos);

	}


	@Override
	protected void onResume() {
		
		super.onResume();

		// mPager is static and set in onCreate, so this check skips the refresh only while no
		// instance has created its pager yet.
		if (mPager != null) {
			actionBar.setHearts(Utility.heartsNumber);
			actionBar.setCoins(Utility.coinsNumber);
			mPager.getAdapter().notifyDataSetChanged();
		} 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
