package ixrevel.ui.importwizard;

import java.util.Properties;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Profiles {

	private static final Pattern NUMBER = Pattern.compile("\\d+");

	private Profiles() {
	}

	/**
	 * Removes the settings keyOf(i) of columns i at or beyond columnCount, i.e. of columns the input
	 * no longer has.
	 */
	static void clearObsoletePropertySettings(final Properties props, final int columnCount, final IntFunction<String> keyOf) {
		for (final String key : props.stringPropertyNames()) {
			final Matcher number = NUMBER.matcher(key);
			while (number.find()) {
				final String digits = number.group();
				if (digits.length() < 10 && Integer.parseInt(digits) >= columnCount && key.equals(keyOf.apply(Integer.parseInt(digits)))) {
					props.remove(key);
				}
			}
		}
	}
}
