package com.dravaro.quickslide.gles;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceProvider {
    static HashMap<String, Typeface> mTypeFaceMap;

    static public void create(Context context, AssetManager assetManager)
    {

    }

    /**
     * Returns null when the map was never filled or the name is unknown.
     */
    static public Typeface GetTypeFace(String fileName)
    {
        Typeface tf = null;
        if(mTypeFaceMap!=null)
        {
            tf = mTypeFaceMap.get(fileName);
        }
        return tf;
    }
}
