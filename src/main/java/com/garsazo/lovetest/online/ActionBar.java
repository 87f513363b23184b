package com.garsazo.lovetest.online;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.tabs.MainTabsActivity;
import com.pocketchange.android.PocketChange;

@SuppressWarnings("deprecation")
public class ActionBar
{

	private Activity mActivity;

	private Button homeButton;

	private Button heartsButton;

	private Button settingButton;

	private Button coinsButton;


	/**
	 * The activity is held for the bar's whole life. Its layout must contain R.id.actionbar with
	 * the home, settings, hearts and coins views before initActionBar is called.
	 */
	public static ActionBar newInstance(Activity activity)
	{
		ActionBar ab = new ActionBar(activity);
		return ab;
	}


	private ActionBar(Activity activity)
	{
		this.mActivity = activity;
	}


	/**
	 * Initializes action bar buttons & initializes and sets actions on user
	 * clicks.
	 * 
	 * @param hearts
	 * @param coins
	 * @param tabID
	 *            0 for home, -2 hides the counters and shows the logo
	 */
	public void initActionBar(int hearts, int coins, int tabID)
	{
		ViewGroup layout = (ViewGroup) mActivity.findViewById(R.id.actionbar).findViewById(R.id.action_bar_id);
		this.homeButton = (Button) mActivity.findViewById(R.id.actionbar).findViewById(R.id.home);
		
		// if home
		if (tabID == 0)
		{
			homeButton.setBackgroundResource(R.drawable.pocket_change_logo);
			homeButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if(Utility.isConnected(mActivity))
					{
						PocketChange.openShop();
					}
				}
			});
		}
		else
		{
			// With tabID -2 the home button gets no click listener, so the logo shown in that mode
			// does nothing when tapped.
			if(tabID != -2)
			{

				homeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						goHome();
					}
				});
			}
		}

        // settings button
		this.settingButton = (Button) mActivity.findViewById(R.id.actionbar).findViewById(R.id.settings);
		settingButton.setVisibility(View.INVISIBLE);

        // hearts button
		this.heartsButton = (Button) mActivity.findViewById(R.id.actionbar).findViewById(R.id.hearts);
		heartsButton.setText(hearts + "");
		heartsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                // hearts button clicked
                if (mActivity instanceof MainTabsActivity) { // if hearts button clicked at home
                    // Already on the tab screen, so only the pager page changes. SHOP_TAB is also
                    // the "position" extra sent below, so both paths land on the same tab.
                    MainTabsActivity.getmPager().setCurrentItem(MainTabsActivity.SHOP_TAB);

                    // else goes to home screen & selects proper tab
                } else
                {
                    Intent intent = new Intent(mActivity, MainTabsActivity.class);
                    // CLEAR_TOP reuses an existing MainTabsActivity and drops the activities above
                    // it. Finishing this one keeps it off the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", MainTabsActivity.SHOP_TAB);
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                }
            }
		});

        this.coinsButton = (Button) mActivity.findViewById(R.id.actionbar).findViewById(R.id.coins);
		coinsButton.setText(coins + "");
		coinsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

                if (mActivity instanceof MainTabsActivity) { // if coins button clicked at home
                    // LOTTERY_TAB is also the "position" extra below.
                    MainTabsActivity.getmPager().setCurrentItem(MainTabsActivity.LOTTERY_TAB);


                    // else goes to home screen & selects proper tab
                } else
                {
                    Intent intent = new Intent(mActivity, MainTabsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", MainTabsActivity.LOTTERY_TAB);
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                }
            }
		});
		// This runs last, so it overrides the counter visibility and the home background set
		// earlier.
		if (tabID == -2)
		{
			heartsButton.setVisibility(View.INVISIBLE);
			coinsButton.setVisibility(View.INVISIBLE);
			settingButton.setVisibility(View.INVISIBLE);
			homeButton.setBackgroundResource(R.drawable.logo);
		}
	}


    /**
     * Set remaining hearts value.
     */
	public void setHearts(int hearts)
	{
		// Valid only after initActionBar, which looks up the buttons.
		heartsButton.setText(hearts + "");
	}


    /**
     * Set remaining coins value.
     */
	public void setCoins(int coins)
	{
		coinsButton.setText(coins + "");
	}


    /**
     * Go home.
     */
	public void goHome()
	{
		// Does nothing when called from MainTabsActivity itself.
		if(!(mActivity instanceof MainTabsActivity))
		{
			Intent intent = new Intent(mActivity, MainTabsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putInt("position", MainTabsActivity.TEST_TAB);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
			mActivity.finish();
		}
	}
}
