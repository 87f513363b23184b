/*
 * Runs one multiple-choice test passed in as a serialized Test. Each tap on one of the three
 * answers records it, adds to a three-slot score and moves to the next question. When the index
 * reaches the question count, a non-cancelable dialog leads to goToResults. goToResults computes
 * the outcome with computeResult, saves it, grants a reward if one is due and opens the results
 * screen. Score type 0 counts how often each answer slot was picked, and any other type sums
 * per-answer points.
 */
package com.garsazo.lovetest.test;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garsazo.lovetest.basic.BaseActivity;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.online.ActionBar;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.tabs.ResultsTabsActivity;

public class TestActivity extends BaseActivity {
	
	private int currentQuestion = 0;
	
	private  TextView questionText;
	private  TextView questionNumberText;
	private  TextView answerText1;
	private  TextView answerText2;
	private  TextView answerText3;
	
	private int [] score;
	private int [] answers;
	private boolean giveReward = true;
	
		
	private Dialog rewardInfo;
	
	Test myTest;
	
	// ActionBar
	public ActionBar actionBar = ActionBar.newInstance(this);
	View currentView;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_test);
		
		Bundle extras = getIntent().getExtras();
		myTest = (Test) extras.getSerializable("test");
		currentView = findViewById(R.id.test);
		// getBoolean returns false when the extra is absent, so a missing giveReward extra means
		// no reward.
		giveReward = extras.getBoolean("giveReward");
		
		init();

		// set ActionBar
		actionBar.initActionBar(Utility.heartsNumber, Utility.coinsNumber, -1);
	}
	
	public void init(){
		// Restarts the test at question 0 with zero scores; answers keeps one chosen slot index
		// per question.
		currentQuestion = 0;
		score = new int[3];
		for(int i = 0; i < 3; i++){
			score[i] = 0;
		}
		
		answers = new int [myTest.getQuestionsNumber()];
		
  		questionText = (TextView) currentView.findViewById(R.id.question);
  		questionNumberText = (TextView) currentView.findViewById(R.id.qNb);
		answerText1 = (TextView) currentView.findViewById(R.id.answer1);
		answerText2 = (TextView) currentView.findViewById(R.id.answer2);
		answerText3 = (TextView) currentView.findViewById(R.id.answer3);
		
		setQuestion();   // set all texts
		
		// answers onClickListeners implementation
		answerText1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateScore(0);
				update(false);
			}
		});
		answerText2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				updateScore(1);
				update(false);
			}
		});
		answerText3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				updateScore(2);
				update(false);

			}
		});
	}
	
	private void setQuestion(){
		
		questionText.setText(myTest.getQuestion(currentQuestion));
		questionText.setMovementMethod(new ScrollingMovementMethod());
		// The three text views are reused for every question, so each new text is scrolled back to
		// the top.
		questionText.scrollTo(0, 0);
		
		// The counter is 1-based, so index 0 of a five-question test shows "1/5".
		questionNumberText.setText(String.valueOf(currentQuestion + 1) + "/" + String.valueOf(myTest.getQuestionsNumber()));
		
		answerText1.setText(myTest.getAnswer(currentQuestion, 0));
		answerText1.setMovementMethod(new ScrollingMovementMethod());
		answerText1.scrollTo(0, 0);
		
		answerText2.setText(myTest.getAnswer(currentQuestion, 1));
		answerText2.setMovementMethod(new ScrollingMovementMethod());
		answerText2.scrollTo(0, 0);
		
		answerText3.setText(myTest.getAnswer(currentQuestion, 2));
		answerText3.setMovementMethod(new ScrollingMovementMethod());
		answerText3.scrollTo(0, 0);
	  }
	
	private void update(boolean backPresed){
		
		// Reaching the question count, one past the last index, shows the results dialog. Stepping
		// back before question 0 closes the activity. Only indices in range redraw the question.
		if(backPresed)
			currentQuestion--;
		else
			currentQuestion++;
		
		// show Reward dialog
		if(currentQuestion == myTest.getQuestionsNumber()){
			
			
			showRewardInfo(this);
		
		// close the test
		}else if(currentQuestion == -1){
			
			finish();
	
		// set new question
		}else if(currentQuestion < myTest.getQuestionsNumber() && currentQuestion >= 0){
			
			setQuestion();
		
		}
		
	}
	
	private void goToResults(){
		
		Intent nextScreen = new Intent(this, ResultsTabsActivity.class);
		int result = computeResult(myTest.getScoreType());
		
		TestsManager testManager = TestsManager.getInstance(getApplicationContext());
		testManager.saveTestResult(this, myTest.getTestId(), result);
		
		// A reward adds 10 hearts and 1 coin to the shared counters, records two events under the
		// key string and persists both amounts.
		if(giveReward){
			
			String key = getResources().getString(R.string.key);
			testManager.saveEvent(this, key, "finishingtesthearts");
			testManager.saveEvent(this, key, "finishingtestcoins");
			Utility.heartsNumber += 10;
			Utility.coinsNumber += 1;
			
			SaveManager.saveHeartsAmount(Utility.heartsNumber, this);
			SaveManager.saveCoinsAmount(Utility.coinsNumber, this);
			
		}

		Bundle extras = new Bundle();
		extras.putInt("test_result", result);
		// pass the test so that we can get the question as well
		extras.putSerializable("test", myTest);
		nextScreen.putExtras(extras);
		startActivity(nextScreen);
	}
	
	// RESULTS DIALOG
	/**
	   * Shows the popup leading to the test results, mentioning the reward when one is given
	   * 
	   */
	  	
	   public void showRewardInfo(Context  context){
	    	
	    	// The dialog is created once and then reused. setCancelable(false) stops the back key
	    	// from dismissing it, and the key listener also swallows the search key, so the
	    	// results button is the only way out.
	    	if (rewardInfo == null)
	    	rewardInfo = new Dialog(context, R.style.Theme_CustomDialog);
	    	
	    	
	    	rewardInfo.setContentView(R.layout.popup);
	    	rewardInfo.setCancelable(false);
	    	Window window = rewardInfo.getWindow();
	        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	    	rewardInfo.setOnKeyListener(new Dialog.OnKeyListener(){

	    	    @Override
	    	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

	    	        if (keyCode == KeyEvent.KEYCODE_SEARCH){
	    	            return true; // Pretend we processed it
	    	        }

	    	        return false; // Any other keys are still processed as normal

	    	    }
	    	});
	    	
	    	
	    		TextView rateText = (TextView) rewardInfo.findViewById(R.id.text);
	    		if (giveReward){
	    			rateText.setText(R.string.doing_test_reward);
	    			Utility.addFlurryEvent("Hearts Win on Test");
	    		}
	    		else rateText.setText(R.string.doing_test);
	    		
	    		Button yesButton = (Button) rewardInfo.findViewById(R.id.buyBtn);
	    		yesButton.setText(R.string.results);
	    		yesButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// goToResults reads myTest, so it must run before myTest is cleared and
						// the activity finishes.
						goToResults();
						rewardInfo.dismiss();
						myTest = null;
						finish();
					}
	    		});
	    		
	    		Button noButton = (Button) rewardInfo.findViewById(R.id.noBtn);
	    		noButton.setVisibility(View.GONE);
	    		
	    	
	    	rewardInfo.show();
	    			
	    }
	   
		
		/**
		 * Returns a slot index. For type 0 this is the slot picked most often, with ties going to
		 * the lower index: score {2,3,3} gives 1, {3,3,1} gives 0 and {1,2,3} gives 2. For other
		 * types the total is compared with two thresholds from the test. With getScore(0)=10 and
		 * getScore(1)=20, a total of 8 gives 0, 15 gives 2 and 25 gives 1.
		 */
		public int computeResult(int scoreType){
			
			int res = 0;
			// most wins
			if(scoreType == 0){
				// the normal path
				
				
				if( score[0] < score[1] || score[0] < score[2]){
					
					if(score[1] >= score[2] && score[1] >= score[0]){
						res = 1;
					}else{
						res = 2;
					}
				}
				
			// sum of points
			}else{
				// total points of all answers
				int totalPoints = score[0] + score[1] + score[2];
				
				if(totalPoints > myTest.getScore(0)){
					if(totalPoints > myTest.getScore(1)){
						res = 1;
					}else{
						res = 2;
					}
				}
			}
			
			return res;
			
		}
	   
	   
	private void updateScore(int answer){
		
		// Taps only count while the index is a valid question, which keeps answers in bounds.
		// Picking slot 2 adds 1 to score[2] for type 0; for other types it adds that question's
		// points for slot 2.
		if(currentQuestion < myTest.getQuestionsNumber()){
			//save the answer
			answers[currentQuestion] = answer;
			
			if(myTest.getScoreType() == 0){
				score[answer]++;
			}else{
				score[answer] += myTest.getPoints(currentQuestion, answer);
			}
			
			Log.d("Score", String.valueOf(score[answer]));
			Log.d("Answer", String.valueOf(answer));
			
		}
	}
	
	private void decrementScore(){
		// Subtracts getPoints for the current question and its stored answer from that answer's
		// score slot.
		if(currentQuestion >= 0){
			int currentAnswer = answers[currentQuestion];
			score[currentAnswer] -= myTest.getPoints(currentQuestion, currentAnswer);
		}
	}
	  
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		return super.onKeyDown(keyCode, event);
	}
}
