/*
 * Checks whole strings against simple character classes. An empty string never matches, because
 * each pattern needs at least one character.
 */
package se.talrimex.one.utils;

public class Regex {

	private Regex() {}

	// TODO: Use '\\d*' instead?
	public static boolean onlyDigitsOrStars(String s) {
		// matches() must cover the entire string, so "12*" passes and "12a" fails.
		return s.matches("[0123456789*]+");
	}

	public static boolean onlyChar(String s, char c) {
		return s.matches("[" + c + "]+");
	}

	public static boolean onlyStars(String s) {
		return onlyChar(s, '*');
	}
}
