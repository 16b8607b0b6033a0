package com.utils;

import java.util.regex.Pattern;

public class RegularExpressionsUtil {
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/** A name with punctuation and symbols (emoji included) removed; letters of any script, digits, spaces and - ' . _ stay. */
	public static String editTextFilter(String str) {
		return str.replaceAll("[\\p{P}\\p{S}&&[^-'._]]", "");
	}
}
