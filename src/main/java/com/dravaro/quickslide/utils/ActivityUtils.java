/*
 * Static helpers that start other activities through intents: feedback and error mail, the store
 * page, an audio picker, sharing a saved file or the app link, plus a device hash. Methods that
 * expect a result use startActivityForResult with a request code, so the calling activity has to
 * match these codes in onActivityResult. getHashID and md5 together turn the device's Android ID
 * into an uppercase hex digest.
 */
package com.dravaro.quickslide.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.dravaro.quickslide.R;
import com.dravaro.quickslide.configure.Configure;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ActivityUtils {

	/**
	 * The codes are distinct so onActivityResult can tell the results apart.
	 */
	public static final int REQUEST_CODE_SHARE = 1000;
	public static final int REQUEST_CODE_SHARE2 = 1001;
	public static final int REQUEST_CODE_MP3 = 1002;
	public static final int REQUEST_CODE_STICKER = 1003;
	public static final int REQUEST_CODE_LETTER = 1004;

	public static final String REQUEST_CODE_STICKER_KEY = "addstickers";

	public static final String EXTRA_KEY_VIDEO_PATH = "video_path";



	private static final String AD_UNIT_ID="ca-app-pub-0000000000000000/0000000000";



	public static void goMail(Context context,String version)
	{
		try
		{
			// The subject reads app name, version and the mail subject string, separated by
			// slashes.
			String title = context.getString(R.string.app_name) + " / " + version + " / " + context.getString(R.string.mailtosubject) ;
			// URLEncoder encodes spaces as "+", which mail apps keep in a mailto link, so they become
			// "%20"; UTF-8 is always available, so the catch does not run in practice.
			String uriText = "mailto:feedback@example.com" + "?subject=" + URLEncoder.encode(title, "utf-8").replace("+", "%20");
			
	        Uri uri = Uri.parse(uriText);
	        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
	        sendIntent.setData(uri);
	        context.startActivity(Intent.createChooser(sendIntent, "Send email"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}


    public static void errorMail(Context context,String version,String body)
    {
        // The error subject keeps an empty slot between the version and Error, giving "name /
        // version / / Error /".
        String title = context.getString(R.string.app_name) + " / " + version + " / / " + "Error" + " /" ;
        try {
            // The body is percent-encoded the same way as the subject, so line breaks and spaces
            // in body survive inside the mailto URI.
            String uriText = "mailto:feedback@example.com" + "?subject=" + URLEncoder.encode(title, "utf-8").replace("+", "%20") + "&body=" + URLEncoder.encode(body, "utf-8").replace("+", "%20");
            Uri uri = Uri.parse(uriText);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(uri);
            context.startActivity(Intent.createChooser(sendIntent, "Send email"));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }


	public static void goAppstore(Context context) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Configure.APP_MARKET_URL));
		context.startActivity(intent);

	}

	public static void goMp3Lib(Activity activity) {

		// The picked track comes back to the activity's onActivityResult under REQUEST_CODE_MP3.
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(i, REQUEST_CODE_MP3);

	}
	

	
	public static  void goShareVideo(Activity activity,String path, String mimeType,int requestcode) {
		  // we just use the share intent here

		  Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		  sharingIntent.setType(mimeType);
		  sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path ));
		  // The chooser is started for a result with the caller's code, and its title comes from
		  // the common_share string.
		  activity.startActivityForResult(Intent.createChooser(sharingIntent,activity.getString(R.string.common_share)),requestcode);
	}
	

	public static void goShareApp(Context context)
	{
		
		String message = context.getResources().getString(R.string.app_name) + "\n" + Configure.APP_HTML_URL;
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		// Unlike the video share, this intent is started directly, without a chooser around it.
		context.startActivity(sharingIntent);
	}



	public static String getHashID(Context context) {

		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The result is 32 uppercase hex characters, since MD5 yields 16 bytes; it is empty when
		// md5 could not run.
		return md5(android_id).toUpperCase();
	}


	private static String md5(String s)  {

		String result = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			digest.update(s.getBytes());

			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns the signed byte into 0 to 255, e.g. -1 becomes 255 and
				// prints as ff; values below 16 get a leading zero, so 10 prints as 0a.
				String hex = Integer.toHexString(0xFF & messageDigest[i]);
				while (hex.length() < 2)
					hex = "0" + hex;
				hexString.append(hex);
			}
			result= hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			// If the algorithm is missing, the error is logged and the empty string is returned.
			LogUtils.e(e);
		}
		return  result;

	}


}
