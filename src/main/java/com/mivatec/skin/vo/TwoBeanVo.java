/*
 * Serializable holder for a two-dimensional array of strings.
 */
package com.mivatec.skin.vo;

import java.io.Serializable;

public class TwoBeanVo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String[][] datas;
}
