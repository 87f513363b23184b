/*
 * Mutable record of a test's id, title, intro, category, price and owned flag, all set by the
 * constructor. Price, owned flag, result and the two dates can be changed later through setters.
 */
package com.garsazo.lovetest.test;

import java.util.Date;

/**
 * What the menus and the database know about a test without its questions. A result of -1
 * means the test was never taken.
 */
public class TestDetails {

	private String testID;
	private String title;
	private String intro;
	private String category;
	private int price;
	/**
	 * 1 when the user owns the test, 0 otherwise.
	 */
	private int owned;
	/**
	 * Starts at -1 for every new instance; only setResult changes it.
	 */
	private int result = -1;
	/**
	 * Both dates stay null until set; DataTest expects the parser to leave the start null when it
	 * can't read it.
	 */
	private Date startDate;
	private Date endDate;

	public TestDetails(String id, String title, String intro, String category,
			int price, int owned) {
		this.testID = id;
		this.title = title;
		this.intro = intro;
		this.category = category;
		this.price = price;
		this.owned = owned;
	}

	public String getTestID() {
		return testID;
	}

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

	public String getCategory() {
		return category;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getOwned() {
		return owned;
	}

	public void setOwned(int owned) {
		this.owned = owned;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
