/*
 * Full-screen activity that fills the greeting with the name SaveManager loads, then offers two
 * exits, DataFormActivity or MainTabsActivity. Each exit starts its screen with CLEAR_TOP and then
 * finishes this one. It sets up the action bar from Utility's counters and applies the app font
 * last.
 */
package com.garsazo.lovetest.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garsazo.lovetest.basic.BaseActivity;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.tabs.MainTabsActivity;

/**
 * Welcome screen shown after a registration. It greets the user by the saved name and offers to
 * fill in the profile or to go on to the main tabs.
 */
public class WelcomeActivity extends BaseActivity {

	public ActionBar actionBar = ActionBar.newInstance(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Content is set before any findViewById, since the lookups below need the inflated
		// layout.
		setContentView(R.layout.activity_welcome);

		TextView welcomeText = (TextView) findViewById(R.id.welcome_text);
		// welcome_body is a format string; the saved name becomes its first argument.
		welcomeText.setText(getString(R.string.welcome_body, SaveManager.loadUserName(this)));

		Button createProfile = (Button) findViewById(R.id.ok);
		createProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, DataFormActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				// Both exits finish this activity, so Back never leads to the welcome screen
				// again.
				finish();
			}
		});

		Button skip = (Button) findViewById(R.id.skip);
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, MainTabsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			}
		});

		// Initializes action bar without counters
		actionBar.initActionBar(Utility.heartsNumber, Utility.coinsNumber, -2);
		// The layout has no root id of its own, so the font is set on the whole content view.
		Utility.setFont(this, (ViewGroup) findViewById(android.R.id.content));
	}
}
