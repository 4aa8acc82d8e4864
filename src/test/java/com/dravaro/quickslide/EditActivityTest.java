/*
 * Drives EditActivity under Robolectric with native graphics, from the intent's three photo paths
 * to the save screen. It checks that the paths land in SlideInfo in order, that the label starts
 * at "1 / 3", and that a 1920 by 1080 preview surface makes a 1280 by 720 slideshow. It then
 * checks that the preview moves on to "2 / 3". Next it feeds a music pick result back and checks
 * SlideInfo's music and the title label, and finally checks that save starts SaveActivity.
 */
package com.dravaro.quickslide;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dravaro.quickslide.gles.GlPhotoSlideView;
import com.dravaro.quickslide.gles.SlideInfo;
import com.dravaro.quickslide.media.MusicData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    @Test
    public void previewsPicksMusicAndGoesOnToSaving() throws Exception {
        File dir = TestMedia.register();
        // The SlideInfo singleton outlives a test, so it is dropped before the activity fills it.
        SlideInfo.release();
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                new File(dir, "travel/beach.jpg").getPath(), new File(dir, "travel/hill.png").getPath(), new File(dir, "family/home.jpg").getPath()));
        Intent intent = new Intent().putStringArrayListExtra("photos", paths);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        SlideInfo slideInfo = SlideInfo.getInstance();
        assertEquals(3, slideInfo.getPhotos().size());
        assertEquals(paths.get(1), slideInfo.getPhotos().get(1).getPath());
        TextView index = (TextView) activity.findViewById(R.id.photo_index);
        assertEquals("1 / 3", index.getText().toString());

        // the preview plays on its render thread and moves on after one interval
        GlPhotoSlideView view = (GlPhotoSlideView) activity.findViewById(R.id.slide_view);
        view.surfaceChanged(view.getHolder(), 0, 1920, 1080);
        assertEquals(1280, slideInfo.getWidth());
        assertEquals(720, slideInfo.getHeigth());
        // Polls at most 250 times at 20 ms each, five seconds in all, and stops as soon as the
        // label changes.
        for (int i = 0; i < 250 && index.getText().toString().equals("1 / 3"); i++) {
            TestMedia.idleFor(20);
        }
        view.surfaceDestroyed(view.getHolder());
        assertEquals("2 / 3", index.getText().toString());

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.music_btn).performClick();
        // The music button must have started an ACTION_PICK for a result, which is answered below.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1)));
        MusicData music = slideInfo.getMusic();
        assertEquals(new File(dir, "song.wav").getPath(), music.getFile());
        assertEquals(3000, music.getEndTime());
        assertEquals("v.a", music.getItem().getArtist());
        assertEquals("song", ((TextView) activity.findViewById(R.id.music_title)).getText().toString());

        activity.findViewById(R.id.save_btn).performClick();
        assertEquals(SaveActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
