/*
 * Static string helpers for case mapping, lenient number parsing, substring replacement,
 * splitting, percent-decoding and hex formatting. The parsers return the caller's default instead
 * of throwing on bad characters.
 */
package unnamed;

public final class TextUtil {

	/**
	 * Maps each char separately with Character.toLowerCase. A null or empty string is returned as
	 * it is.
	 */
	public static String toLowerCase(String s) {
		if (s != null && s.length() > 0) {
			final int n = s.length();
			char cc[] = new char[n];
			for (int i = 0; i < n; i++) {
				cc[i] = Character.toLowerCase(s.charAt(i));
			}
			s = new String(cc);
		}
		return s;
	}

	/**
	 * Maps each char separately with Character.toUpperCase. A null or empty string is returned as
	 * it is.
	 */
	public static String toUpperCase(String s) {
		if (s != null && s.length() > 0) {
			final int n = s.length();
			char cc[] = new char[n];
			for (int i = 0; i < n; i++) {
				cc[i] = Character.toUpperCase(s.charAt(i));
			}
			s = new String(cc);
		}
		return s;
	}

	/**
	 * Accepts only digits, a minus sign in first position and at most one period, with no
	 * exponent. For "-3.25", result is 3, fractionSize is 25 and pow10 is 100, giving 3.25 and
	 * then -3.25. An empty string gives 0, and a null string throws.
	 */
	public static double parseDoubleOr(String s, double defaultValue) {
		double result = 0;
		double fractionSize = 0;
		double pow10 = 1;
		int sign = 1;

		boolean period = false;
		for (int i = 0; i < s.length(); i++) {
			int digit;
			char c = s.charAt(i);

			switch (c) {
				case '-':
					if (i == 0) {
						sign = -1;
					} else {
						return defaultValue;
					}
					break;
				case '.':
					if (!period) {
						period = true;
					} else {
						return defaultValue;
					}
					break;

				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					digit = c - '0';
					if (!period) {
						result = result * 10 + digit;
					} else {
						pow10 *= 10;
						fractionSize = fractionSize * 10 + digit;
					}
					break;
				default:
					return defaultValue;
			}
		}

		result += fractionSize / pow10;
		return sign < 0 ? -result : result;
	}

	/**
	 * Lowercase digits, used by toHex, by parseHex and by Sha1's hex digest.
	 */
	public static final char[] HEX_DIGITS = new char[] {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
	};

	static {
		// The result is not kept.
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	}

	/**
	 * Returns the hex encoding of b.
	 */
	public static String toHexString(byte[] b) {
		int n = b.length;
		StringBuffer sb = new StringBuffer();
		// i walks forward while n counts down the bytes that remain.
		for (int i = 0; n-- > 0; i++) {
			sb.append(toHex(b[i], 2));
		}
		return sb.toString();
	}

	/**
	 * Replaces occurrences of toReplace in s with replacement, searching
	 * again after each inserted replacement.
	 */
	public static String replaceAll(String s, String toReplace,
	                                String replacement) {
		// Equal strings are returned unchanged, since replacing would change nothing.
		if (s != null
				&& toReplace != null
				&& replacement != null
				&& toReplace.compareTo(replacement) != 0) {
			// The index is moved past the inserted text, so a replacement that contains toReplace
			// is not matched again. For example, replacing "a" with "aa" in "ab" gives "aab".
			int index = 0;
			while ((index = s.indexOf(toReplace, index)) >= 0) {
				s = s.substring(0, index)
						+ replacement
						+ s.substring(index + toReplace.length());
				index += replacement.length();
			}
		}
		return s;
	}

	public static void replaceAllWithInt(StringBuffer s, String toReplace,
	                                     int replacement) {
		replaceAllInBuffer(s, toReplace, Integer.toString(replacement));
	}

	public static void replaceAllInBuffer(StringBuffer b, String toReplace,
	                                      String replacement) {

		// The next search starts after the inserted replacement, for the same reason as in
		// replaceAll.
		for (int i = 0; (i = b.indexOf(toReplace, i)) >= 0; i += replacement.length()) {
			b.delete(i, i + toReplace.length());
			b.insert(i, replacement);
		}
	}

