/*
 * Holds a category's label, id and background address, set once in the constructor; only the id
 * and label can be read back.
 */
package com.garsazo.lovetest.test;

/**
 * A test category: its shown label, its id (what TestDetails.getCategory holds) and the address
 * of its background.
 */
public class Category {

	private String label;
	private String id;
	private String bgUrl;

	public Category(String label, String id, String bgUrl) {
		this.label = label;
		this.id = id;
		this.bgUrl = bgUrl;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}
