/*
 * Horizontal layout that builds one title view per adapter page and recolours the titles when a
 * page is selected. It reacts only once it has been added as the pager's page-change listener.
 */
package com.garsazo.lovetest.tabs;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tab titles above a pager. It follows the pager's page changes and marks the title of
 * the current page.
 */
public class SwipeyTabs extends LinearLayout implements ViewPager.OnPageChangeListener {

	private static final int SELECTED_COLOR = Color.WHITE;
	private static final int NORMAL_COLOR = Color.rgb(170, 170, 170);

	public SwipeyTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Replaces the titles with one per page of the adapter, each taking an equal share of the
	 * width. The first page starts marked.
	 */
	public void setAdapter(TabsAdapter adapter) {
		// Clearing first keeps repeated calls from adding a second set of titles.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView title = adapter.getTabTitleView(i, this);
			// Width 0 with weight 1 splits the row evenly: three titles get a third each.
			addView(title, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
		markPage(0);
	}

	/**
	 * Titles change only on selection, not while a page is dragged.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		markPage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Selects the title at position and gives it the selected colour; the others are unselected.
	 */
	private void markPage(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// Every child must be a TextView, since this cast covers all of them; a position
			// outside the row marks none.
			TextView title = (TextView) getChildAt(i);
			boolean selected = (i == position);
			title.setSelected(selected);
			title.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}
}
