/*
 * Checks three media rules under Robolectric: how many frames the H264 encoder plans for a
 * slideshow, how the M4A encoder widens mono PCM to stereo, and how the MP3 decoder reports
 * progress and stops. The encoder and decoder tests share the file from
 * Configure.GetAudioTempData: the encoder test writes it as input, and the decoder test reads its
 * length as the decoder's output. The interval is set on the SlideInfo singleton and is also
 * passed to computeFrameCount.
 */
package com.dravaro.quickslide.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.dravaro.quickslide.configure.Configure;
import com.dravaro.quickslide.gles.SlideInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EncoderRulesTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void videoFrameRateFollowsTheInterval() {
        // Release comes before getInstance, so the interval set next goes to the instance the
        // encoder sees, not to one left by an earlier test.
        SlideInfo.release();
        SlideInfo.getInstance().setInterval(2000);
        // 5 fps: 5 photos of 2 s
        assertEquals(50, new H264Encoder(mContext).computeFrameCount(5, 2000));
        // 5 photos of 2500 ms make 12.5 s, and 125 frames over 12.5 s is 10 per second, so a
        // longer interval raises the rate.
        SlideInfo.getInstance().setInterval(2500);
        // 10 fps
        assertEquals(125, new H264Encoder(mContext).computeFrameCount(5, 2500));
    }

    @Test
    public void monoSoundIsWidenedToStereo() throws Exception {
        // The shadow encoder has 4096-byte input and output buffers, and its lambda copies input
        // straight to output, so each output buffer shows exactly what M4AEncoder queued.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        byte[] mono = new byte[2048];
        for (int i = 0; i < mono.length; i++) {
            // The byte ramp gives each byte of a sample a known value, so a swapped or dropped
            // byte fails the checks below.
            mono[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(Configure.GetAudioTempData(mContext))) {
            out.write(mono);
        }
        M4AEncoder encoder = new M4AEncoder(mContext, 44100, 1, 1000);
        encoder.prepare();
        encoder.push();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        assertEquals(MediaCodec.INFO_OUTPUT_FORMAT_CHANGED, encoder.mCodec.dequeueOutputBuffer(info, 0));
        int index = encoder.mCodec.dequeueOutputBuffer(info, 0);
        // 2048 mono bytes are 1024 16-bit samples, and doubling them to stereo gives 4096 bytes,
        // one full output buffer.
        assertEquals(4096, info.size);
        ByteBuffer stereo = encoder.mCodec.getOutputBuffer(index);
        for (int sample = 0; sample < 1024; sample++) {
            for (int channel = 0; channel < 2; channel++) {
                // Sample s sits at mono offset 2s and is repeated at stereo offsets 4s and 4s+2.
                // For s = 3, mono bytes 6 and 7 become stereo bytes 12 to 15.
                assertEquals(mono[2 * sample], stereo.get(4 * sample + 2 * channel));
                assertEquals(mono[2 * sample + 1], stereo.get(4 * sample + 2 * channel + 1));
            }
        }
        // codec-config output is no sample, but its buffer still goes back to the codec
        for (int i = 0; i < 20; i++) {
            index = encoder.mCodec.dequeueInputBuffer(0);
            assertTrue(index >= 0);
            encoder.mCodec.queueInputBuffer(index, 0, 2, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
            // pop gets null and must still return true for config output.
            assertTrue(encoder.pop(null));
        }
        encoder.clear();
    }

    @Test
    public void decoderReportsProgressAndStops() throws Exception {
        String path = "/music/song.mp3";
        // One mono track at 8000 Hz with 5000 zero bytes is registered for the path, so no real
        // file is needed.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mpeg", 8000, 1), new byte[5000]);
        final List<Float> reports = new ArrayList<>();
        MP3Decoder decoder = new MP3Decoder(path, 0, 3000);
        decoder.prepare(mContext);
        decoder.decode(new ProgressListener() {
            @Override
            public boolean reportProgress(float fractionComplete) {
                reports.add(fractionComplete);
                // Returning false lets the decode run to the end.
                return false;
            }
        });
        // one report a 512-byte sample, then 100% at the end
        assertEquals(11, reports.size());
        assertEquals(1.0f, reports.get(10), 0f);
        assertEquals(5000, Configure.GetAudioTempData(mContext).length());

        // a listener that asks to stop ends the decode early
        reports.clear();
        decoder = new MP3Decoder(path, 0, 3000);
        decoder.prepare(mContext);
        decoder.decode(new ProgressListener() {
            @Override
            public boolean reportProgress(float fractionComplete) {
                reports.add(fractionComplete);
                // Returning true on the first report is the stop request.
                return true;
            }
        });
        assertEquals(1, reports.size());
        assertTrue(Configure.GetAudioTempData(mContext).length() < 5000);
    }
}
