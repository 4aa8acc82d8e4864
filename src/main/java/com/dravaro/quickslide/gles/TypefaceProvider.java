/*
 * Keeps a static table of typefaces loaded from the app's font assets. create fills the table and
 * GetTypeFace queries it. A lookup made before create, or for a name that is not in the table,
 * returns null.
 */
package com.dravaro.quickslide.gles;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.dravaro.quickslide.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;

public class TypefaceProvider {
    private static final String FONT_DIR = "fonts";
    static HashMap<String, Typeface> mTypeFaceMap;

    /**
     * Loads every font file under the assets' fonts folder, keyed by its file name.
     */
    static public void create(Context context, AssetManager assetManager)
    {
        // Replaces any earlier table. If listing the folder fails, the new table stays empty.
        mTypeFaceMap = new HashMap<String, Typeface>();
        try {
            for (String name : assetManager.list(FONT_DIR)) {
                mTypeFaceMap.put(name, Typeface.createFromAsset(assetManager, FONT_DIR + "/" + name));
            }
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    static public Typeface GetTypeFace(String fileName)
    {
        Typeface tf = null;
        if(mTypeFaceMap!=null)
        {
            // Keys are the asset file names exactly as listed, including any extension.
            tf = mTypeFaceMap.get(fileName);
        }
        return tf;
    }
}
