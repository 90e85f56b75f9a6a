/*
 * Formats a double with a DecimalFormat pattern, rounding down, and keeps the integer and fraction
 * text apart; each setter and the two-argument constructor reformat at once.
 */
package cn.o.app.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ONumber {
	/** 两位小数货币 */
	public static final String PATTERN_CURRENCY = "#.00";
	/** 带有千分位分割符的，两位小数货币 */
	public static final String PATTERN_CURRENCY_THOUSAND = "#,###.00";
	/** 带有千分位分割符，最多8位小数 */
	public static final String PATTERN_THOUSAND = "#,###.########";
	public static final String DECIMAL_POINT = ".";
	protected double mNumber;
	/** 格式 */
	protected String mPattern = "";
	/** 整数部分 */
	protected String mInteger = "";
	/** 小数部分(不带小数点) */
	protected String mDecimal = "";
	/** 小数部分(带小数点) */
	protected String mDecimalPart = "";
	public ONumber() {
	}
	public ONumber(Double number, String pattern) {
		mNumber = number;
		mPattern = pattern;
		doFormat();
	}
	public double getNumber() {
		return mNumber;
	}
	public void setNumber(double number) {
		mNumber = number;
		doFormat();
	}
	public String getPattern() {
		return mPattern;
	}
	public void setPattern(String pattern) {
		mPattern = pattern;
		doFormat();
	}
	public String getInteger() {
		return mInteger;
	}
	public String getDecimal() {
		return mDecimal;
	}
	public String getDecimalPart() {
		return mDecimalPart;
	}
	/**
	 * 格式化Double数字<br>
	 * 即: 不四舍五入，也不返回科学数字
	 */
	protected void doFormat() {
		// A null or empty pattern skips formatting, so the parts keep their earlier values.
		if (mPattern != null && !mPattern.isEmpty()) {
			try {
				DecimalFormat	df	= new DecimalFormat();
				// FLOOR rounds toward negative infinity, so 1.239 with PATTERN_CURRENCY gives 1.23
				// and -1.231 gives -1.24.
				df.setRoundingMode(RoundingMode.FLOOR);
				mPattern	= mPattern == null ? "" : mPattern;
				df.applyPattern(mPattern);
				String str	= df.format(mNumber);
				// Splits at the first dot; where the locale's decimal separator is a dot, 1234.5
				// with PATTERN_THOUSAND becomes "1,234.5", giving integer "1,234", decimal "5" and
				// part ".5".
				int index = str.indexOf(DECIMAL_POINT);
				if (index == -1) {
					mInteger	= str;
					mDecimal	= "";
					mDecimalPart	= "";
				} else {
					mInteger	= str.substring(0, index);
					mDecimal	= str.substring(index + 1);
					mDecimalPart	= DECIMAL_POINT + mDecimal;
				}
			} catch (Exception e) {
				mInteger	= "";
				mDecimal	= "";
				mDecimalPart	= "";
			}
		}
	}
}
