/*
 * Sets up the app at startup: it uses the external cache directory when external storage is
 * mounted, otherwise the internal one, creates an Android-BitmapCache folder there if missing, and
 * initialises TypefaceProvider from the assets.
 */
package com.dravaro.quickslide;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.dravaro.quickslide.gles.TypefaceProvider;

import java.io.File;

public class QsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        File cache_dir;

        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            cache_dir = getExternalCacheDir();
        }else{
            cache_dir = getCacheDir();
        }

        File bitmapcachedir = new File(cache_dir.getPath() + "/Android-BitmapCache");
        if(!bitmapcachedir.exists() && !bitmapcachedir.mkdirs()){

        }

        TypefaceProvider.create(this, getAssets());
    }

    public static QsApplication getApplication(Context context){
        return (QsApplication) context.getApplicationContext();
    }
}
