/*
 * Saves a two-photo slideshow with music as a video and checks the file, the temporary audio data
 * and the result screen. Robolectric's extractor shadow serves the song's bytes as one audio
 * track. The codec shadow gets an AAC encoder that copies input to output unchanged, and
 * ShadowSurfaceCodec turns the end of a surface's input into an end-of-stream buffer.
 * SaveActivityTest's helpers open the save screen and wait for the result.
 */
package com.dravaro.quickslide;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;

import com.dravaro.quickslide.configure.Configure;
import com.dravaro.quickslide.gles.SlideInfo;
import com.dravaro.quickslide.gles.data.PhotoData;
import com.dravaro.quickslide.media.MusicData;
import com.dravaro.quickslide.media.MusicItem;
import com.dravaro.quickslide.save.SaveSuccessFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VideoExportTest.ShadowSurfaceCodec.class)
public class VideoExportTest {

    /** Robolectric's codec, where the end of a surface's input arrives as an empty buffer. */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceCodec extends ShadowMediaCodec {
        /**
         * The real codec object behind this shadow, injected by Robolectric.
         */
        @RealObject
        private MediaCodec mCodec;

        @Implementation
        protected void signalEndOfInputStream() {
            // Queues an empty buffer flagged end of stream in the next input slot, fetched with a
            // zero timeout, so the codec ends as it would with buffer input.
            mCodec.queueInputBuffer(mCodec.dequeueInputBuffer(0), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Test
    public void savesVideoWithMusic() throws Exception {
        File dir = TestMedia.register();
        File song = new File(dir, "song.wav");
        byte[] sound = Files.readAllBytes(song.toPath());
        // The WAV file's bytes are served as one mono 8000 Hz audio/mpeg track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), MediaFormat.createAudioFormat("audio/mpeg", 8000, 1), sound);
        // Each 4096-byte input is copied straight to output, so the video's size can be computed
        // exactly.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));

        SlideInfo.release();
        SlideInfo slideInfo = SlideInfo.getInstance();
        ArrayList<PhotoData> photos = new ArrayList<>();
        for (String name : new String[]{"travel/beach.jpg", "travel/hill.png"}) {
            photos.add(new PhotoData(new File(dir, name).getPath()));
        }
        slideInfo.setPhotos(photos);
        MusicItem item = new MusicItem();
        item.setFilePath(song.getPath());
        // The music claims 3000 ms, longer than the two-photo slideshow.
        item.setDurationMS(3000);
        slideInfo.setMusic(new MusicData(item));

        SaveActivity activity = SaveActivityTest.save(R.id.video_btn);
        assertTrue(SaveActivityTest.waitForResult(activity) instanceof SaveSuccessFragment);
        File video = new File(SaveActivityTest.text(activity, R.id.file_path));
        assertTrue(video.getName().endsWith(".mp4"));
        assertEquals(Configure.GetVideoDir(), video.getParentFile());
        // the decoded sound, cut at the slideshow's 2 seconds, went through the audio encoder
        File pcm = Configure.GetAudioTempData(RuntimeEnvironment.getApplication());
        // The PCM file holds exactly as many bytes as the song file read above.
        assertEquals(sound.length, pcm.length());
        // Traced left to right: 2 × 8000 = 16000, integer division by 1024 gives 15 encoder
        // buffers, and 15 × 4096 = 61440 bytes.
        assertEquals(2 * 8000 / 1024 * 4096, video.length());
        assertEquals("00:02", SaveActivityTest.text(activity, R.id.file_time));
        activity.findViewById(R.id.btn_play).performClick();
        // For a video, play starts an intent carrying the file's URI instead of opening
        // GifActivity.
        assertEquals(Uri.fromFile(video), shadowOf(activity).getNextStartedActivity().getData());
        TestMedia.idleFor(0);
    }
}
