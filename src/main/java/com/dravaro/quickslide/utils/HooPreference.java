package com.dravaro.quickslide.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class HooPreference {
	private static final String PREF_NAME = "hoo_preference";
	private static final String KEY_PHOTO_GUIDE = "photo_guide";
	private SharedPreferences mPref;

	private HooPreference(Context context) {
		mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each call reads the given context's application preferences, which Android itself caches.
	 */
	public static HooPreference getInstance(Context context) {
		return new HooPreference(context);
	}

	/**
	 * True once the user chose not to see the photo guide again.
	 */
	public boolean getPhotoGuide() {
		return mPref.getBoolean(KEY_PHOTO_GUIDE, false);
	}

	public void setPhotoGuide() {
		mPref.edit().putBoolean(KEY_PHOTO_GUIDE, true).apply();
	}
}
