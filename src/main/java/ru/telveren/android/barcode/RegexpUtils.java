package ru.telveren.android.barcode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexpUtils {

	/**
	 * Like PHP's preg_match_all for a pattern between delimiters ("|...|"): adds to matches one
	 * list per match with its groups 0..n, and tells whether anything matched.
	 */
	public static boolean preg_match_all(String pattern, String subject, List<List<String>> matches) {
		String regexp = pattern.substring(1, pattern.lastIndexOf(pattern.charAt(0)));
		Matcher matcher = Pattern.compile(regexp).matcher(subject);
		boolean found = false;
		while (matcher.find()) {
			List<String> groups = new ArrayList<String>();
			for (int i = 0; i <= matcher.groupCount(); i++)
				groups.add(matcher.group(i));
			matches.add(groups);
			found = true;
		}
		return found;
	}
}
