/*
 * Minutes aren't capped at 59 and leftover milliseconds are dropped, so 3,600,999 ms gives
 * "60:00".
 */
package com.dravaro.quickslide.utils;

import java.util.Locale;

public class TimeUtils {
	/**
	 * Milliseconds as "mm:ss", e.g. 75000 gives "01:15".
	 */
	public static String millisecond2String(long millisecond) {
		long seconds = millisecond / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
