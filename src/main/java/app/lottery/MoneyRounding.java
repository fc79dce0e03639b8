/*
 * Rounds money values by working on their decimal text. Both digit-based methods write the
 * absolute value in plain notation and read its first two fraction digits. They then rebuild the
 * number with the sign put back, and return the input unchanged if anything throws, as
 * BigDecimal.valueOf does for NaN or infinity. roundToWhole and absRounded use Math.round instead.
 */
package app.lottery;

import android.util.Log;

import java.math.BigDecimal;

public class MoneyRounding {

	/**
	 * Keeps at most two fraction digits and cuts the rest: 3.456 gives 3.45 and -3.40 gives -3.4.
	 * A first fraction digit of 0 returns the whole part alone, so 3.05 gives 3.0.
	 */
	public static double truncateToOneDecimal(double val) {
		try {
			String sign = "";
			if (val < 0) {
				sign = "-";
			}
			// The plain form has no exponent: 1.0E7 gives "10000000", which has no fraction part.
			String[] number = BigDecimal.valueOf(Math.abs(val)).toPlainString().split("\\.");
			String intPart = number[0];  
			// Padding with "00" lets substring read two digits even for whole numbers or a single
			// fraction digit.
			String fraction = (number.length > 1 ? number[1] : "") + "00";
			String firstDigit = fraction.substring(0, 1);
			String secondDigit = fraction.substring(1, 2);
			if (firstDigit.equals("0")) {
				val = Double.valueOf(sign + intPart + ".0");
				return val;
			}
			else {
				if (secondDigit.equals("0")) {
					val = Double.valueOf(sign + intPart + "." + firstDigit);
					return val;
				}
			}
			val = Double.valueOf(sign + intPart + "." + firstDigit + secondDigit);
			return val;
		} catch (Exception e) {
			return val;
		}
	}
	
	/**
	 * Rounds to one fraction digit by looking only at the second digit: 2.34 gives 2.3, 2.35 gives
	 * 2.4, and 2.96 gives 3.0 through the carry below. As above, 2.05 gives 2.0.
	 */
	public static double roundToOneDecimal(double val) {
		Log.d("NumberUtils", "tien: " + val);
		try {
			String sign = "";
			if (val < 0) {
				sign = "-";
			}
			// The plain form has no exponent: 1.0E7 gives "10000000", which has no fraction part.
			String[] number = BigDecimal.valueOf(Math.abs(val)).toPlainString().split("\\.");
			String intPart = number[0];  
			String fraction = (number.length > 1 ? number[1] : "") + "00";
			String firstDigit = fraction.substring(0, 1);
			String secondDigit = fraction.substring(1, 2);
			if (firstDigit.equals("0")) {
				val = Double.valueOf(sign + intPart + ".0");
				return val;
			}
			else {
				if (secondDigit.equals("0")) {
					val = Double.valueOf(sign + intPart + "." + firstDigit);
					return val;
				}
			}
			String tem = "0.";
			tem += secondDigit;
			Double fV = Double.valueOf(tem);
			int firstValue = Integer.valueOf(firstDigit);
			// Math.round of 0.d is 1 for d from 5 to 9 and 0 otherwise.
			long roundedDigit = firstValue + Math.round(fV);
			if (roundedDigit == 10) {
				// Rounding up a 9 carries into the integer part
				tem = (Long.parseLong(intPart) + 1) + ".0";
			} else {
				tem = intPart + "." + roundedDigit;
			}
			val = Double.valueOf(sign + tem);
			return val;
		} catch (Exception e) {
			return val;
		}
	}
	
	public static double absRounded(double val) {
		return Math.abs(roundToWhole(val));
	}
	

	/**
	 * Math.round rounds halves up, so -2.5 gives -2, and absRounded of it gives 2.
	 */
	public static double roundToWhole(double value) {
		try {
			return Math.round(value);
		} catch (Exception e) {
			return value;
		}
	}
}
