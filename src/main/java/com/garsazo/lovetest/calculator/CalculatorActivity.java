/*
 * Fragment that reads two birth dates from six text fields, checks them, reduces each to a single
 * digit, scores how close the two digits are and maps the score to a type. The click handler set
 * in onCreateView drives calculate, which calls the static helpers in order. On success it commits
 * all four values to preferences before starting the next screen, so that screen can read them.
 */
package com.garsazo.lovetest.calculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garsazo.lovetest.online.R;

/**
 * Calculator page: turns two birth dates into life path numbers, a score and a compatibility type,
 * stores them in the "LoveTestCHallenge" preferences and opens CompatibilityActivity.
 */
public class CalculatorActivity extends Fragment {

	/**
	 * Static, so it holds only the view from the most recent onCreateView call.
	 */
	public static View root;

	public static CalculatorActivity newInstance() {
		CalculatorActivity f = new CalculatorActivity();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.fragment_calculator, container, false);

		// The listener keeps this view rather than the static root, so a later onCreateView does
		// not change which page a click reads.
		final View page = root;
		Button calculate = (Button) page.findViewById(R.id.calculateBtn);
		calculate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate(page);
			}
		});

		return root;
	}

	/**
	 * A missing or impossible date only shows a message; otherwise the outcome is saved and the
	 * result screen starts.
	 */
	void calculate(View page) {
		int day = readNumber(page, R.id.day);
		int month = readNumber(page, R.id.month);
		int year = readNumber(page, R.id.year);
		int day2 = readNumber(page, R.id.day2);
		int month2 = readNumber(page, R.id.month2);
		int year2 = readNumber(page, R.id.year2);

		// readNumber's -1 fails the first check of isValidDate, so an empty field ends here.
		if (!isValidDate(day, month, year) || !isValidDate(day2, month2, year2)) {
			Toast.makeText(getActivity(), "Please enter two valid birth dates.", Toast.LENGTH_SHORT).show();
			return;
		}

		int lifePath1 = lifePathNumber(day, month, year);
		int lifePath2 = lifePathNumber(day2, month2, year2);
		int calcScore = score(lifePath1, lifePath2);

		SharedPreferences.Editor editor = getActivity().getSharedPreferences("LoveTestCHallenge", Context.MODE_PRIVATE).edit();
		editor.putInt("LifePathNumber", lifePath1);
		editor.putInt("LifePathNumber2", lifePath2);
		editor.putInt("Calculator_Score", calcScore);
		editor.putInt("Calculator_Result", compatibilityType(calcScore));
		// commit writes synchronously, so the values are stored before CompatibilityActivity
		// starts.
		editor.commit();

		startActivity(new Intent(getActivity(), CompatibilityActivity.class));
	}

	/**
	 * Returns -1 for an empty or non-numeric field, which no date accepts.
	 */
	private int readNumber(View page, int id) {
		String text = ((EditText) page.findViewById(id)).getText().toString().trim();
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			// Also reached when the number is too large for an int, such as eleven nines.
			return -1;
		}
	}

	/**
	 * Gregorian dates from year 1 on, so 29/2 passes only in leap years and 31/4 never does.
	 */
	static boolean isValidDate(int day, int month, int year) {
		if (year < 1 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		int[] monthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		// Year 1900 is not leap (divisible by 100 but not 400); 2000 is, so 29 February passes
		// only in the second.
		boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
		int maxDay = (month == 2 && leap) ? 29 : monthDays[month - 1];
		return day <= maxDay;
	}

	/**
	 * All digits of the date summed, again and again until one digit is left: 3/5/1990 gives
	 * 3+5+1+9+9+0 = 27, then 2+7 = 9. A valid date always gives 1 to 9.
	 */
	static int lifePathNumber(int day, int month, int year) {
		int sum = digitSum(day) + digitSum(month) + digitSum(year);
		// One pass can leave two digits: 29/9/9999 sums to 11+9+36 = 56, then 11, then 2.
		while (sum > 9) {
			sum = digitSum(sum);
		}
		return sum;
	}

	private static int digitSum(int number) {
		int sum = 0;
		// Zero or a negative number gives 0; the validity check keeps such values from reaching
		// it.
		while (number > 0) {
			sum += number % 10;
			number /= 10;
		}
		return sum;
	}

	/**
	 * Symmetric rule: 100 for equal numbers and 11 less for each step between them, so 3 and 5
	 * (or 5 and 3) give 78, and 1 and 9 give the lowest score, 12.
	 */
	static int score(int n1, int n2) {
		// Only nine scores occur: 100, 89, 78, 67, 56, 45, 34, 23, 12.
		return 100 - 11 * Math.abs(n1 - n2);
	}

	/**
	 * Index into vCompatibilityTypes: one type per 20 points, 100 joining the top one (0 to 4).
	 */
	static int compatibilityType(int score) {
		// Those scores map to 4, 4, 3, 3, 2, 2, 1, 1, 0; 89/20 is 4, and 100/20 is 5, capped to 4.
		return Math.min(score / 20, 4);
	}

}
