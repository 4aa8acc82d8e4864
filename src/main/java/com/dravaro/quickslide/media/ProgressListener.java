/*
 * Receives a progress fraction; returning true asks the caller to stop.
 */
package com.dravaro.quickslide.media;

public interface ProgressListener
{
    public boolean reportProgress(final float fractionComplete);
}
