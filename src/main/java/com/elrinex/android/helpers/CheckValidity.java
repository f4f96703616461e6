package com.elrinex.android.helpers;

import java.util.regex.Pattern;

/**
 * Plain checks of what the user types into the forms.
 */
public class CheckValidity {

	/**
	 * Needs a dot-separated domain ending in two or more letters, so "user@mail" fails.
	 */
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	// Letters, with single spaces, hyphens, apostrophes or dots between or after them.
	private static final Pattern NAME_PATTERN = Pattern
			.compile("^\\p{L}+([ '.-]\\p{L}*)*$");

	/**
	 * Null is invalid; spaces around the text are ignored.
	 */
	public static boolean isEmailValid(String email) {
		return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
	}

	public static boolean isValidName(String name) {
		return name != null && NAME_PATTERN.matcher(name.trim()).matches();
	}
}
