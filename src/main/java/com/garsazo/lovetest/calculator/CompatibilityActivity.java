/*
 * Shows the calculator's compatibility result. onCreate loads the score, the result index and two
 * life path numbers from the "LoveTestCHallenge" preferences, and init shows the result title and
 * the percentage and draws a heart filled up to the score. init also derives an LPN index from the
 * two life path numbers, and saveScore writes it back with the score before the details button is
 * wired, so CalculatorDetailsActivity finds it when opened. Back returns to the calculator tab of
 * MainTabsActivity.
 */
package com.garsazo.lovetest.calculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsazo.lovetest.basic.BaseActivity;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.online.ActionBar;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.tabs.MainTabsActivity;

public class CompatibilityActivity extends BaseActivity {
	/**
	 * Static references set by init and onCreate, shared with anything that reads them after this
	 * screen has been created.
	 */
	public static Button detailsBtn;

	public static ImageView heart;

	public static TextView titleText;

	public static TextView percentageText;

	public static CompatibilityActivity compatibilityScreen;

	String[] results;

	/**
	 * Expected to lie between 0 and 100, since it sets both the percentage text and the heart's
	 * fill height.
	 */
	int calculator_Score;

	int calculator_Result;
	
	int calculator_LPNumber1;
	
	int calculator_LPNumber2;
	
	int resultLPN;
	
	public ActionBar actionBar = ActionBar.newInstance(this);

	
	
	/**
	 * Returns to the main tabs on the calculator tab, with FLAG_ACTIVITY_CLEAR_TOP removing the
	 * activities above it.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		
		Intent mIntent = new Intent(this,MainTabsActivity.class);
		mIntent.setFlags(  Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle mBundle = new Bundle();
		mBundle.putInt("position", MainTabsActivity.CALCULATOR_TAB);
		mIntent.putExtras(mBundle);
		startActivity(mIntent); 
		
		finish();
		
	}

	public int loadResults() {
		int result = 0;
		SharedPreferences restorePrefs = this.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		result = restorePrefs.getInt("Calculator_Result", 0);
		return result;
	}

	public int loadScore() {
		int score = 0;
		SharedPreferences restorePrefs = this.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		score = restorePrefs.getInt("Calculator_Score", 0);
		return score;
	}
	
	public int loadLife1Results() {
		int lifePNumber1 = 0;
		SharedPreferences restorePrefs = this.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		lifePNumber1 = restorePrefs.getInt("LifePathNumber", 0);
		return lifePNumber1;
	}
	
	public int loadLife2Results() {
		int lifePNumber2 = 0;
		SharedPreferences restorePrefs = this.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		lifePNumber2 = restorePrefs.getInt("LifePathNumber2", 0);
		return lifePNumber2;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator_result);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Read by the details button listener to start the next screen and to finish this one.
		compatibilityScreen = this;

		
		results = getResources().getStringArray(R.array.vCompatibilityTypes);
	

		calculator_Score = loadScore();

		calculator_Result = loadResults();
		
		calculator_LPNumber1 = loadLife1Results();
		calculator_LPNumber2 = loadLife2Results();
		
		init();
		
		actionBar.initActionBar(Utility.heartsNumber, Utility.coinsNumber, -1);
	}

	void init() {

		titleText = (TextView) findViewById(R.id.titleText);

		// The stored result index must be below the length of vCompatibilityTypes; when absent it
		// defaults to 0.
		titleText.setText(results[calculator_Result]);

		percentageText = (TextView) findViewById(R.id.compatibilityScoreText);
		percentageText.setText(calculator_Score + "%");

		heart = (ImageView) findViewById(R.id.heart);

		Bitmap resultHeartFill = BitmapFactory.decodeResource(getResources(), R.drawable.calculator_fullheart);
		Bitmap resultHeartShape = BitmapFactory.decodeResource(getResources(), R.drawable.calculator_emptyheart);

		// A mutable copy is required because a Canvas can only draw into a mutable bitmap; the
		// decoded shape is recycled once copied.
		Bitmap resultHeart = resultHeartShape.copy(resultHeartShape.getConfig(), true);

		resultHeartShape.recycle();
		Canvas c = new Canvas(resultHeart);
		// Fill the heart from the bottom up to the score percentage
		c.clipRect(0, (c.getHeight() * (100 - calculator_Score) / 100), c.getWidth(), c.getHeight());
		c.drawBitmap(resultHeartFill, 0, 0, null);
		resultHeartFill.recycle();
		heart.setImageBitmap(resultHeart);
		
		// Every pass assigns the same value, 9*(n1-1)+(n2-1), so 3 and 5 give 22, and numbers from
		// 1 to 9 give 0 to 80; if either number is below 1, the loops never run and resultLPN
		// keeps its default of 0.
		for (int i=1;i<=calculator_LPNumber1;i++){
			for (int j=1;j<=calculator_LPNumber2;j++){
				resultLPN= 9*(calculator_LPNumber1-1)+(calculator_LPNumber2-1);
			}
		}
		
		saveScore();

		initResults();

	}
	
	public void saveScore() {
		
		SharedPreferences someData = getSharedPreferences("LoveTestCHallenge", MODE_PRIVATE);
		Editor dataEditor = someData.edit();
		
		dataEditor.putInt("LPN", resultLPN);
		
		dataEditor.putInt("Calculator_Score", calculator_Score);
		
		// commit writes synchronously, so both values are stored before the details button can
		// open CalculatorDetailsActivity.
		dataEditor.commit();
	}

	void initResults() {

		
		detailsBtn = (Button) findViewById(R.id.detailsBtn);
		detailsBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View lpress) {
				Intent nextScreen = new Intent(compatibilityScreen, CalculatorDetailsActivity.class);
				startActivity(nextScreen);
				// This screen finishes after starting details, so going back from details does not
				// return here.
				compatibilityScreen.finish();
			}
		});

	}

	

	protected void onDestroy() {
		super.onDestroy();
	}

}
