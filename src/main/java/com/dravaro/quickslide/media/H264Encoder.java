/*
 * Turns the slideshow's photos into H.264 video by drawing each frame with a RendererPhotoSlide
 * onto the encoder's input surface. The constructor picks the frame rate from the slide interval.
 * createCodec must run before push, because it configures the codec, binds the renderer to the
 * codec's input surface and fixes the total frame count. Each push draws one frame, choosing the
 * photo from that frame's presentation time, and signals end of input after the last frame; clear
 * releases the renderer.
 */
package com.dravaro.quickslide.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.dravaro.quickslide.gles.GlConfig;
import com.dravaro.quickslide.gles.RendererPhotoSlide;
import com.dravaro.quickslide.gles.SlideInfo;
import com.dravaro.quickslide.utils.LogUtils;

public class H264Encoder extends Encoder
{
    private final static String MIME_TYPE = "video/avc";
    
    /** Frame Interval */
    private final static int IFRAME_INTERVAL = 1;
    
    private Context mContext;
    private RendererPhotoSlide mPhotoSlide;
    private int mFrameRate;

    public H264Encoder(Context context)
    {
        mContext = context;
        
        int interval = SlideInfo.getInstance().getInterval();
        // The rate defaults to 10 fps but drops to 5 when the interval is a multiple of 200 ms: an
        // interval of 2000 gives 5, and 1500 gives 10.
        mFrameRate = 10;
        if (interval % 200 == 0)
        {
            mFrameRate = 5;
        }
        
        LogUtils.d("Encoding frame rate = " + mFrameRate);
        LogUtils.d("Encoding interval interval = " + interval);
        
    }
    
    @Override
    public void createCodec() throws Exception
    {
        SlideInfo slideInfo = SlideInfo.getInstance();
        int width = slideInfo.getWidth();
        int height = slideInfo.getHeigth();
        mFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);

        // Open Mediacodec for Video Encoding.
        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Bit rate is width × height × fps, so 1280×720 at 5 fps asks for 4,608,000 bps.
        mFormat.setInteger(MediaFormat.KEY_BIT_RATE, computeBitrate(width, height, mFrameRate));
        mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mCodec.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        
        mPhotoSlide = new RendererPhotoSlide(mContext);

        GlConfig config = new GlConfig(width, height, width, height);
        // The input surface is created after configure and before start, as MediaCodec requires
        // for surface input.
        mPhotoSlide.init(mCodec.createInputSurface(), config);
        mCodec.start();

        // Six photos at 2000 ms each and 5 fps give 6 × 2000 × 5 / 1000 = 60 frames.
        mFrameMax = computeFrameCount(slideInfo.getPhotos().size(), slideInfo.getInterval());

        LogUtils.d("codec name : " + mCodec.getName());
    }

    @Override
    public void push()
    {
        if (!mDoneInputbuffer)
        {
            // Feed Encoder with a frame to encode
            SlideInfo slideInfo = SlideInfo.getInstance();
            
            long presentationtime = computePresentationTimeMsec(mFrameCount);
            // The photo index is elapsed milliseconds divided by the interval: frame 13 at 5 fps
            // is 2600 ms, which with a 2000 ms interval selects photo 1.
            int index = (int)presentationtime / slideInfo.getInterval();
            mPhotoSlide.setPhoto(slideInfo.getPhotos().get(index));
            mPhotoSlide.update();
            
            mPhotoSlide.setPresentationTime(computePresentationTimeNsec(mFrameCount));
            mPhotoSlide.swapBuffers();
            
            mFrameCount++;
            // Once the count reaches mFrameMax it is pinned there and end of input is signalled,
            // after which push does nothing.
            if (mFrameCount >= mFrameMax)
            {
                mFrameCount = mFrameMax;
                
                // Send a higher level code for End Of Stream, will first process all previous buffers before detecting it
                mDoneInputbuffer = true;
                mCodec.signalEndOfInputStream();
            }
        }
    }
    
    @Override
    public void clear()
    {
        if (mPhotoSlide != null)
        {
            mPhotoSlide.release();
        }
        super.clear();
    }

    protected int computeBitrate(int width, int height, int fps)
    {
        return width * height * fps;
    }
    
    //Attention!!! Return is ms value
    private long computePresentationTimeMsec(int frameIndex)
    {
        final int ONE_THOUSAND = 1000;
        return (long)(frameIndex * ONE_THOUSAND) / (long)mFrameRate;
    }

    //Attention!!! Return is ns value
    private long computePresentationTimeNsec(int frameIndex)
    {
        final long ONE_BILLION = 1000000000;
        // ONE_BILLION is a long, so the product is computed in long: frame 3 at 5 fps gives
        // 600,000,000 ns.
        return (long)(frameIndex * ONE_BILLION) / (long)mFrameRate;
    }
    
    protected int computeFrameCount(final int imagecount, final int interval)
    {
        final int ONE_THOUSAND = 1000;
        // Integer division drops any partial frame.
        return imagecount * interval * mFrameRate / ONE_THOUSAND;
    }
}
