/*
 * Resolves the app's storage locations as static File handles. The file and cache roots prefer
 * app-specific external storage when it is mounted and fall back to internal storage. The project,
 * fma, video and data-file getters build on those roots. Subfolder getters create their folder on
 * demand and cache the path in a static field, so later calls reuse the first path even if the
 * storage state changes, while the root getters re-check the storage state on every call.
 */
package com.dravaro.quickslide.configure;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Configure {
	public static final int SLIDE_MIN_INTERVAL = 1000;
	public static final int SLIDE_MIN_DURATION = 1;
	public static final int SLIDE_MAX_DURATION = 180;
	

	public static final int NORMAL_PHOTO_COUNT = 50;
	public static final int PHOTO_MAX_SIZE = 1024;
	public static final String APP_MARKET_URL = "market://details?id=com.dravaro.quickslide";
	public static final String APP_HTML_URL = "https://play.google.com/store/apps/details?id=com.dravaro.quickslide";

	private static File FILE_DIR;
	private static File CACHE_DIR;
	private static File VIDEO_DIR;
	private static File PROJECT_DIR;
	private static File FMA_DIR;
	
	private static File TEXTURE_DATA;
	private static File AUDIO_TEMP_DATA;
	
	/**
	 * Re-evaluated on every call, and the static field is overwritten each time rather than used
	 * as a cache.
	 */
	public static File GetFileDir(final Context context) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			FILE_DIR = context.getExternalFilesDir(null);
		} else {
			FILE_DIR = context.getFilesDir();
		}

		return FILE_DIR;
	}
	
	public static File GetCacheDir(final Context context) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			CACHE_DIR = context.getExternalCacheDir();
		} else {
			CACHE_DIR = context.getCacheDir();
		}

		return CACHE_DIR;
	}
	
	/**
	 * Uses a subfolder of the shared public Pictures directory. If the subfolder cannot be
	 * created, the Pictures directory itself is stored and returned, so later calls keep using it.
	 */
	public static File GetVideoDir() {
		final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		
		if (VIDEO_DIR == null) {
			VIDEO_DIR =  new File(dir.getPath() + "/WHOO_SLIDESHOW");
		}
		if (!VIDEO_DIR.exists()) {
			if (!VIDEO_DIR.mkdirs()) {
				VIDEO_DIR = dir;
			}
		}
		
		return VIDEO_DIR;
	}
	
	/**
	 * The path is fixed on the first call from whichever root GetFileDir chose then. Later calls
	 * only recheck that it exists and retry mkdirs, falling back to the root if that fails.
	 */
	public static File GetProjectDir(final Context context) {
		final File dir = GetFileDir(context);
		
		if (PROJECT_DIR == null) {
			PROJECT_DIR =  new File(dir.getPath() + "/project");
		}
		if (!PROJECT_DIR.exists()) {
			if (!PROJECT_DIR.mkdirs()) {
				PROJECT_DIR = dir;
			}
		}
		
		return PROJECT_DIR;
	}
	
	public static File GetFMADir(final Context context) {
		final File dir = GetFileDir(context);
		
		if (FMA_DIR == null) {
			FMA_DIR =  new File(dir.getPath() + "/fma");
		}
		if (!FMA_DIR.exists()) {
			if (!FMA_DIR.mkdirs()) {
				FMA_DIR = dir;
			}
		}
		
		return FMA_DIR;
	}
	
	/**
	 * Only names the file; nothing here creates it. The cached File keeps the root that was chosen
	 * on the first call.
	 */
	public static File GetTextureMapData(final Context context) {
		if (TEXTURE_DATA == null) {
			File file = GetFileDir(context);
			TEXTURE_DATA = new File(file, "texturemap.dat");
		}
		return TEXTURE_DATA;
	}
	
	/**
	 * Same lazy pattern as the texture file, but under the cache root, so the system may delete it
	 * when space runs low.
	 */
	public static File GetAudioTempData(final Context context) {
		if (AUDIO_TEMP_DATA == null) {
			File file = GetCacheDir(context);
			AUDIO_TEMP_DATA = new File(file, "audio_temp.dat");
		}
		return AUDIO_TEMP_DATA;
	}
	
}
