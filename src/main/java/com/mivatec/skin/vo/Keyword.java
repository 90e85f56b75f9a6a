/*
 * Holds one saved search keyword; DBUtil stores it in a table named Keyword.
 */
package com.mivatec.skin.vo;

public class Keyword {
	public String keyword;
}
