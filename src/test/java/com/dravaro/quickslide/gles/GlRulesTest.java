/*
 * Checks rules of the slideshow's GL helpers without drawing. It covers how TextureFileMap pads
 * bitmaps to power-of-two textures and appends them to one file, and how PhotoData limits rotation
 * and scale and fits an image to a GlConfig. It also covers how ObjectCircle's bounds follow its
 * position and how TextBitmapProvider breaks text into lines. The bitmap helper supplies keyed
 * blank bitmaps, and lookups by a known key ignore the size passed later.
 */
package com.dravaro.quickslide.gles;

import android.content.Context;
import android.graphics.Bitmap;

import com.dravaro.quickslide.R;
import com.dravaro.quickslide.gles.data.GlBitmapInterface;
import com.dravaro.quickslide.gles.data.GlImageData;
import com.dravaro.quickslide.gles.data.PhotoData;
import com.dravaro.quickslide.gles.data.TextData;
import com.dravaro.quickslide.utils.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlRulesTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The key is fixed, and each getBitmap call creates a new blank ARGB_8888 bitmap of the given
     * size.
     */
    private static GlBitmapInterface bitmap(final String key, final int width, final int height) {
        return new GlBitmapInterface() {
            @Override
            public String getBitmapKey() {
                return key;
            }

            @Override
            public Bitmap getBitmap(Context context) {
                return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        };
    }

    @Test
    public void texturesArePowersOfTwoAppendedInOneFile() {
        TextureFileMap map = TextureFileMap.getInstance();
        map.release(mContext);
        // 300 by 100 rounds up to a 512 by 128 texture, keeps its own size, and is first in the
        // file at offset 0.
        TextureFileMap.ImageInfo small = map.write(mContext, bitmap("small", 300, 100));
        assertEquals(Arrays.asList(512, 128, 300, 100, 0L),
                Arrays.<Object>asList(small.getTexWidth(), small.getTexHeight(), small.getWidth(), small.getHeight(), small.getOffset()));
        TextureFileMap.ImageInfo large = map.write(mContext, bitmap("large", 2000, 1000));
        // 2000 by 1000 is scaled to 1024 by 512 and padded to a 1024 square at 4 bytes per pixel.
        // It is placed after the first texture's 512 × 128 × 4 = 262144 bytes.
        assertEquals(Arrays.asList(1024, 1024, 1024, 512, 512L * 128 * 4, 1024 * 1024 * 4),
                Arrays.<Object>asList(large.getTexWidth(), large.getTexHeight(), large.getWidth(), large.getHeight(), large.getOffset(), large.getSize()));
        // A key already written returns its existing entry, and the new bitmap's size is ignored.
        assertSame(small, map.write(mContext, bitmap("small", 1, 1)));
        assertSame(large, map.read(mContext, bitmap("large", 1, 1)));
        // The read buffer's capacity equals the limit of the entry just read.
        assertEquals(large.getLimit(), map.getReadByteBuffer().capacity());

        // forgetting everything while the file is open for writing starts a new file
        map.write(mContext, bitmap("third", 2, 2));
        map.release(mContext);
        TextureFileMap.ImageInfo again = map.write(mContext, bitmap("again", 2, 2));
        // The new file starts again at offset 0.
        assertEquals(0L, again.getOffset());
        assertSame(again, map.read(mContext, bitmap("again", 1, 1)));
        assertEquals(again.getLimit(), map.getReadByteBuffer().capacity());
        // close ends this test's use of the instance returned by getInstance.
        map.close();
    }

    @Test
    public void imageTransformRules() {
        PhotoData photo = new PhotoData("/photo.jpg");
        // 725 wraps to 5 and -360 to 0, while adding -90 to 0 keeps -90.
        photo.setRotation(725);
        assertEquals(5f, photo.getRotation(), 0f);
        photo.setRotation(-360);
        assertEquals(0f, photo.getRotation(), 0f);
        photo.addRotation(-90);
        assertEquals(-90f, photo.getRotation(), 0f);

        photo.setScale(0.5f, 0.5f);
        photo.addScale(0.5f);
        // 0.25 is under the 0.3 minimum, so the change is dropped
        assertEquals(0.5f, photo.getScaleX(), 0f);

        // The expected centre, 540 and 960, and the fit scales all come from the 1080 by 1920
        // pair.
        GlConfig world = new GlConfig(540, 960, 1080, 1920);
        photo.setImageSize(1000, 500);
        photo.setScaleType(world, GlImageData.SCALETYPE_FIT_CENTER, 0);
        // FIT_CENTER takes the smaller of 1080/1000 = 1.08 and 1920/500 = 3.84, so the image fills
        // the width, with no rotation.
        assertEquals(1.08f, photo.getScaleX(), 1e-6f);
        assertEquals(Arrays.asList(540f, 960f, 0f), Arrays.asList(photo.getPosX(), photo.getPosY(), photo.getRotation()));
        photo.setScaleType(world, GlImageData.SCALETYPE_CENTER_CROP, 0);
        // CENTER_CROP takes the larger, 3.84, so the 500-pixel height fills 1920.
        assertEquals(3.84f, photo.getScaleY(), 1e-6f);
        photo.setImageSize(2000, 1000);
        photo.setScaleType(world, GlImageData.SCALETYPE_CUSTOM, 1024);
        // CUSTOM with 1024 scales the 2000-wide side to 1024, which is 1024/2000 = 0.512.
        assertEquals(0.512f, photo.getScaleX(), 1e-6f);

        ObjectCircle circle = new ObjectCircle();
        // A radius of 10 around 100, 50 gives left 90 and bottom 60, so bottom holds the larger y.
        circle.prepare(10);
        circle.setPosition(100, 50);
        assertEquals(90f, circle.getBounds().left, 1e-4f);
        assertEquals(60f, circle.getBounds().bottom, 0.1f);
        // 105, 45 is about 7.07 from the centre, inside the radius of 10.
        assertTrue(circle.contain(105, 45));
        // a shape left of and above the origin
        circle.setPosition(-100, -50);
        // Around -100, -50 the right edge is -90, and -95, -45 still lies inside.
        assertEquals(-90f, circle.getBounds().right, 1e-4f);
        assertTrue(circle.contain(-95, -45));
    }

    @Test
    public void textIsSplitIntoLinesThatFit() throws Exception {
        TextBitmapProvider provider = new TextBitmapProvider();
        provider.loadData(new TextData("x"));
        String longLine = "a long line of words that cannot fit";
        // Within a width of 300, the double newline yields an empty line, and the long line is
        // split into pieces that join back without losing characters.
        ArrayList<String> lines = provider.StringToMultiLine("short\n\n" + longLine + "\n", 300);
        assertEquals("short", lines.get(0));
        assertEquals("", lines.get(1));
        assertTrue(lines.size() > 3);
        StringBuilder joined = new StringBuilder();
        for (String piece : lines.subList(2, lines.size())) {
            joined.append(piece);
        }
        assertEquals(longLine, joined.toString());

        // Rendering a short text gives a bitmap and records a nonzero dirty width.
        assertTrue(provider.getBitmap("short") != null && provider.getDirtyWidth() > 0);
        // Looks up a drawable id from its resource name.
        assertEquals(R.drawable.ic_close, BitmapUtils.getDrawableIDByName(mContext, "ic_close"));

        // a file that is no picture gives no bitmap
        File notAPicture = new File(mContext.getCacheDir(), "note.txt");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        try (FileInputStream in = new FileInputStream(notAPicture)) {
            // A descriptor holding text rather than image data gives null.
            assertNull(BitmapUtils.GetBitmap(in.getFD(), 512));
        }
    }
}
