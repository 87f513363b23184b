/*
 * Serializable holder of a whole test, filled once through the constructor and read by index:
 * answers and points by question then answer, results and advices by result. Every field is a
 * String, an int or an array of them, so the whole object fits into an intent extra.
 */
package com.garsazo.lovetest.test;

import java.io.Serializable;

/**
 * A complete test: questions with three answers each, the points of every answer, and the result
 * and advice texts. It is passed between screens in intent extras.
 */
public class Test implements Serializable {

	/**
	 * Fixed so that serialized tests stay readable after compatible changes to this class.
	 */
	private static final long serialVersionUID = 3185470296214403621L;

	private String testId;
	private String name;
	private String intro;
	private String[] questions;
	private String[][] answers;
	private int[][] points;
	private String[] results;
	/**
	 * Point thresholds of the results, used when scoreType is not 0.
	 */
	private int[] score;
	private String[] advices;
	/**
	 * 0 counts the picks of every answer index, 1 sums the answer points.
	 */
	private int scoreType;
	private int price;
	private String category;

	public Test(String testId, String name, String intro, String[] questions,
			String[][] answers, int[][] points, String[] results, int[] score,
			String[] advices, int scoreType, int price, String category) {
		this.testId = testId;
		this.name = name;
		this.intro = intro;
		// The arrays are kept as given, not copied, so later changes by the caller show through.
		this.questions = questions;
		this.answers = answers;
		this.points = points;
		this.results = results;
		this.score = score;
		this.advices = advices;
		this.scoreType = scoreType;
		this.price = price;
		this.category = category;
	}

	public String getTestId() {
		return testId;
	}

	public int getQuestionsNumber() {
		// answers and points are expected to have a row for each question counted here.
		return questions.length;
	}

	public String getQuestion(int question) {
		return questions[question];
	}

	public String getAnswer(int question, int answer) {
		return answers[question][answer];
	}

	public int getPoints(int question, int answer) {
		return points[question][answer];
	}

	public int getScoreType() {
		return scoreType;
	}

	/**
	 * Returns the point threshold of result i.
	 */
	public int getScore(int i) {
		return score[i];
	}

	public String[] getResults() {
		// Returns the array itself, so changes made by the caller alter this test.
		return results;
	}

	public String[] getAdvises() {
		return advices;
	}

	public String getResult(int i) {
		return results[i];
	}

	public String getAdvice(int i) {
		return advices[i];
	}
}
