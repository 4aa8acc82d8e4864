package com.dravaro.quickslide;

import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

import stubs.media.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the media-store stand-in over the test photos, dated oldest to newest: beach, hill,
 * home, party (the GIF).
 */
public class TestMedia {
    public static final String[] NEWEST_FIRST = {"home.jpg", "hill.png", "beach.jpg"};

    public static File register() throws Exception {
        File dir = new File(TestMedia.class.getResource("/photos").toURI());
        String[] files = {"travel/beach.jpg", "travel/hill.png", "family/home.jpg", "family/party.gif"};
        for (int i = 0; i < files.length; i++) {
            new File(dir, files[i]).setLastModified(1000000000000L + i * 60000L);
        }
        MediaStoreProvider.setFolder(dir);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
        return dir;
    }

    /** Lets background work (AsyncTasks, Glide, render threads) post to the main looper. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }
}
