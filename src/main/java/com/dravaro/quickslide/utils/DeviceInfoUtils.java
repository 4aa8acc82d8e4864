package com.dravaro.quickslide.utils;

import android.os.Build;

public class DeviceInfoUtils {
	/**
	 * The device and its Android version, one item a line, for error reports.
	 */
	public static String getInfo() {
		return "MODEL = " + Build.MODEL + "\n"
				+ "MANUFACTURER = " + Build.MANUFACTURER + "\n"
				+ "RELEASE = " + Build.VERSION.RELEASE + "\n"
				+ "SDK = " + Build.VERSION.SDK_INT;
	}
}