	/**
	 * A plain character-by-character search. toSearchFor must be non-empty.
	 */
	public static int indexOf(StringBuffer b, String toSearchFor) {
		final int n = toSearchFor.length();
		// e is one past the last start position where the needle still fits. For a 5-char buffer
		// and a 2-char needle, starts 0 to 3 are tried.
		final int e = b.length() - n + 1;
		for (int start = 0; start < e; start++) {
			int pos = start;
			for (int i = 0; ; i++) {
				final boolean match = b.charAt(pos + i) == toSearchFor.charAt(i);
				if (!match) {
					break;
				}

				final boolean allMatched = i + 1 == n;
				if (allMatched) {
					return start;
				}
			}
		}
		return -1;
	}

	/**
	 * Accepts digits with an optional leading minus. There is no range check, so values beyond the
	 * int range wrap.
	 */
	public static int parseIntOr(String s, int defaultValue) {
		int result = 0;
		int sign = 1;
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);

			int digit;
			switch (c) {
				case '-':
					if (i == 0) {
						sign = -1;
					} else {
						return defaultValue;
					}
					break;
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					digit = c - '0';
					result = result * 10 + digit;
					break;

				default:
					return defaultValue;
			}
		}
		return sign < 0 ? -result : result;
	}

	/**
	 * Stops at the first 'L' and ignores whatever follows it. For example, both "12L" and "12Lx"
	 * give 12.
	 */
	public static long parseLongOr(String s, long defaultValue) {
		long result = 0;
		int sign = 1;
		boolean ignore = false;
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);

			int digit;
			switch (c) {
				case '-':
					if (i == 0) {
						sign = -1;
					} else {
						return defaultValue;
					}
					break;
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					digit = c - '0';
					result = result * 10 + digit;
					break;
				case 'L':
					ignore = true;
					break;
				default:
					return defaultValue;
			}
			if (ignore) {
				break;
			}
		}
		return sign < 0 ? -result : result;
	}

	/**
	 * Converts the String into a float value.
	 *
	 * @return the float value, or 107 if s can't be parsed
	 */
	public static float parseFloat(String s) {
		// Returns 107 when the text cannot be parsed.
		return (float)parseDoubleOr(s, 107);
	}

	/**
	 * First counts the delimiters to size the array, then fills it. Empty fields are kept: "a,,b"
	 * split on "," gives "a", "" and "b". delim must be non-empty.
	 */
	public static String[] split(String s, String delim) {
		final int dlen = delim.length();

		int t = 0;
		for (int q = 0; (q = s.indexOf(delim, q)) >= 0; q += dlen) {
			t++;
		}
		String result[] = new String[t + 1];

		int a = 0, z = 0;
		t = 0;
		while ((z = s.indexOf(delim, a)) >= 0) {
			result[t++] = s.substring(a, z);
			a = z + dlen;
		}
		result[t] = s.substring(a);

		return result;
	}

	public static String urlDecode(String s) {
		final StringBuffer b = new StringBuffer();
		final char[] buff = s.toCharArray();
		for (int a = 0; a < buff.length; ) {
			char c = buff[a++];
			if (c == '%') {
				// The two chars after '%' are read as hex and become one char, so "a%20b" gives "a
				// b". Fewer than two chars after '%' makes substring throw. '+' is left as it is.
				c = (char) TextUtil.parseHex(s.substring(a, a += 2));
			}
			b.append(c);
		}
		return b.toString();
	}

	/**
	 * Reads at most 8 hex digits in either case and stops at the first non-hex char. For example,
	 * "1fz" gives 31.
	 */
	public static int parseHex(String s) {
		final int n = 8;
		int result = 0;
		for (int i = 0; i < n && i < s.length(); i++) {
			int digit = -1;
			char c = Character.toLowerCase(s.charAt(i));
			for (int a = 0; a < HEX_DIGITS.length; a++) {
				if (c == HEX_DIGITS[a]) {
					digit = a;
				}
			}
			if (digit == -1) {
				break;
			}
			result = (result << 4) + ((0xF) & digit);
		}
		return result;
	}

	public static boolean isCjkIdeograph(char c) {
		// The ranges are U+4E00 to U+9FCF and U+F900 to U+FAFF.
		return (c >= 19968 && c <= 40911 || c >= 63744 && c <= 64255);
	}

	/**
	 * Fills the digits from the right using the low nibbles, so higher digits are dropped. For
	 * example, toHex(0x1AB, 2) gives "ab", and a negative byte such as -1 gives "ff".
	 */
	public static String toHex(int number, int explicitWidth) {
		int width = explicitWidth;
		char[] cc = new char[width];
		for (int i = width; i-- > 0; ) {
			cc[i] = HEX_DIGITS[number & 0x0F];
			number >>= 4;
		}
		return new String(cc);
	}

}
