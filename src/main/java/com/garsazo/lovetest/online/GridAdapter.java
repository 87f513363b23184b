/*
 * Builds one grid cell for each entry of a test-index array and wires each cell's tap to the next
 * screen. Each cell shows a test's title, category and a label chosen by tab and test state: on
 * tab 1, owned tests get a start label and launch the test, and unowned ones show their price and
 * open the intro screen. On any other tab, tests with a stored result open the results screen, and
 * tests without one hide the label. The test index is stored as the cell's view id, and the tap
 * handlers read it back to look the test up in the shared details table.
 */
package com.garsazo.lovetest.online;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsazo.lovetest.tabs.ResultsTabsActivity;
import com.garsazo.lovetest.test.TestActivity;
import com.garsazo.lovetest.test.TestDetails;
import com.garsazo.lovetest.test.TestsManager;

public class GridAdapter extends BaseAdapter
{
	/**
	 * Used to launch screens from the tap handlers, so it must be able to start activities.
	 */
	private Context context;
	/**
	 * Selects the cell layout rules in getView; only the value 1 gets the start-or-price
	 * behaviour.
	 */
	private int tab;
	/**
	 * Keys into testDetailsDB, one per cell and in display order.
	 */
	private int[] index;
	
	public void notifyDataSetChanged() 
	{
     	super.notifyDataSetChanged();

    }
	
	/**
	 * Shared manager singleton that holds the details table and loads full tests.
	 */
	TestsManager testManager;
	
	public GridAdapter(Context context, int tabIndex, int[] testIndex) 
    {
		this.context = context;
		this.tab = tabIndex;
		this.index = testIndex;
		testManager = TestsManager.getInstance(context);
    }
	
	/**
	 * One cell per index, so an empty array shows an empty grid.
	 */
	public int getCount() 
	{
		return index.length;
    }
 
    /**
     * Cells carry their data through the view id instead, so callers using getItem get nothing.
     */
    public Object getItem(int position) 
    {
        return null;
    }
 
    /**
     * The id is the grid position, not the test index stored on the view.
     */
    public long getItemId(int position) 
    {
        return position;
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	LinearLayout grid;
    	// A fresh cell is inflated on every call, so ids, listeners and visibility never carry
    	// over from another position.
    	grid = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell,parent, false);

        TextView view = (TextView) grid.findViewById(R.id.test_title);
       
        TextView price=(TextView) grid.findViewById(R.id.price);
        TextView categ = (TextView) grid.findViewById(R.id.category);
        
        
        // Out-of-range positions get the inflated cell with no text and no tap handler.
        if(position< index.length)
        {
        	final TestDetails test = testManager.testDetailsDB.get(index[position]); 
        	
        	view.setText(test.getTitle());
        
        	view.setTypeface(null, Typeface.ITALIC);
        
        	// Lets the tap handlers find the test again, e.g. with index {3, 7}, position 1 gets
        	// id 7, and a tap loads test 7.
        	grid.setId(index[position]);
        	categ.setText(testManager.getCategoryString(test.getCategory()));
        	categ.setTextColor(Color.rgb(255, 210, 140));
        	
        	if(tab==1)
        	{
	        	if (test.getOwned()==1)
	        	{
	        		price.setText(R.string.btn_start);
	        		price.setTextColor(Color.WHITE);
	        		
	        		grid.setOnClickListener(new View.OnClickListener() {
						
	        			public void onClick(View v) 
						{
							Intent launchTest = new Intent(context, TestActivity.class);
					        Bundle bundle = new Bundle();
					        // The full test is loaded at tap time from the id, not when the cell
					        // is built.
					        bundle.putSerializable("test", testManager.loadTest(context,v.getId()));
					        // The reward flag is true only while the stored result is -1.
					        if(testManager.testDetailsDB.get(v.getId()).getResult()!=-1)
					        {
					        	bundle.putBoolean("giveReward",false);
					        }
					        else
					        {
					        	bundle.putBoolean("giveReward",true);
					        }

					        launchTest.putExtras(bundle);
					        context.startActivity(launchTest);
						}
					});
	        	}
	        	else
	        	{
		        	price.setVisibility(View.VISIBLE);
		        	
		        	// A price of 0 shows a FREE label instead of an amount.
		        	if(test.getPrice()==0)
		        	{
		        		price.setText(Html.fromHtml( "<b><big> <font color='#ff8cfb'>FREE</font></b>"));
		        	}
		        	else
		        	{
		        		price.setText(Html.fromHtml( "<b> <font color='#FFFFFF'>"+test.getPrice()+"</font></big></b>"+
		        				"<font color='#ff8cfb'><br>Hearts</font>"));
		        	}
		        	
		        	
		        	grid.setOnClickListener(new View.OnClickListener() {
						
	        			public void onClick(View v) 
						{
							Intent launchTest = new Intent(context, IntroActivity.class);
					        Bundle bundle = new Bundle();
					    	// The intro screen reads this key as the test index into the details
					    	// table.
					    	bundle.putInt("position", v.getId());
					        
					    	launchTest.putExtras(bundle);
					        context.startActivity(launchTest);
						}
					});
	        	}
        	}
        	else
        	{
        		// With result -1 no tap handler is set, so tapping the cell does nothing.
        		if(test.getResult()==-1)
        		{
        			price.setVisibility(View.INVISIBLE);
        		}
        		else
        		{
        			price.setText(R.string.btn_details);
        			price.setTextColor(Color.WHITE);
        			grid.setOnClickListener(new View.OnClickListener() {
						
	        			public void onClick(View v) 
						{
	        				Intent launchTest = new Intent(context, ResultsTabsActivity.class);
	        		        Bundle bundle = new Bundle();
	        		        // The result comes from the test captured when the cell was built,
	        		        // while the test itself is reloaded by id.
	        		        bundle.putInt("test_result", test.getResult());
	        		        bundle.putSerializable("test", testManager.loadTest(context,v.getId()));

	        		        launchTest.putExtras(bundle);
	        		        context.startActivity(launchTest);
	        				
						}
					});
        		}
        	}
        }
        return grid;
    }
    
}
