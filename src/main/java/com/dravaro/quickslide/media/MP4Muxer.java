/*
 * Produces the MP4 file from the slideshow and optional music. prepare creates the MediaMuxer and
 * the video encoder and, when music is set, an MP3Decoder clipped to the slideshow's length;
 * encode must follow. encode first decodes all audio to the temporary PCM file, then builds an
 * M4AEncoder from the decoder's rate, channels and duration. It then alternates pushing and
 * popping the two encoders into the muxer, starting the muxer once both tracks exist. It ends when
 * both streams finish or on interruption, then clears the encoders and stops and releases the
 * muxer. The listener's return value and cancel share one interrupt flag.
 */
package com.dravaro.quickslide.media;

import android.content.Context;
import android.media.MediaMuxer;

import com.dravaro.quickslide.gles.SlideInfo;
import com.dravaro.quickslide.utils.LogUtils;

public class MP4Muxer
{
    private MediaMuxer mMuxer;

    private M4AEncoder mEncoderAudio;

    private H264Encoder mEncoderVideo;

    private MP3Decoder mDecoderAudio;

    private Context mContext;

    private ProgressListener mListener;
    
    /**
     * Set by cancel or by the listener's return value, and checked once per loop pass in encode.
     */
    private volatile boolean mInterrupted;

    public MP4Muxer(final Context context, final ProgressListener lis)
    {
        mContext = context;
        mInterrupted = false;
        mListener = lis;
    }

    public void prepare(final String videoPath) throws Exception
    {
        mMuxer = new MediaMuxer(videoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mEncoderVideo = new H264Encoder(mContext);
        mEncoderVideo.prepare();
        mDecoderAudio = null;

        // With music, the audio is decoded from its start time for the slideshow's length at most.
        final SlideInfo slideInfo = SlideInfo.getInstance();
        final MusicData music = slideInfo.getMusic();
        if (music != null)
        {
            // Slideshow length in milliseconds: 6 photos at 2000 ms give 12000, so music from 5000
            // to 60000 is cut to end at 17000.
            final int length = slideInfo.getPhotos().size() * slideInfo.getInterval();
            final int end = Math.min(music.getEndTime(), music.getStartTime() + length);
            mDecoderAudio = new MP3Decoder(music.getFile(), music.getStartTime(), end);
            mDecoderAudio.prepare(mContext);
        }
    }

    public void encode() throws Exception
    {
        LogUtils.d("**********************Encode Start ************************");
        boolean videoEnd = false;
        boolean audioEnd = false;
        boolean addedVideoTrack = false;
        boolean addedAudioTrack = false;
        boolean started = false;
        float decodeProgress = 0;
        float audioProgress = 0;
        float videoProgress = 0;

        // Audio
        if (mDecoderAudio != null)
        {
            LogUtils.d("**Start Audio Decode");
            // Blocks until decoding finishes; dividing by 3 maps the decode phase onto the first
            // third of overall progress.
            mDecoderAudio.decode(new ProgressListener()
            {
                @Override
                public boolean reportProgress(float fractionComplete)
                {
                    LogUtils.d("**Decoding ... " + 100 * fractionComplete + " %");
                    progress(fractionComplete / 3);
                    // progress may have just set the flag from the outer listener's answer, so
                    // returning it lets either that answer or cancel stop the decode.
                    return mInterrupted;
                }
            });
            decodeProgress = 1.0f;
            mEncoderAudio = new M4AEncoder(
                    mContext,
                    mDecoderAudio.getSampleRate(),
                    mDecoderAudio.getChannels(),
                    mDecoderAudio.getDurationMS());
            mEncoderAudio.prepare();
        }
        else
        {
            // Without music, audio counts as already ended with its track added, so the muxer
            // starts on the video track alone.
            mEncoderAudio = null;
            addedAudioTrack = true;
            audioEnd = true;
        }

        while (true)
        {
            // Reset to 1 each pass so that a stream which has ended counts as complete in the
            // average.
            videoProgress = audioProgress = 1;
                        
            // Video
            if (!videoEnd)
            {
                // Each encoder runs until its own track is added, then waits until the other's is
                // added too, so neither advances while the muxer is not yet started.
                if (!addedVideoTrack || addedAudioTrack)
                {
                    mEncoderVideo.push();
                    // A false result from pop marks the video stream as ended.
                    if (mEncoderVideo.pop(mMuxer))
                    {
                        videoEnd = false;
                    }
                    else
                    {
                        videoEnd = true;
                    }
                }
                videoProgress = mEncoderVideo.getProgress();
            }
            
            // Audio
            if (!audioEnd)
            {
                if (addedVideoTrack || !addedAudioTrack)
                {
                    mEncoderAudio.push();
                    if (mEncoderAudio.pop(mMuxer))
                    {
                        audioEnd = false;
                    }
                    else
                    {
                        audioEnd = true;
                    }
                }
                audioProgress = mEncoderAudio.getProgress();
            }
            
            // Video track
            if (!addedVideoTrack)
            {
                addedVideoTrack = mEncoderVideo.isAddTrack();
                if (addedVideoTrack)
                {
                    LogUtils.d("**Add Video Track!");
                }
            }

            // Audio track
            if (!addedAudioTrack)
            {
                addedAudioTrack = mEncoderAudio.isAddTrack();
                if (addedAudioTrack)
                {
                    LogUtils.d("**Add Audio Track!");
                }
            }

            // Start mMuxer after video and audio tracks have been added
            if (addedVideoTrack && addedAudioTrack && !started)
            {
                // MediaMuxer needs every track added before start, hence the check on both flags.
                mMuxer.start();
                started = true;
                LogUtils.d("**Muxer Start !!");
            }

            // Exit
            if (videoEnd && audioEnd)
            {
                LogUtils.d("**Encoder Finished flag");
                progress(1);
                break;
            }
            else
            {
                float progress = videoProgress;
                if(mEncoderAudio != null)
                {
                    // Average of three phases: video 0.6, audio 0.3 and decode 1 give about 0.63.
                    progress = (videoProgress + audioProgress + decodeProgress)/3;
                }
                progress(progress);
            }
            
            if(mInterrupted)
            {
                break;
            }
        }

        // Stop codecs
        if (mEncoderVideo != null)
        {
            mEncoderVideo.clear();
        }
        if (mEncoderAudio != null)
        {
            mEncoderAudio.clear();
        }
        if (mMuxer != null)
        {
            // stop() is only valid on a started muxer
            if (started)
            {
                mMuxer.stop();
            }
            mMuxer.release();
        }
        LogUtils.d("**********************Encode End ************************");
    }
    
    private void progress(final float prog)
    {
        // No further progress is sent after interruption.
        if(!mInterrupted && mListener != null)
        {
            mInterrupted = mListener.reportProgress(prog);
        }
    }
    
    public void cancel()
    {
        mInterrupted = true;
        if (mDecoderAudio != null)
        {
            // The decoder keeps its own flag because decode runs its own loop inside encode.
            mDecoderAudio.cancel();
        }
    }
}
