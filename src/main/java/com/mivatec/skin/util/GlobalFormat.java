/*
 * Formats a double as text with at most two decimals, rounded toward negative infinity: 12.349
 * gives "12.34" and 3.0 gives "3".
 */
package com.mivatec.skin.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class GlobalFormat {
	public static final DecimalFormat CNY_FORMAT = new DecimalFormat("#.##") {
		{
			setRoundingMode(RoundingMode.FLOOR);
		}
	};

	public static String formatCNY(double value) {
		return CNY_FORMAT.format(value);
	}
}
