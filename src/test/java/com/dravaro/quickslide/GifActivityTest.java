/*
 * Starts GifActivity on a GIF from the test resources and checks that Glide puts a running
 * GifDrawable into the image view.
 */
package com.dravaro.quickslide;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifActivityTest {

    @Test
    public void playsTheGif() throws Exception {
        File gif = new File(GifActivityTest.class.getResource("/photos/family/party.gif").toURI());
        Intent intent = new Intent().putExtra("gif_path", gif.getPath());
        // visible() attaches the window, so the view gets laid out and Glide's request gets a
        // size.
        GifActivity activity = Robolectric.buildActivity(GifActivity.class, intent).setup().visible().get();
        ImageView view = (ImageView) activity.findViewById(R.id.gif_image);
        Drawable drawable = null;
        // Glide loads asynchronously, so the drawable is polled up to 100 times every 50 ms, five
        // seconds in all.
        for (int i = 0; i < 100 && !(drawable instanceof GifDrawable); i++) {
            TestMedia.idleFor(50);
            drawable = view.getDrawable();
        }
        // The message shows whatever drawable was there on failure.
        assertTrue(String.valueOf(drawable), drawable instanceof GifDrawable);
        assertTrue(((GifDrawable) drawable).isRunning());
    }
}
