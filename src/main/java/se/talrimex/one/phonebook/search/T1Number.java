/*
 * Mutable wrapper around a number string, edited in place through its Builder. Every Builder
 * operation rewrites the one wrapped instance, and build returns that same instance rather than a
 * copy. A T1Number obtained from build therefore keeps changing if the Builder is used afterwards,
 * as NumberTransformer does when it calls build mid-chain.
 */
package se.talrimex.one.phonebook.search;

public class T1Number {
	private String number;

	private T1Number(String number) {
		this.number = number;
	}

	public static final class Builder {
		T1Number t1Number;

		public Builder(String number) {
			this.t1Number = new T1Number(number);
		}

		/**
		 * Shares the given instance, so edits made here also change other.
		 */
		public Builder(T1Number other) {
			this.t1Number = other;
		}

		public Builder prefix(String prefix) {
			t1Number.number = prefix + t1Number.number;
			return this;
		}

		/**
		 * Adds the prefix only when it is absent, so applying it twice leaves one copy.
		 */
		public Builder prefixIff(String prefix) {
			if (!t1Number.number.startsWith(prefix)) {
				t1Number.number = prefix + t1Number.number;
			}
			return this;
		}

		public Builder suffix(String suffix) {
			t1Number.number = t1Number.number + suffix;
			return this;
		}

		public Builder suffixIff(String suffix) {
			if (!t1Number.number.endsWith(suffix)) {
				t1Number.number = t1Number.number + suffix;
			}
			return this;
		}

		public Builder transformPrefixIff(String prefixA, String prefixB) {
			if (t1Number.number.startsWith(prefixA)) {
				// startsWith tests prefixA literally, while replaceFirst reads it as a regular
				// expression.
				t1Number.number = t1Number.number.replaceFirst(prefixA, prefixB);
			}
			return this;
		}

		public Builder transformAll(String patternA, String patternB) {
			// Follows String.replaceAll, so patternA is a regex and patternB may use group
			// references.
			t1Number.number = t1Number.number.replaceAll(patternA, patternB);
			return this;
		}

		/**
		 * Keeps only characters accepted by Helper.isDigit, which include '*', so "+46 70*"
		 * becomes "4670*".
		 */
		public Builder removeNonDigits() {
			StringBuilder sb = new StringBuilder();
			char[] chars = t1Number.number.toCharArray();

			for (int i = 0; i < chars.length; i++) {
				if (Helper.isDigit(chars[i])) {
					sb.append(chars[i]);
				}
			}
			t1Number.number = sb.toString();
			return this;
		}

		public T1Number build() {
			return t1Number;
		}
	}

	public boolean isNumber() {
		// True when every character is a space, plus, hyphen, digit or asterisk; an empty number
		// gives false.
		return number.matches("[ +\\-0123456789*]+");
	}

	@Override
	public String toString() {
		return number;
	}

	private static final class Helper {
		/**
		 * Scanned linearly; the '*' entry makes removeNonDigits keep wildcards.
		 */
		private final static char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*'};

		private static boolean isDigit(char c) {
			for (int i = 0; i < DIGITS.length; i++) {
				if (c == DIGITS[i]) {
					return true;
				}
			}
			return false;
		}
	}
}
