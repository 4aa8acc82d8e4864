/*
 * Base holder of the string key that every GL data object carries and passes on when copied.
 */
package com.dravaro.quickslide.gles.data;

public class GlData {
    protected String mKey;
    public GlData(String key){
        mKey = key;
    }
    public String getKey(){ return mKey; }
    /**
     * Writes this key into the target object; subclass copy methods call it to clone shared state.
     */
    protected void copy(GlData data){
        data.mKey = mKey;
    }
}
