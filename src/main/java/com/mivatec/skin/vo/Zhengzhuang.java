/*
 * Holds a name, an int value called img and a summary text.
 */
package com.mivatec.skin.vo;

public class Zhengzhuang {

	public String name;
	public int img;
	public String summary;
}
