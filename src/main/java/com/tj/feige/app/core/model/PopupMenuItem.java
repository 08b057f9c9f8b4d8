/*
 * A menu entry's title, which can change, and its id, which is fixed when the entry is made.
 */
package com.tj.feige.app.core.model;

/**
 * One entry of a popup menu: its title and the id reported when it is chosen.
 */
public class PopupMenuItem {
	private String title;
	private int id;

	public PopupMenuItem(String title, int id) {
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
