package com.dravaro.quickslide.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Locale;

public class MemoryInfoUtils {
	/**
	 * The device's and this process's memory, one item a line, for error reports.
	 */
	public static String getMemInfoLog(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		Runtime runtime = Runtime.getRuntime();
		return "availMem = " + humanReadableByteCount(info.availMem, false) + "\n"
				+ "totalMem = " + humanReadableByteCount(info.totalMem, false) + "\n"
				+ "lowMemory = " + info.lowMemory + "\n"
				+ "maxMemory = " + humanReadableByteCount(runtime.maxMemory(), false) + "\n"
				+ "totalMemory = " + humanReadableByteCount(runtime.totalMemory(), false) + "\n"
				+ "freeMemory = " + humanReadableByteCount(runtime.freeMemory(), false);
	}

	/**
	 * Steps of 1000 with si ("kB", "MB") or 1024 without ("KiB", "MiB"), one decimal: 1536 bytes
	 * give "1.5 KiB". Below one step it is plain bytes, "999 B".
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " B";
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
}
