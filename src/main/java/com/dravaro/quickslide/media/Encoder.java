/*
 * Drives an Android MediaCodec encoder and moves its output into a MediaMuxer. A subclass supplies
 * createCodec, which must leave mCodec set up, and push, which feeds input. prepare must run first
 * so the buffer arrays exist. The caller then alternates push and pop. pop handles at most one
 * output event per call: it adds the muxer track when the codec reports its format, writes encoded
 * samples under that track, and returns false once the end-of-stream flag arrives. clear stops and
 * releases the codec.
 */
package com.dravaro.quickslide.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dravaro.quickslide.utils.LogUtils;

import java.nio.ByteBuffer;

public abstract class Encoder {
    protected boolean mDoneInputbuffer  = false;
    protected boolean mDoneOutputbuffer = false;

    protected MediaCodec mCodec;
    protected ByteBuffer[] mInputBuffers;
    protected ByteBuffer[] mOutputBuffers;
    protected MediaFormat mFormat;

    /**
     * mTrackIndex stays 0 until the format-change event adds a track to the muxer; isAddTrack
     * tells callers whether that has happened.
     */
    private boolean mAddTrack = false;
    private int mTrackIndex = 0;

    protected MediaCodec.BufferInfo mBufferInfo;

    /**
     * Progress counters kept by subclasses; getProgress divides the first by the second.
     */
    protected int mFrameCount = 0;
    protected int mFrameMax = 0;


    public Encoder(){
        mBufferInfo = new MediaCodec.BufferInfo();
        mFrameMax = 0;
    }

    public abstract void createCodec() throws Exception;



    public void prepare() throws Exception{
        createCodec();
        mOutputBuffers = mCodec.getOutputBuffers();
        mInputBuffers = mCodec.getInputBuffers();
    }


    public abstract void push() throws Exception;
    /**
     * Returns true while more output is expected and false once output is finished; a timed-out
     * dequeue still returns true so the caller keeps looping.
     */
    public boolean pop(MediaMuxer muxer) {
        if(!isDoneOutput()) {

            // * MediaCodec의 OutputBuffer 검사
            int index = mCodec.dequeueOutputBuffer(mBufferInfo, 1000) ;
            // Waits up to 1000 microseconds. On timeout nothing is read, but mBufferInfo still
            // holds the flags of the previous buffer.
            if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {

                // The codec replaced its output buffers, so the cached array is fetched again
                // before being indexed.
                if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) { // -3
                    mOutputBuffers = mCodec.getOutputBuffers();
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                    // The final output format, including codec-specific data, is known only at
                    // this point, so the track is added here rather than in prepare.
                    MediaFormat mediaformat = mCodec.getOutputFormat();
                    mTrackIndex = muxer.addTrack(mediaformat);
                    mAddTrack = true;

                } else if (index >= 0 && mBufferInfo.size > 0 && mBufferInfo.presentationTimeUs >= 0) { // encoding

                    // Codec configuration data already travels in the track format, so its size is
                    // zeroed to skip writing it while the buffer is still released below.
                    if((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        LogUtils.e("Encoder codec config rev");
                        mBufferInfo.size = 0;
                    }

                    if (mBufferInfo.size > 0) {
                        muxer.writeSampleData(mTrackIndex, mOutputBuffers[index], mBufferInfo);

                        mOutputBuffers[index].clear();
                    }
                    // Each buffer dequeued from the codec is handed back, written or not, since
                    // the encoder cannot reuse buffers that are held.
                    mCodec.releaseOutputBuffer(index, false);

                }else if(index < 0){
                    LogUtils.e("Encoder outBufferIndex < 0");
                }else{
                    // Reached for a valid index whose size is 0 or whose timestamp is negative,
                    // such as an empty end-of-stream buffer; it is logged and released.
                    LogUtils.e("?Encoder Exception Status");
                    LogUtils.e("?index = " + index);
                    LogUtils.e("?size  = " + mBufferInfo.size);
                    LogUtils.e("?presentationTimeUs = " + mBufferInfo.presentationTimeUs);
                    mCodec.releaseOutputBuffer(index, false);
                }

            }


            // Checked after every event, so an end-of-stream buffer ends output here whether or
            // not it carried data.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mDoneOutputbuffer = true;
                return false;
            } else
                return true;

        }else
            return false;
    }


    /**
     * mCodec is nulled after release, so a second call does nothing.
     */
    public void clear(){
        if(mCodec != null)
        {
            mCodec.stop();
            mCodec.release();
            mCodec = null;
        }
    }

    public boolean isDoneOutput(){ return mDoneOutputbuffer; }


    /**
     * Fraction of frames done; for example, 30 of 120 gives 0.25.
     */
    public float getProgress(){
        return (float)mFrameCount / mFrameMax;
    }

    public boolean isAddTrack(){ return mAddTrack; }

}
