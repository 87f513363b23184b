/*
 * Supplies the pager fragments and clickable tab title views for three screens, chosen by the tab
 * type: 0 for the main menu, 1 or 2 for test lists, and any other value for result and advice
 * pages. getCount returns titles.length, so the titles array given by the caller also fixes how
 * many pages exist. getItemPosition returns POSITION_NONE, so after notifyDataSetChanged the pager
 * treats every page as changed.
 */
package com.garsazo.lovetest.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsazo.lovetest.calculator.CalculatorActivity;
import com.garsazo.lovetest.fragments.ListTestsFragment;
import com.garsazo.lovetest.fragments.LotteryMenuFragment;
import com.garsazo.lovetest.fragments.ResultsFragment;
import com.garsazo.lovetest.fragments.ShopMenuFragment;
import com.garsazo.lovetest.fragments.TestMenuFragment;
import com.garsazo.lovetest.online.R;

public class TabsAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private int tab;
    private boolean hasResults;

    public TabsAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * hasResults stays false, which only matters for the result and advice branch.
     */
    public TabsAdapter(FragmentManager fm, String[] titles, int tab) {
        super(fm);
        this.titles = titles;
        this.tab = tab;
    }

    public TabsAdapter(FragmentManager fm, String[] titles, int tab, boolean hasResults) {
        super(fm);
        this.titles = titles;
        this.tab = tab;
        this.hasResults = hasResults;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // In case 0, a position that matches none of the four tab constants has no break, so it
        // falls into case 1 and gets ListTestsFragment.newInstance(0, position).
        switch (tab) {
        case 0:
            if (position == MainTabsActivity.TEST_TAB) {
                fragment = TestMenuFragment.newInstance();
                break;
            } else if (position == MainTabsActivity.CALCULATOR_TAB) {
                fragment = CalculatorActivity.newInstance();
                break;
            } else if (position == MainTabsActivity.LOTTERY_TAB) {
                fragment = LotteryMenuFragment.newInstance();
                break;
            } else if (position == MainTabsActivity.SHOP_TAB) {
                fragment = ShopMenuFragment.newInstance();
                break;
            }
            // other positions fall through to the tests list

        case 1:
        case 2:
            // The tab type and position are passed on, so the list fragment can tell which list
            // and page it shows.
            fragment = ListTestsFragment.newInstance(tab, position);
            break;

        default:
            // With hasResults false, every position gets the advice. Only position 0 with
            // hasResults true gets the result.
            if(position == 0) {
                if(!hasResults) {
                    fragment = ResultsFragment.newInstance(ResultsTabsActivity.ADVISES);
                } else {
                    fragment = ResultsFragment.newInstance(ResultsTabsActivity.RESULTS);
                }
            } else 
                fragment = ResultsFragment.newInstance(ResultsTabsActivity.ADVISES);
            break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * The click handler drives the pager of the activity that owns this adapter, by tab type as in
     * getItem.
     */
    public TextView getTabTitleView(final int position, SwipeyTabs root) {
        TextView v = (TextView) LayoutInflater.from(root.getContext()).inflate(R.layout.tab_title, root, false);
        // position must be below titles.length, the same bound getCount gives the pager.
        v.setText(titles[position]);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                (tab == 0 ? MainTabsActivity.getmPager() : tab <= 2 ? TestTabsActivity.getmPager()
                        : ResultsTabsActivity.getmPager()).setCurrentItem(position);
            }

        });
        return v;
    }
        
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
