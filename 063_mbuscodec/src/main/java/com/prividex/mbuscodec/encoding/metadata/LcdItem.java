/*
 * Mutable pair of a Menu566 entry and an Integer time; the no-argument constructor leaves both
 * fields null until the setters run.
 */
package com.prividex.mbuscodec.encoding.metadata;

public class LcdItem {
	private Menu566 menuItem;
	private Integer time;
	
	public LcdItem() {
		
	}
	
	public LcdItem(Menu566 menuItem, Integer time) {
		this.menuItem = menuItem;
		this.time = time;	
	}

	public void setMenuItem(Menu566 menuItem) {
		this.menuItem = menuItem;
	}

	public Menu566 getMenuItem() {
		return menuItem;
	}

	public Integer getTime() {
		return time;
	}

	public void setTime(Integer time) {
		this.time = time;
	}
}
