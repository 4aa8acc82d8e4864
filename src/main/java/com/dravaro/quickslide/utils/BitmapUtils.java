/*
 * Decodes, scales, rotates and saves bitmaps, and looks up drawable ids. Each GetBitmap first
 * calls GetBitmapOption, which reads only the image bounds and picks a power-of-two inSampleSize
 * so that the decode lands close to, but above, the target size. It then finishes with an exact
 * scale; the path version also applies the EXIF rotation from GetPhotoRotation through
 * RotateResizeBitmap. Both recycle the intermediate bitmap only when the scale step returned a new
 * one. The remaining methods are separate helpers for files, thumbnails, resources and reflection.
 */
package com.dravaro.quickslide.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class BitmapUtils {

	
	public static Bitmap GetBitmap(FileDescriptor fd, int targetSize) {
		final BitmapFactory.Options opts = GetBitmapOption(fd, targetSize);
		Bitmap src_b = BitmapFactory.decodeFileDescriptor(fd, null, opts);
		// A failed decode returns null before any scaling.
		if(src_b==null) {
			return null;
		}
		Bitmap dst_b = ResizeBitmap(src_b, targetSize);
		// Scaling to the same size can hand back the source itself, so the source is recycled only
		// when a different bitmap came back.
		if(src_b!=dst_b) {
			src_b.recycle();
			src_b = dst_b;
		}

		return src_b;
	}


	public static Bitmap GetBitmap(String path,int targetSize)
	{

		final BitmapFactory.Options opts = GetBitmapOption(path,targetSize);

		Bitmap src_b = BitmapFactory.decodeFile(path, opts);
		// On a failed decode the error is logged and null is returned.
		if(src_b==null) {
			LogUtils.e("Bitmap decode error // "+path);
		}
		else {
			float rotate = GetPhotoRotation(path);
			// Scale and rotation are done in one createBitmap call, so no second full-size copy is
			// made.
			Bitmap dst_b =  RotateResizeBitmap(src_b, rotate,targetSize);
			if(src_b!=dst_b) {
				src_b.recycle();
				src_b = dst_b;
			}
		}

		return src_b;

	}
	
	public static BitmapFactory.Options GetBitmapOption(String path,int targetSize)
	{

		final BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);

		int resizewidth = opts.outWidth;
		int resizeheight = opts.outHeight;


		int size = 1;
		// If either side is already at or below the target, the image is decoded at full size.
		if (opts.outWidth <= targetSize || opts.outHeight <= targetSize) {

			opts.inSampleSize = size;

		} else {

			size = 2;
			resizewidth = opts.outWidth;
			resizeheight = opts.outHeight;

			// Doubles size until one side divided by it reaches the target, then steps back once;
			// e.g. 4000x3000 with target 512 tries 2 (2000x1500), 4 (1000x750) and 8 (500 is at
			// most 512), then settles on 4, so both decoded sides stay above the target.
			while (resizewidth > 8 || resizeheight > 8) {

				resizewidth = opts.outWidth / size;
				if (resizewidth <= targetSize) {

					size /= 2;
					break;
				} else {
					resizeheight = opts.outHeight / size;
					if (resizeheight <= targetSize) {

						size /= 2;
						break;
					}
				}

				size *= 2;
			}

			opts.inSampleSize = size;

		}
		
		if(IsJpeg(path))
		{
			// JPEGs have no alpha, so they decode as RGB_565 at 2 bytes per pixel instead of 4.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		// Reset so that the caller can use the same options for a real decode.
		opts.inJustDecodeBounds = false;
		
		return opts;
		
	}
	
	
	/**
	 * Uses the same sampling as the path version but leaves the pixel config at its default.
	 */
	public static BitmapFactory.Options GetBitmapOption(FileDescriptor fd, int targetSize) {
		
		//size조정
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd,null, opts);

		int resizewidth = opts.outWidth;
		int resizeheight = opts.outHeight;

		int size = 1;

		if (opts.outWidth <= targetSize || opts.outHeight <= targetSize) {

			opts.inSampleSize = size;

		} else {

			size = 2;
			resizewidth = opts.outWidth;
			resizeheight = opts.outHeight;

			while (resizewidth > 8 || resizeheight > 8) {

				resizewidth = opts.outWidth / size;
				if (resizewidth <= targetSize) {

					size /= 2;
					break;
				} else {
					resizeheight = opts.outHeight / size;
					if (resizeheight <= targetSize) {

						size /= 2;
						break;
					}
				}

				size *= 2;
			}

			opts.inSampleSize = size;

		}

		opts.inJustDecodeBounds = false;

		return opts;

	}



	public static Bitmap ResizeBitmap(Bitmap bmpSource, int maxResolution)
	{
		int iWidth = bmpSource.getWidth();      //비트맵이미지의 넓이 
		int iHeight = bmpSource.getHeight();     //비트맵이미지의 높이
		int newWidth = iWidth ;
		int newHeight = iHeight ;
		float rate = 0.0f;

		//이미지의 가로 세로 비율에 맞게 조절
		if(iWidth > iHeight ){

			// The shorter side is scaled down to maxResolution and the aspect ratio is kept, e.g.
			// 1000x750 at 512 gives 682x512; when the shorter side is already within bounds the
			// size stays the same.
			if(maxResolution < iHeight ){
				rate = (float)maxResolution / (float)iHeight;
				newHeight = maxResolution;
				newWidth = (int)(rate * (float)iWidth);
			}

		}else{

			if(maxResolution < iWidth ){
				rate = (float)maxResolution / (float)iWidth;
				newWidth = maxResolution;
				newHeight = (int)(rate * (float)iHeight);
			}
		}

		// When the size is unchanged, the source bitmap itself may come back, which is why callers
		// compare instances.
		return Bitmap.createScaledBitmap(bmpSource, newWidth, newHeight, true);   
	}


	public static Bitmap RotateBitmap(Bitmap source,float angle)
	{

		Matrix matrix = new Matrix();
		matrix.postRotate(angle);

		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

	}


	public static Bitmap RotateResizeBitmap(Bitmap source,float angle, int maxResolution)
	{

		int iWidth = source.getWidth();      //비트맵이미지의 넓이 
		int iHeight = source.getHeight();     //비트맵이미지의 높이
		// rate stays 1 when no shrinking is needed, so the matrix then only rotates.
		float rate = 1.0f;

		//이미지의 가로 세로 비율에 맞게 조절
		if(iWidth > iHeight ){

			if(maxResolution < iHeight ){
				rate = (float)maxResolution / (float)iHeight;
			}

		}else{

			if(maxResolution < iWidth ){
				rate = (float)maxResolution / (float)iWidth;
			}
		}

		Matrix matrix = new Matrix();
		// Scaling comes before rotation, so rate is worked out on the unrotated sides; with a 90
		// degree turn 1000x750 at 512 ends as 512x682.
		matrix.postScale(rate, rate);
		matrix.postRotate(angle);

		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}


	public static float GetPhotoRotation(String path)
	{

		float rotate = 0.0f;
		ExifInterface exif;
		try
		{

			exif = new ExifInterface(path);
			// A missing tag reads as normal; mirrored orientations also fall through to 0 degrees.
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			if(ori == ExifInterface.ORIENTATION_ROTATE_90)
			{
				rotate = 90.0f;
			}
			else if (ori == ExifInterface.ORIENTATION_ROTATE_180) {

				rotate = 180.0f;

			}
			else if (ori == ExifInterface.ORIENTATION_ROTATE_270) {

				rotate = 270.0f;

			}
			else {
				rotate = 0;
			}


		}
		catch (IOException e)
		{
			// A file whose EXIF cannot be read is logged and treated as unrotated.
			LogUtils.e(e);

		}

		return rotate;

	}
	
	public static boolean IsJpeg(String path)
	{
		
		boolean result = false;
		// Only the ending is checked, case-insensitively, so any path ending in jpg or jpeg
		// counts.
		String extension = path.toLowerCase();
		if(extension.endsWith("jpg") || extension.endsWith("jpeg"))
		{
			result = true;
		}
		
		return result;
	}


	public static boolean IsAbleBitmap(String path){

		File file = new File(path);

		return file.exists();
	}


	public static void SaveBitmapToFile(Bitmap bitmap,String strFilePath) {

		File fileCacheItem = new File(strFilePath);
		OutputStream out = null;

		try {
			// Parent folders are created first; any exception is printed and not rethrown.
			fileCacheItem.getParentFile().mkdirs();
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);

			// Quality 70 of 100 gives a smaller file than saveBitmap, which uses 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);

		}catch (Exception e)
		{
			e.printStackTrace();

		}finally {

			// The stream is closed whether or not compressing succeeded.
			try {
				if (out != null) {
					out.close();
				}
			}catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}



	public static Bitmap GetThumnailByMediaStoreID(Context context, int id) {
		
		// Returns the small MICRO_KIND thumbnail for an image id in MediaStore.
		return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,MediaStore.Images.Thumbnails.MICRO_KIND, null);
	}
	
	
	public static Bitmap createBitmapFromResourceId(Context context,int id) throws IOException {
		InputStream is = context.getResources().openRawResource(id);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		
		return bitmap;
		

	}

	public static int getDrawableIDByName(String drawable,Class res) {

		// -1 is returned when the field does not exist or cannot be read.
		int drawableId = -1;
		try {
			Field field = res.getField(drawable);
			// null is the receiver because the field is read as a static int.
			drawableId = field.getInt(null);
		}
		catch (Exception e) {
			LogUtils.e(e);
		}

		return drawableId;
	}


	public static int getDrawableIDByName(Context context,String drawablename) {
		// getIdentifier returns 0 when this package has no drawable of that name, unlike the -1 of
		// the reflection version.
		return context.getResources().getIdentifier(drawablename, "drawable", context.getPackageName());
	}


	public static void saveBitmap(Bitmap bitmap, FileOutputStream out) throws Exception {

		// Closing the stream is left to the caller, and any exception is passed up.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

	}



}
