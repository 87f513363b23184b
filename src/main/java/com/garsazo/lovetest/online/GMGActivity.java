/*
 * Full-screen activity that sets its image to the first id AMAAdMobConfig returns and, on the
 * button, moves to MainTabsActivity and closes itself.
 */
package com.garsazo.lovetest.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.garsazo.ads.AMAAdMobConfig;
import com.garsazo.lovetest.basic.BaseActivity;
import com.garsazo.lovetest.tabs.MainTabsActivity;

/**
 * "More games" screen. It shows the first custom GMG banner given to AMAAdMobConfig and a button
 * that goes on to the main tabs.
 */
public class GMGActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		// Without configured banners the image stays empty.
		ImageView banner = (ImageView) findViewById(R.id.banner);
		int[] bannerIds = AMAAdMobConfig.getCustomGMGBannerIds();
		// Only the first id is used; further ids change nothing here.
		if (bannerIds != null && bannerIds.length > 0) {
			banner.setImageResource(bannerIds[0]);
		}

		Button continueButton = (Button) findViewById(R.id.BannerButton);
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GMGActivity.this, MainTabsActivity.class);
				// CLEAR_TOP closes whatever sits above an existing MainTabsActivity in the task;
				// finish then removes this screen, so Back does not return to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			}
		});
	}
}
