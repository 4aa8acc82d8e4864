/*
 * Encodes the raw PCM in the temporary audio file to stereo AAC at 128 kbps, one 1024-sample frame
 * per push call. The constructor derives the total sample count and frame count from the duration.
 * createCodec opens the file, starts the codec and allocates a 4096-byte frame buffer, so it must
 * run before push. Each push reads one frame into a free input buffer, widens mono to stereo in
 * place and queues it with a timestamp from the frame count. It queues end of stream once the
 * samples run out or the file ends; clear closes the file.
 */
package com.dravaro.quickslide.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.dravaro.quickslide.configure.Configure;
import com.dravaro.quickslide.utils.LogUtils;

import java.io.FileInputStream;
import java.nio.Buffer;

public class M4AEncoder extends Encoder
{
    private final String ENCODING_MIME_TYPE = "audio/mp4a-latm";
    
    private final int ENCODE_CHANNELS = 2;

    private final int ENCODE_BITRATE = 128000;
    
    private final int FRAME_SIZE = 1024;
    
    FileInputStream mRawFis;
    
    private byte[] mBuffer;
    
    private int mSampleRate;
    
    private int mChannels;
    
    private int mNumSamples;
    
    private int mDurationMs;
      
    private int mSamplesLeft;
    
    private Context mContext;
    
    public M4AEncoder(final Context context, 
            final int samplerate,
            final int channels,
            final int durationMS)
    {
        mContext = context;
        
        mDurationMs = durationMS;
        mSampleRate = samplerate;
        mChannels = channels;

        // For 12000 ms at 44100 Hz this is 529,200 samples, giving 529200 / 1024 = 516 whole
        // frames.
        mNumSamples = (int)(durationMS/1000.0f * samplerate);
        
        // Calculate the number of frames required for specified duration
        mFrameMax = (mNumSamples / FRAME_SIZE);
       
        // Set the number of samples left to encode
        mSamplesLeft = mNumSamples;

        
        LogUtils.d("M4AEncoder sampleRate = " + mSampleRate);
        LogUtils.d("M4AEncoder channels = " + mChannels);
        LogUtils.d("M4AEncoder numSamples = " + mNumSamples);
        LogUtils.d("M4AEncoder duration ms = " + durationMS);
    }
    
    @Override
    public void createCodec() throws Exception
    {
        mRawFis = new FileInputStream(Configure.GetAudioTempData(mContext));
        
        mCodec = MediaCodec.createEncoderByType(ENCODING_MIME_TYPE);
        mFormat = MediaFormat.createAudioFormat(
                ENCODING_MIME_TYPE, 
                mSampleRate, 
                ENCODE_CHANNELS);
        
        mFormat.setInteger(MediaFormat.KEY_BIT_RATE, ENCODE_BITRATE);
        
        mCodec.configure(mFormat,
                null, 
                null, 
                MediaCodec.CONFIGURE_FLAG_ENCODE);

        mCodec.start();

        // Create a byte array the size of the frame
        mBuffer = new byte[FRAME_SIZE * 2 * 2];
    }
    
    @Override
    public void push() throws Exception
    {
        // Waits up to 100 µs for an input buffer; a negative index leaves this call with nothing
        // queued.
        int index = mCodec.dequeueInputBuffer(100);
        if (!mDoneInputbuffer && index >= 0) 
        {
            // For last frame, send empty buffer with end-of-stream flag
            if (mSamplesLeft <= 0)
            {
                mCodec.queueInputBuffer(index,
                        0,
                        0,
                        -1,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                
                mDoneInputbuffer = true;
            }
            else
            {
                // Place input into the Mediacodec input buffer
                ((Buffer) mInputBuffers[index]).clear();
                // The frame is read only when the input buffer has room for all 4096 bytes.
                if (mBuffer.length <= mInputBuffers[index].remaining()) 
                {
                    // Mono input reads 2048 bytes, half the buffer, leaving room for the stereo
                    // expansion below; stereo reads the full 4096.
                    final int length = mChannels == 1 ? mBuffer.length / 2 : mBuffer.length;
                    int size = mRawFis.read(mBuffer, 0, length);
                    // A negative read means the file ended early, so end of stream is queued
                    // instead.
                    if (size < 0)
                    {
                        mCodec.queueInputBuffer(index, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        mDoneInputbuffer = true;
                    }
                    else
                    {
                        if (size < length)
                        {
                            // At the end of the file, pad with zeroes
                            // Zero padding keeps a short final read at a full frame size.
                            for(int i=size; i<length; ++i)
                            {
                                mBuffer[i] = 0;
                            }
                        }
                        if(mChannels == 1)
                        {
                            // Duplicate each mono sample into both stereo channels
                            for(int i=length-1; i>=1; i-=2)
                            {
                                // Walking from the last sample backwards keeps each source pair
                                // ahead of the writes: for i = 2047, bytes 2046–2047 land in
                                // 4092–4095, and for i = 1, bytes 0–1 land in 0–3.
                                mBuffer[ 2*i+1 ] = mBuffer[ i ];
                                mBuffer[ 2*i+0 ] = mBuffer[ i-1 ];
                                mBuffer[ 2*i-1 ] = mBuffer[ 2*i+1 ];
                                mBuffer[ 2*i-2 ] = mBuffer[ 2*i+0 ];
                            }
                        }
                        // With 529,200 samples the 517th frame drives this to −208, so that frame
                        // is not queued and the next push sends end of stream.
                        mSamplesLeft -= FRAME_SIZE;
                        
                        // Make sure samples left is not less than zero
                        if (mSamplesLeft >= 0)
                        {
                            mInputBuffers[index].put(mBuffer);
                            // Microseconds come from the frame count: frame 10 at 44100 Hz is 10 ×
                            // 1024 × 1e6 / 44100, truncated to 232,199.
                            long presentationTimeUs = (long)(mFrameCount * FRAME_SIZE * 1e6 / mSampleRate);
                            mCodec.queueInputBuffer(index, 0, mBuffer.length, presentationTimeUs, 0);
                        }
                        mFrameCount++;
                    }
                }
            }
        }
    }
    
    @Override
    public void clear()
    {
        // Any error from closing the file is ignored so that super.clear still runs.
        if (mRawFis != null)
        {
            try
            {
                mRawFis.close();
            }
            catch (Exception e)
            {
            }
        }
        super.clear();
    }
}
