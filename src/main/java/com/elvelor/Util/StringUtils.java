package com.elvelor.Util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Text helpers: the MD5 token, number formats and the checks of the forms.
 */
public class StringUtils {
	private static final Pattern NUMERIC = Pattern.compile("-?\\d+");
	private static final Pattern DOUBLE = Pattern.compile("-?\\d+(\\.\\d+)?");
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
	private static final Pattern PHONE = Pattern.compile("(0\\d{2,3}-?)?\\d{7,8}");
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	private static final Pattern CAR_NO = Pattern
			.compile("[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{4,5}[A-Z0-9挂学警]");

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String MD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Up to two decimals, without trailing zeros: 2.5 → "2.5", 3.0 → "3". */
	public static String FormatNum(double d) {
		return new DecimalFormat("0.##").format(d);
	}

	/** An amount of money with two decimals: 12.5 → "12.50". */
	public static String FormatMoney(double d) {
		return new DecimalFormat("0.00").format(d);
	}

	public static boolean isNumeric(String s) {
		return s != null && NUMERIC.matcher(s).matches();
	}

	public static boolean isDouble(String s) {
		return s != null && DOUBLE.matcher(s).matches();
	}

	public static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	/** A fixed-line number, with or without its area code. */
	public static boolean isPhone(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	public static boolean emailCheck(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** A plate such as 京A12345: province, upper-case letter, five or six upper-case letters or digits. */
	public static boolean CarNoCheck(String s) {
		return s != null && CAR_NO.matcher(s).matches();
	}
}
