/*
 * Defines the one-table SQLite schema and the column names that DataBaseManager uses by name.
 * SQLiteOpenHelper calls onCreate when lovetests.db does not yet exist, and onUpgrade when
 * DATABASE_VERSION is higher than the stored version.
 */
package com.garsazo.lovetest.basic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "lovetests.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, and it deletes every stored
	 * row.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "lovetests";
	/**
	 * A text primary key, so the table holds at most one row for each test id.
	 */
	public static final String COLUMN_ID = "test_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_PRICE = "price";
	public static final String COLUMN_OWNED = "owned";
	public static final String COLUMN_DATE_START = "start_date";
	public static final String COLUMN_DATE_END = "end_date";
	/**
	 * The -1 default applies only when an insert leaves out this column.
	 * DataBaseManager.createTestDetails always supplies it.
	 */
	public static final String COLUMN_RESULT = "result";
	public static final String COLUMN_INTRO = "intro";

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME
			+ "(" + COLUMN_ID + " text primary key, " + COLUMN_TITLE
			+ " text not null," + COLUMN_CATEGORY + " text not null,"
			+ COLUMN_PRICE + " integer not null default '0'," + COLUMN_OWNED
			+ " integer not null default '0'," + COLUMN_DATE_START
			+ " text not null," + COLUMN_DATE_END + " text not null,"
			+ COLUMN_RESULT + " integer not null default '-1'," + COLUMN_INTRO
			+ " text not null);";
	Context context;

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Migrates nothing. The table is dropped and recreated empty, so owned flags, results and
	 * dates are all lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
