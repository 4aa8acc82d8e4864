/*
 * Decodes the first audio track of a media file between a start and an end time into raw PCM in
 * the temporary audio file, whatever the track's compressed format. prepare must run first: it
 * replaces the old temp file, selects the track, seeks to the start and starts a decoder whose
 * channel count and sample rate the getters then report. decode runs one loop that alternately
 * feeds compressed samples and drains PCM to the file until both sides reach end of stream or it
 * is interrupted. It then closes the file and releases the extractor and codec. Progress goes to a
 * listener whose return value, like cancel, can stop the loop.
 */
package com.dravaro.quickslide.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.dravaro.quickslide.configure.Configure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MP3Decoder
{
    /**音楽データ*/
    private String mMusicPath; 
    
    /**
     * Start of the decoded range in milliseconds; it is multiplied by 1000 for extractor times.
     */
    private int mStartTimeMs;
    
    /**
     * End of the decoded range in milliseconds; input stops at the first sample at or past it.
     */
    private int mEndTimeMs;
    
    private MediaCodec mCodec;
    private MediaFormat mFormat;
    private MediaExtractor mExtractor;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    private MediaCodec.BufferInfo mBufferInfo;
    
    /**
     * Set once end of stream has been queued to the decoder.
     */
    private boolean mDoneInput;
    /**
     * Set when the decoder reports end of stream on output, so draining stops.
     */
    private boolean mDoneOutput;
    
    /**
     * Copy buffer for decoded output, reallocated only when a larger buffer arrives;
     * mSampleBufferSize holds its length.
     */
    private byte[] mSampleBuffer;
    private int mSampleBufferSize;
    
    private int mChannels;
    private int mSampleRate;
    /**
     * True until the first sample is read, so only that sample can be dropped as an AAC header.
     */
    private boolean mFirstSample;
    
    private FileOutputStream mRawFos;
    
    private int mProgressMax;
    /**割り込みflag*/
    private volatile boolean mInterrupted;

    /**
     * コンストラクタ
     * 
     * @param inPath 音源データ
     * @param startMilleSec 開始時間
     * @param endMilleSec 終了時間
     */
    public MP3Decoder(
            final String inPath, 
            final int startMilleSec, 
            final int endMilleSec)
    {
        mStartTimeMs = startMilleSec;
        mEndTimeMs = endMilleSec;
        mMusicPath = inPath;
        mInterrupted = false;
        mProgressMax = 0;
    }

    /**
     * デコード準備
     */
    public void prepare(final Context context) throws Exception
    {
        final File outputFile = Configure.GetAudioTempData(context);
        // An earlier run's output is removed before a new stream opens the same file.
        if(outputFile.exists())
        {
            outputFile.delete();
        }
        
        // Initialize audio file output stream
        mRawFos = new FileOutputStream(outputFile);
        
        // Extract audio from file and initialize the extractor
        // with the path to the audio asset
        mExtractor = new MediaExtractor();
        mExtractor.setDataSource(mMusicPath);

        // Use the extractor to parse information about the stream
        mFormat = null;
        int index = 0;
        int count = mExtractor.getTrackCount();
        for (index=0;index<count;++index)
        {
            mFormat = mExtractor.getTrackFormat(index);
            if (mFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/"))
            {
                mExtractor.selectTrack(index);
                break;
            }
        }
        // The loop leaves index below count only by breaking on an audio track, so equal means
        // none was found; the stream and extractor are released before throwing.
        if (index == count)
        {
            mRawFos.close();
            mExtractor.release();
            throw new Exception("No audio track found in " + mMusicPath);
        }
        
        // Extractor times are in microseconds, so a 15000 ms start seeks to 15,000,000; the
        // nearest sync sample need not sit exactly there.
        mExtractor.seekTo(mStartTimeMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        // Read in format parameters returned by the extractor, 
        // these can then be used to configure the decoder 
        mChannels = mFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mSampleRate = mFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        
        // Create the actual decoder, using the mime to select
        String mime = mFormat.getString(MediaFormat.KEY_MIME);
        mCodec = MediaCodec.createDecoderByType(mime);
        // Flags 0 configures a decoder rather than an encoder.
        mCodec.configure(mFormat, null, null, 0);
        mCodec.start();
        mInputBuffers = mCodec.getInputBuffers();
        mOutputBuffers = mCodec.getOutputBuffers();
        mBufferInfo = new MediaCodec.BufferInfo();

        // At this point the decoder is ready and buffers can be processed.
        mFirstSample = true;
        mDoneInput = false;
        mDoneOutput = false;
        mSampleBufferSize = 0;
    }
    
    public void decode(final ProgressListener progressListener) throws IOException
    {
        do
        {
            // Input and output share one loop with 100 µs waits, so a full output side is drained
            // between feeds instead of stalling them.
            final int inputIndex = mCodec.dequeueInputBuffer(100);
            if (!mDoneInput && inputIndex >= 0)
            {
                int sampleSize = mExtractor.readSampleData(mInputBuffers[inputIndex], 0);
              if (mFirstSample && (mFormat.getString(MediaFormat.KEY_MIME).equals("audio/mp4a-latm")) && (sampleSize == 2))
              {
                    // Discard the sample when it contains AAC magic header values
                    mExtractor.advance();
              }
              else if (sampleSize < 0)
              {
                  // The extractor ran out of samples; progress −1 is reported as complete.
                  mCodec.queueInputBuffer(
                          inputIndex,
                          0, 
                          0, 
                          -1, 
                          MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                  mDoneInput = true;
                  reportProgress(progressListener, -1);
              }
              else
              {
                  final long pstn = mExtractor.getSampleTime();
                  // With an end of 45000 ms, a sample timed at 45,000,000 µs or later ends input
                  // instead of being decoded.
                  if (pstn >= mEndTimeMs * 1000)
                  {
                      mCodec.queueInputBuffer(
                              inputIndex, 
                              0, 
                              0, 
                              -1, 
                              MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                      mDoneInput = true;
                      reportProgress(progressListener, -1);
                  }
                  else
                  {
                      mCodec.queueInputBuffer(
                              inputIndex, 
                              0, 
                              sampleSize, 
                              pstn, 
                              0);
                      mExtractor.advance();
                      reportProgress(progressListener, pstn);
                  }
              }
              // Cleared after the first read, whatever its outcome.
              mFirstSample = false;
            }   

            // Write decoded PCM data to the temporary file
            if (!mDoneOutput)
            {
                int outputIndex = mCodec.dequeueOutputBuffer(mBufferInfo, 100);
                if (outputIndex >= 0 && mBufferInfo.size > 0)
                {
                      // The buffer only grows: a 4608-byte buffer after 4096-byte ones
                      // reallocates, while smaller ones reuse the array.
                      if (mSampleBufferSize < mBufferInfo.size)
                      {
                          mSampleBufferSize = mBufferInfo.size;
                          mSampleBuffer = new byte[mBufferInfo.size];
                      }
                      mOutputBuffers[outputIndex].get(mSampleBuffer, 0, mBufferInfo.size);
                      ((Buffer) mOutputBuffers[outputIndex]).clear();
                      // The bytes are already copied, so the buffer goes back to the codec before
                      // the slower file write.
                      mCodec.releaseOutputBuffer(outputIndex, false);
                      mRawFos.write(mSampleBuffer, 0, mBufferInfo.size);
                      mRawFos.flush();
                }
                else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                {
                      // Output buffers were replaced; fetch the new set.
                      mOutputBuffers = mCodec.getOutputBuffers();
                }
                else if (outputIndex >= 0)
                {
                      // An empty output buffer goes back to the codec too.
                      mCodec.releaseOutputBuffer(outputIndex, false);
                }
                
                // The flag comes from the last buffer info filled by dequeueOutputBuffer.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                {
                    mDoneOutput = true;
                }  
            } 
        } while ((!mDoneInput || !mDoneOutput) && !mInterrupted);
        
        // The stream is closed and the extractor and codec released after the loop, including when
        // it stopped by interruption.
        if (mRawFos != null)
        {
            mRawFos.close();
        }
        if (mExtractor != null)
        {
            mExtractor.release();
        }
        if (mCodec != null)
        {
            mCodec.stop();
            mCodec.release();
        }
    }

    private void reportProgress(final ProgressListener lis, final long pstn)
    {
        float progress = 1.0f;
        if (pstn >= 0)
        {
            final int duration = getDurationMS();
            // Converts the sample time to milliseconds relative to the start: start 10000, end
            // 40000 and a sample at 25,000,000 µs give 15000 / 30000 = 0.5.
            final int pos = (int)(pstn/1000) - mStartTimeMs;
            
            progress = ((float)pos / (float)duration);
        }
        if (lis != null)
        {
            // The listener's answer replaces the interrupt flag, which the decode loop checks
            // after each pass.
            mInterrupted = lis.reportProgress(progress);
        }
    }
    
    /**
     * 音のチャンネル数を取得
     * 
     * @return チャンネル数
     */
    public int getChannels()
    {
        return mChannels;
    }

    /**
     * サンプルレートを取得
     * 
     * @return サンプルレート
     */
    public int getSampleRate()
    {
        return mSampleRate;
    }

    /**
     * データの時間を取得
     * 
     * @return データの時間
     */
    public int getDurationMS()
    {
       return mEndTimeMs - mStartTimeMs;
    }
    
    public void cancel()
    {
        // Only sets the flag; the decode loop stops after its current pass and still releases its
        // resources.
        mInterrupted = true;
    }
}
