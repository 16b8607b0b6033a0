package com.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic with half-up rounding, through BigDecimal so that results such as 1.005
 * round as written. A division by zero throws ArithmeticException.
 */
public class Arith {
	private static final int DEF_DIV_SCALE = 10;

	public static double div(double v1, double v2) {
		return div(v1, v2, DEF_DIV_SCALE);
	}

	public static double div(double v1, double v2, int scale) {
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale,
				RoundingMode.HALF_UP).doubleValue();
	}

	public static double round(double v, int scale) {
		return new BigDecimal(Double.toString(v)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** v with exactly digits decimals, rounded half-up: saveTwoPoint(2, 1.5) gives "1.50". */
	public static String saveTwoPoint(int digits, double v) {
		return new BigDecimal(Double.toString(v)).setScale(digits, RoundingMode.HALF_UP).toPlainString();
	}

	/** v with two decimals, cut off rather than rounded: 12.349 gives "12.34". */
	public static String saveRealTwoPoint(double v) {
		return new BigDecimal(Double.toString(v)).setScale(2, RoundingMode.DOWN).toPlainString();
	}

	/** The whole part of a number written as text, which may carry decimals: "1255.6" gives 1255. */
	public static int integerValueof(String s) {
		return (int) Double.parseDouble(s.trim());
	}
}
