/*
 * Immutable option with an id, title, path and flag; the three-argument constructor leaves flag at
 * its default of false.
 */
package com.tj.feige.app.core.model;

public class Option {
	private String id;
    private String title;
    private String path;
    private boolean flag;
    public Option(String id, String title, String path, boolean flag){
    	this.id = id;
        this.title = title;
        this.path = path;
        this.flag = flag;
    }
    public Option(String id, String title, String path){
    	this.id = id;
    	this.title = title;
        this.path = path;
    }


	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public boolean getFlag() {
		return flag;
	}
}
