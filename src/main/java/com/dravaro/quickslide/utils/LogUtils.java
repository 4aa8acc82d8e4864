/*
 * Static helpers that log to android.util.Log under one tag; the Exception form logs the whole
 * trace text from getErrorTrace rather than only the message.
 */
package com.dravaro.quickslide.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {
	private static final String TAG = "QuickSlide";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(Exception e) {
		Log.e(TAG, getErrorTrace(e));
	}

	/**
	 * The exception's stack trace as text, causes included.
	 */
	public static String getErrorTrace(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
