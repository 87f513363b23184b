/*
 * Drives the love calculator from its six date fields to the result screen, and from there to the
 * details or back to the main tabs. It checks the match type, the score and how far the heart
 * image is filled. Each flow starts from calculatorPage, which runs the splash, opens the main
 * tabs and turns the static pager to the calculator page. calculate types the dates in field order
 * and clicks, and compatibility opens whatever that click started. The static helpers of
 * CalculatorActivity are also checked on their own: digit sums, symmetric scores, type bounds and
 * leap years.
 */
package com.garsazo.lovetest.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garsazo.lovetest.AppTest;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.tabs.MainTabsActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The love calculator page (page 1 of the main tabs) and its two result screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the heart for real, clip included
public class CalculatorTest extends AppTest {

	/** 14/7/1982 has life path 5 and 17/8/1974 life path 1: 56%, a "Good match". */
	private static final String[] DATES = { "14", "7", "1982", "17", "8", "1974" };

	/**
	 * Same order as DATES: the day, month and year of the first date, then those of the second.
	 */
	private static final int[] FIELDS = { R.id.day, R.id.month, R.id.year, R.id.day2, R.id.month2, R.id.year2 };

	/** A new user past the splash, on the calculator page of the main tabs, opened as LoginActivity opens them. */
	private MainTabsActivity calculatorPage() {
		splash();
		MainTabsActivity main = open(new Intent(context, MainTabsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		MainTabsActivity.getmPager().setCurrentItem(MainTabsActivity.CALCULATOR_TAB);
		waitUntil(() -> main.findViewById(R.id.calculateBtn) != null);
		return main;
	}

	private static void calculate(MainTabsActivity main, String... dates) {
		// Dates are read by the index of FIELDS, so fewer than six values throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < FIELDS.length; i++)
			type(main, FIELDS[i], dates[i]);
		click(main, R.id.calculateBtn);
	}

	private CompatibilityActivity compatibility() {
		MainTabsActivity main = calculatorPage();
		calculate(main, DATES);
		return open(nextStarted(main));
	}

	@Test
	public void twoBirthDatesShowTheTypeThePercentageAndTheHeartFilledToIt() {
		CompatibilityActivity result = compatibility();

		assertEquals("Good match", text(result, R.id.titleText));
		assertEquals("56%", text(result, R.id.compatibilityScoreText));
		Bitmap heart = ((BitmapDrawable) ((ImageView) result.findViewById(R.id.heart)).getDrawable()).getBitmap();
		Bitmap full = BitmapFactory.decodeResource(result.getResources(), R.drawable.calculator_fullheart);
		Bitmap empty = BitmapFactory.decodeResource(result.getResources(), R.drawable.calculator_emptyheart);
		// The fill line sits 44% from the top because a 56% fill rises from the bottom: 100 - 56 =
		// 44.
		int x = heart.getWidth() / 2, line = heart.getHeight() * 44 / 100;
		// Four pixels above the line must match the empty heart and four below it the full heart,
		// so the clip edge lies within that band.
		assertEquals(empty.getPixel(x, line - 4), heart.getPixel(x, line - 4));
		assertEquals(full.getPixel(x, line + 4), heart.getPixel(x, line + 4));
		// At 85% of the height the sample lies well inside the filled part.
		assertEquals(full.getPixel(x, heart.getHeight() * 85 / 100), heart.getPixel(x, heart.getHeight() * 85 / 100));
	}

	@Test
	public void detailsShowBothNumbersAndThePairsTextAndShareIt() {
		CompatibilityActivity result = compatibility();
		click(result, R.id.detailsBtn);
		CalculatorDetailsActivity details = open(nextStarted(result));

		// The result screen finishes as the details screen opens.
		assertTrue(result.isFinishing());
		assertEquals("You: 5  Partner: 1", text(details, R.id.score));
		// The entry's index is not trusted alone: its text must also start with the pair's life
		// paths.
		String pairText = context.getResources().getStringArray(R.array.calculator_details)[9 * 4 + 0];
		assertTrue(pairText.startsWith("Life paths 5 and 1"));
		assertEquals(pairText, text(details, R.id.resultDetailsText));
		click(details, R.id.btn_share);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(chooser.isShowing());
		assertEquals("Share with...", shadowOf(chooser).getTitle().toString());
	}

	@Test
	public void backFromTheResultReturnsToTheCalculatorPage() {
		CompatibilityActivity result = compatibility();
		result.onBackPressed();
		Intent back = nextStarted(result);

		assertTrue(result.isFinishing());
		assertEquals(MainTabsActivity.class.getName(), back.getComponent().getClassName());
		open(back);
		assertEquals(MainTabsActivity.CALCULATOR_TAB, MainTabsActivity.getmPager().getCurrentItem());
	}

	@Test
	public void aWrongOrMissingDateShowsAMessageAndOpensNothing() {
		MainTabsActivity main = calculatorPage();
		// April has 30 days, so the 31st is refused even though every field is filled.
		calculate(main, "31", "4", "1990", "17", "8", "1974");
		assertEquals("Please enter two valid birth dates.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// An empty year is refused with the same message.
		calculate(main, "14", "7", "1982", "17", "8", "");
		assertEquals("Please enter two valid birth dates.", ShadowToast.getTextOfLatestToast());
		// Queued work is let through first, so a screen that the click started late would be
		// caught by the null check.
		waitUntil(() -> true);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void lifePathNumbersScoresAndDatesFollowTheRules() {
		// digits summed until one is left, however many rounds it takes
		assertEquals(9, CalculatorActivity.lifePathNumber(3, 5, 1990)); // 27 -> 9
		assertEquals(3, CalculatorActivity.lifePathNumber(29, 9, 1999)); // 48 -> 12 -> 3
		assertEquals(1, CalculatorActivity.lifePathNumber(9, 9, 1999)); // 46 -> 10 -> 1
		assertEquals(5, CalculatorActivity.lifePathNumber(10, 10, 2010)); // zeros count nothing
		// the same pair always gives the same score, in either order; equal numbers give 100
		assertEquals(78, CalculatorActivity.score(3, 5));
		assertEquals(78, CalculatorActivity.score(5, 3));
		assertEquals(100, CalculatorActivity.score(4, 4));
		assertEquals(12, CalculatorActivity.score(1, 9));
		// the type follows the score, from the first to the last of vCompatibilityTypes
		int types = context.getResources().getStringArray(R.array.vCompatibilityTypes).length;
		// 12 is the lowest score shown here and maps to type 0, 78 maps to type 3, and 100 maps to
		// the last entry however many entries the array holds.
		assertEquals(0, CalculatorActivity.compatibilityType(12));
		assertEquals(3, CalculatorActivity.compatibilityType(78));
		assertEquals(types - 1, CalculatorActivity.compatibilityType(100));
		// leap days only in leap years
		assertTrue(CalculatorActivity.isValidDate(29, 2, 2000));
		assertFalse(CalculatorActivity.isValidDate(29, 2, 1900));
		assertFalse(CalculatorActivity.isValidDate(29, 2, 2023));
		// Month 13 is out of range whatever the day.
		assertFalse(CalculatorActivity.isValidDate(1, 13, 1990));
	}
}
