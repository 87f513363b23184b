/*
 * Stores test records in one local SQLite table and reads them back as TestDetails objects,
 * through a single shared instance. open() must run before any insert, delete, update or query,
 * because those all use the database handle that open() sets. createTestDetails writes dates as
 * UTC text in the "yyyy-MM-dd'T'HH:mm:ss" pattern, and cursorToTestDetails parses them with the
 * same pattern and zone, so the two must change together. Each update method rewrites one column
 * of the row whose test id matches.
 */
package com.garsazo.lovetest.basic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsazo.lovetest.test.TestDetails;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DataBaseManager {

	/**
	 * Created lazily by getInstance. Once it is set, later calls return it and ignore the context
	 * they pass.
	 */
	protected static DataBaseManager myInstance;

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Projection for getAllTestDetails. cursorToTestDetails looks columns up by name, so their
	 * order here does not matter, but every column it reads must be listed.
	 */
	private String[] allColumns = {
			MySQLiteHelper.COLUMN_ID, MySQLiteHelper.COLUMN_TITLE,
			MySQLiteHelper.COLUMN_CATEGORY, MySQLiteHelper.COLUMN_PRICE,
			MySQLiteHelper.COLUMN_OWNED, MySQLiteHelper.COLUMN_RESULT,
			MySQLiteHelper.COLUMN_INTRO, MySQLiteHelper.COLUMN_DATE_START,
			MySQLiteHelper.COLUMN_DATE_END};

	/**
	 * Only builds the helper; no database is opened until open() is called.
	 */
	protected DataBaseManager(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public static DataBaseManager getInstance(Context context) {
		if (myInstance == null)
			myInstance = new DataBaseManager(context);
		return myInstance;
	}
	
	/**
	 * Sets the handle that every other method uses, so it must be called first.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	/**
	 * The test id is the primary key. SQLiteDatabase.insert reports a conflict by returning -1
	 * rather than throwing, so a second insert with an existing id leaves the stored row as it
	 * was. Start and end dates must be non-null, because both are passed to format.
	 */
	public void createTestDetails(TestDetails test){
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_ID, test.getTestID());
		values.put(MySQLiteHelper.COLUMN_INTRO, test.getIntro());
		values.put(MySQLiteHelper.COLUMN_TITLE, test.getTitle());
		values.put(MySQLiteHelper.COLUMN_CATEGORY, test.getCategory());
		values.put(MySQLiteHelper.COLUMN_OWNED, test.getOwned());
		values.put(MySQLiteHelper.COLUMN_PRICE, test.getPrice());
		values.put(MySQLiteHelper.COLUMN_RESULT, test.getResult());
		// The pattern carries no offset, so the UTC zone fixes what the text means. For example,
		// 12:00 local time in a UTC+2 zone is stored as "...T10:00:00".
		SimpleDateFormat mdyFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		mdyFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		values.put(MySQLiteHelper.COLUMN_DATE_START, mdyFormat.format(test.getStartDate()));
		values.put(MySQLiteHelper.COLUMN_DATE_END, mdyFormat.format(test.getEndDate()));
		database.insert(MySQLiteHelper.TABLE_NAME, null, values);
	}
	
	/**
	 * An id that matches no row deletes nothing and raises no error.
	 */
	public void deleteTestDetails(TestDetails test) {
		String id = test.getTestID();
		database.delete(MySQLiteHelper.TABLE_NAME, MySQLiteHelper.COLUMN_ID
				+ " = ?", new String[] {String.valueOf(id)});
	}
	
	/**
	 * If the id matches no row, zero rows are updated and no error is raised. The same holds for
	 * the other update methods below.
	 */
	public void updateOwnedColumn(String testId, int owned){
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_OWNED, owned);
		database.update(MySQLiteHelper.TABLE_NAME, values,
	      		MySQLiteHelper.COLUMN_ID + " = ?" , new String[] {String.valueOf(testId)});
	}
	
	public void updatePriceColumn(String testId, int price){
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_PRICE, price);
		database.update(MySQLiteHelper.TABLE_NAME, values,
	      		MySQLiteHelper.COLUMN_ID + " = ?" , new String[] {String.valueOf(testId)});
	}
	
	public void updateResultColumn(String testId, int result){
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_RESULT, result);
		database.update(MySQLiteHelper.TABLE_NAME, values,
	      		MySQLiteHelper.COLUMN_ID + " = ?" , new String[] {String.valueOf(testId)});
	}
	
	/**
	 * The string is stored as given. If it does not follow the UTC "yyyy-MM-dd'T'HH:mm:ss"
	 * pattern, cursorToTestDetails fails to parse it and the record comes back with a null date.
	 */
	public void updateDateStartColumn(String testId, String date){
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_DATE_START, date);
		database.update(MySQLiteHelper.TABLE_NAME, values,
	      		MySQLiteHelper.COLUMN_ID + " = ?" , new String[] {String.valueOf(testId)});
	}
	
	public void updateDateEndColumn(String testId, String date){
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_DATE_END, date);
		database.update(MySQLiteHelper.TABLE_NAME, values,
	      		MySQLiteHelper.COLUMN_ID + " = ?" , new String[] {String.valueOf(testId)});
	}
	
	/**
	 * No ordering is requested, so rows come back in whatever order SQLite returns them. With an
	 * empty table, moveToFirst finds no row, isAfterLast is true at once, and the list stays
	 * empty.
	 */
	public List<TestDetails> getAllTestDetails() {
		List<TestDetails> tests = new ArrayList<TestDetails>();

		Cursor cursor = database.query(MySQLiteHelper.TABLE_NAME,
				allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TestDetails test = cursorToTestDetails(cursor);
			tests.add(test);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tests;
	}
	
	/**
	 * Walks the cursor the same way as getAllTestDetails, but reads only the id column. An empty
	 * table gives a zero-length array.
	 */
	public String[] getAllIds(){
		List<String> tests = new ArrayList<String>();
		
		Cursor cursor = database.query(MySQLiteHelper.TABLE_NAME,
				new String[] {MySQLiteHelper.COLUMN_ID}, null, null, null, null, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String id = cursorToStringId(cursor);
			tests.add(id);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tests.toArray(new String[0]);
		
	}
	
	/**
	 * Maps the cursor's current row and does not move the cursor. result, price and owned are read
	 * as ints. A result the app never set holds the schema default of -1.
	 */
	private TestDetails cursorToTestDetails(Cursor cursor){
		String id = cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_ID));
		String title = cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_TITLE));
		String category = cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_CATEGORY));
		String intro = cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_INTRO));
		int result = cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.COLUMN_RESULT));
		int price = cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.COLUMN_PRICE));
		int owned = cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.COLUMN_OWNED));
		String startDateText = cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_DATE_START));
		String endDateText = cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_DATE_END));
		Date startDate = null;
		Date endDate = null;
		SimpleDateFormat mdyFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		mdyFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The start date is parsed first. If it fails, the end date is never tried and both stay
		// null. If only the end date fails, the start date is kept. The error is printed and not
		// rethrown.
		try {
			startDate = mdyFormat.parse(startDateText);
			endDate = mdyFormat.parse(endDateText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TestDetails test = new TestDetails(id, title, intro, category, price, owned);
		test.setResult(result);
		test.setStartDate(startDate);
		test.setEndDate(endDate);
		return test;
	}
	
	private String cursorToStringId(Cursor cursor){
		String id = cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_ID));
		return id;
	}
}
