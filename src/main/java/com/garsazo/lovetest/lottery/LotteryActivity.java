/*
 * Activity for a three-pick game: play pays one coin, sets the picks and deals, openHeart spends
 * picks and credits prizes, and deal shuffles the prize table over the nine buttons. The static
 * atempts and won carry a game across activity instances. Every change to coins, hearts or picks
 * is saved through SaveManager as it happens, and the action bar is updated to match.
 */
package com.garsazo.lovetest.lottery;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.garsazo.lovetest.basic.BaseActivity;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.online.ActionBar;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.test.TestsManager;

import java.util.Random;

/**
 * Lottery game: one coin buys three picks among nine hearts, which hide the prizes below in a
 * random order. Hearts won are added and saved at once.
 */
public class LotteryActivity extends BaseActivity {

	/**
	 * Picks left in the game under way. Saved after every change and loaded by LogoActivity, so a
	 * game goes on after a restart without paying again.
	 */
	public static int atempts;

	/**
	 * True once the rules were shown; loaded by LogoActivity.
	 */
	public static boolean popupShown;

	private static final int PICKS = 3;

	/**
	 * Hearts hidden under the nine hearts; 0 is nothing.
	 */
	private static final int[] PRIZES = {20, 10, 10, 5, 5, 0, 0, 0, 0};

	private static final int[] HEART_IDS = {R.id.heart1, R.id.heart2, R.id.heart3, R.id.heart4, R.id.heart5,
			R.id.heart6, R.id.heart7, R.id.heart8, R.id.heart9};

	/**
	 * hearts, prizes and opened share one index per button, in HEART_IDS order.
	 */
	private Button[] hearts = new Button[HEART_IDS.length];

	/**
	 * Refilled from PRIZES by each deal; that table sums to 50 hearts, and three picks can win at
	 * most 20+10+10 = 40.
	 */
	private int[] prizes = new int[HEART_IDS.length];

	private boolean[] opened = new boolean[HEART_IDS.length];

	/**
	 * Hearts won in the game under way, kept like atempts while the app runs.
	 */
	private static int won;

	private TextView lotteryText;

	private TestsManager testManager;

	public ActionBar actionBar = ActionBar.newInstance(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery);

		testManager = TestsManager.getInstance(getApplicationContext());

		lotteryText = (TextView) findViewById(R.id.lotteryText);

		for (int i = 0; i < HEART_IDS.length; i++) {
			final int index = i;
			hearts[i] = (Button) findViewById(HEART_IDS[i]);
			hearts[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openHeart(index);
				}
			});
		}

		Button playBtn = (Button) findViewById(R.id.playBtn);
		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				play();
			}
		});

		Button quitBtn = (Button) findViewById(R.id.quitBtn);
		quitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A game left with picks goes on here under a new deal.
		deal();
		updateText();

		actionBar.initActionBar(Utility.heartsNumber, Utility.coinsNumber, -1);

		// The flag is set and saved before the popup shows, so the rules appear once.
		if (!popupShown) {
			popupShown = true;
			SaveManager.saveShownPopup(true, this);
			showMessage(getString(R.string.lottery_first_entry));
		}
	}

	/**
	 * Starts a game for one coin. Nothing is paid while picks are left or when no coin is left.
	 */
	private void play() {
		// Checked before the coin test, so a game under way is never charged or reset.
		if (atempts > 0) {
			return;
		}
		if (Utility.coinsNumber < 1) {
			showMessage(getString(R.string.dash_lottery_no_coin));
			return;
		}

		Utility.coinsNumber--;
		SaveManager.saveCoinsAmount(Utility.coinsNumber, this);
		testManager.saveEvent(this, getResources().getString(R.string.key), "lotterycoin");
		actionBar.setCoins(Utility.coinsNumber);

		atempts = PICKS;
		SaveManager.saveAtemptsNumber(atempts, this);
		// won is cleared here, not in deal, since onCreate also deals and must keep a running
		// game's winnings.
		won = 0;
		deal();
		updateText();
	}

	/**
	 * Opens a closed heart while picks are left and adds its prize. The last pick shows the total.
	 */
	private void openHeart(int index) {
		// The opened check stops a second tap on one heart from spending a pick or paying twice.
		if (atempts <= 0 || opened[index]) {
			return;
		}

		opened[index] = true;
		int prize = prizes[index];
		hearts[index].setText(prize > 0 ? "+" + prize : "0");

		if (prize > 0) {
			// Hearts are credited and saved per heart, not at the end, so each prize is kept even
			// if the game is left unfinished.
			won += prize;
			Utility.heartsNumber += prize;
			SaveManager.saveHeartsAmount(Utility.heartsNumber, this);
			testManager.saveEventWithAmount(this, getResources().getString(R.string.key), "lotteryhearts", prize);
			actionBar.setHearts(Utility.heartsNumber);
		}

		atempts--;
		SaveManager.saveAtemptsNumber(atempts, this);
		updateText();

		// Example: prizes 10, 0 and 5 bring atempts to 0 and show 15.
		if (atempts == 0) {
			showMessage(getString(R.string.lottery_popup).replace("@", String.valueOf(won)));
		}
	}

	/**
	 * Shuffles the prizes under the hearts and closes them all.
	 */
	private void deal() {
		Random random = new Random();
		for (int i = 0; i < prizes.length; i++) {
			// Copying first leaves PRIZES untouched, so each deal starts from the same table.
			prizes[i] = PRIZES[i];
		}
		// Fisher–Yates: position i swaps with a random index from 0 to i, so every order of the
		// nine prizes is equally likely.
		for (int i = prizes.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int prize = prizes[i];
			prizes[i] = prizes[j];
			prizes[j] = prize;
		}
		// All hearts close and go blank, so a recreated screen shows none of the earlier picks.
		for (int i = 0; i < hearts.length; i++) {
			opened[i] = false;
			hearts[i].setText("");
		}
	}

	private void updateText() {
		if (atempts > 0) {
			// The string's @ is replaced by the picks left, as the end popup replaces it with the
			// total.
			lotteryText.setText(getString(R.string.lottery1).replace("@", String.valueOf(atempts)));
		} else {
			lotteryText.setText(R.string.lottery2);
		}
	}

	/**
	 * One-button popup, as in MainTabsActivity.showRewardInfo.
	 */
	private void showMessage(String text) {
		final Dialog popup = new Dialog(this, R.style.Theme_CustomDialog);
		popup.setContentView(R.layout.popup);
		popup.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		TextView info = (TextView) popup.findViewById(R.id.text);
		info.setText(text);
		// The layout's buy button serves as OK here; its text is reset to the OK string.
		Button okButton = (Button) popup.findViewById(R.id.buyBtn);
		okButton.setText(R.string.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		Button cancelButton = (Button) popup.findViewById(R.id.noBtn);
		cancelButton.setVisibility(View.GONE);

		popup.show();
	}
}
