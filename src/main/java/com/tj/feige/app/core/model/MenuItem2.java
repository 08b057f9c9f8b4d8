package com.tj.feige.app.core.model;

/**
 * One entry of a popup menu: its title and the id reported when it is chosen.
 */
public class MenuItem2 {
	private String title;
	private int id;

	public MenuItem2(String title, int id) {
		this.title = title;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
