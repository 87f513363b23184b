/*
 * Shows a finished test's result text, advice text or both for the score reached, as swipeable
 * tabs. onCreate reads the test and score from the intent extras, checks whether the result and
 * advice entries at that score are non-empty, and picks the tab titles. The titles array sets the
 * page count through TabsAdapter, so with neither entry there are no pages. SwipeyTabs and the
 * pager share one adapter, and the tabs follow the pager as its page change listener.
 */
package com.garsazo.lovetest.tabs;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.garsazo.ads.AMAAdMob;
import com.garsazo.lovetest.basic.BaseFragmentActivity;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.online.ActionBar;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.test.Test;

public class ResultsTabsActivity extends BaseFragmentActivity {

    public static final int RESULTS = 0;
    public static final int ADVISES = 1;

    TabsAdapter mAdapter;
    /**
     * Static so TabsAdapter's title click handler can reach it through getmPager; each onCreate
     * replaces it.
     */
    private static ViewPager mPager;
    private SwipeyTabs mTabs;
    private ActionBar actionBar = ActionBar.newInstance(this);      
    
    public static ViewPager getmPager(){
        return mPager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_results_advice_tabs);

        String[] titles={};
        Test test = null;
        int score = 0;
        
        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            test = (Test)extras.getSerializable("test");
            // getInt returns 0 when the key is missing, so a missing score reads the first result
            // and advice.
            score = extras.getInt("test_result");
        }

        boolean hasResults = false;
        boolean hasAdvices = false;

        if(test != null) {            
            String[] results = test.getResults();
            String[] advices = test.getAdvises();
            
            // The length check keeps score a valid index: with three results, a score of 3 gives
            // no results tab.
            if(results != null && results.length > score)
                if(!results[score].equals("")) {
                    hasResults = true;
                }
            if(advices != null && advices.length > score)
                if(!advices[score].equals("")) {
                    hasAdvices = true;
                }
        }
        

        // For example, an empty result but non-empty advice at the score gives one advice title,
        // and TabsAdapter then builds a single advice page.
        if(hasResults && hasAdvices)
            titles = getResources().getStringArray(R.array.results_title_bar);
        else if(hasAdvices)
            titles = new String[]{getResources().getString(R.string.advises)};
        else if(hasResults)
            titles = new String[]{getResources().getString(R.string.results)};


        // Tab type 3 selects the results branch in TabsAdapter; hasResults puts the result page
        // first.
        mAdapter = new TabsAdapter(super.getSupportFragmentManager(), titles, 3, hasResults);

        mTabs = (SwipeyTabs)findViewById(R.id.swipeytabs);
        mTabs.setAdapter(mAdapter);

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(mTabs);

        mTabs.invalidate();
        
        actionBar.initActionBar(Utility.heartsNumber, Utility.coinsNumber, 3);
        
        if(Utility.activateAds) {
            // activateAds is loaded from saved settings in LogoActivity.
            AMAAdMob.startAMAAdInterstitialActivity(this, 3, this);
        }
    }

}
