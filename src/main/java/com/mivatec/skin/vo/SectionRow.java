package com.mivatec.skin.vo;

/**
 * Row of the pinned-section list: type 1 is a section header, type 0 an item.
 */
public class SectionRow {
	public int type;
	public String text;
	public int sectionPosition;
	public int listPosition;

	public SectionRow(int type, String text) {
		this.type = type;
		this.text = text;
	}
}
