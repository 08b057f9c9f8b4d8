/*
 * Serializable pair of an integer id and a string value, built empty or with both and changed
 * through setters.
 */
package com.tj.feige.app.core.model;

import java.io.Serializable;

public class Tag implements Serializable {
	public Tag() {
	}
	public Tag(int id, String value) {
		super();
		this.id = id;
		this.value = value;
	}
	private String value;
	private int id;
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
