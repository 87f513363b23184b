/*
 * Shows the detail text for a calculator result, together with both life path numbers. onCreate
 * reads three ints from the "LoveTestCHallenge" preferences, fills the score line with the two
 * life path numbers, and picks the detail paragraph from the calculator_details array by the
 * stored LPN index, which CompatibilityActivity writes before it opens this screen. The share
 * button passes that same paragraph to share with a subject built from string resources. Static
 * fields expose the loaded values and the current instance.
 */
package com.garsazo.lovetest.calculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsazo.lovetest.basic.BaseFragmentActivity;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.online.ActionBar;
import com.garsazo.lovetest.online.R;

public class CalculatorDetailsActivity extends BaseFragmentActivity {
	/**
	 * Set in onCreate and used by onKeyDown to finish this screen.
	 */
	public static CalculatorDetailsActivity calculatorResultDetails;

	public static int test_Result;

	public static int calc_Result1;

	public static int calc_Result2;

	String[] results;

	private int previousState = 0;
	
	
	
	private boolean share;
	
	public ActionBar actionBar = ActionBar.newInstance(this);

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Each loader returns 0 when its key has never been written.
	 */
	public int loadTestResults() {
		int result = 0;
		SharedPreferences restorePrefs = this.getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE);
		result = restorePrefs.getInt("LPN", 0);
		return result;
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
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Resources res = getResources();
		setContentView(R.layout.calculator_details);

	

		// LPN is used directly as an index into this array, so it must be below the array's
		// length; when LPN is absent, the default 0 shows the first entry.
		results = res.getStringArray(R.array.calculator_details);

		test_Result = loadTestResults();
		TextView txt = (TextView) findViewById(R.id.titleDetailsText);

		txt.setText(R.string.detailsTitle);

		calc_Result1 = loadLife1Results();
		calc_Result2 = loadLife2Results();

		TextView score = (TextView) findViewById(R.id.score);

		String score1 = String.valueOf(calc_Result1);

		String score2 = String.valueOf(calc_Result2);

		// Each "@" in the you and partener strings is replaced by the number, so a life path
		// number of 7 puts "7" where "@" stood.
		String txt1 = getString(R.string.you).replace("@", score1);
		String txt2 = getString(R.string.partener).replace("@", score2);

		String scoreText = txt1 + "  " + txt2;

		score.setText(scoreText);

		TextView details = (TextView) findViewById(R.id.resultDetailsText);
		details.setText(results[test_Result]);
		details.setMovementMethod(new ScrollingMovementMethod());

		
		calculatorResultDetails = this;

		ImageButton shareButton = (ImageButton) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared text is the share_result_text string, a space, and the same paragraph
				// shown on screen.
				share("Calculator "+getResources().getString(R.string.btn_results)+"!", getResources().getString(R.string.share_result_text) + " "
						+ results[test_Result]);
				
			}
		});
		
		actionBar.initActionBar(Utility.heartsNumber, Utility.coinsNumber, -1);
	}

	
	
	/**
	 * Any key press, not only back, finishes the screen before the default key handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		calculatorResultDetails.finish();
		return super.onKeyDown(keyCode, event);
	}

	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);

		// Stored under the key that restoreVariables reads back.
		saveState.putInt("CalcResultsPreviousState", previousState);

	}

	private void restoreVariables(Bundle savedInstanceState) {
		previousState = savedInstanceState.getInt("CalcResultsPreviousState");

	}

	
	protected void onDestroy() {
		super.onDestroy();
	}
}
