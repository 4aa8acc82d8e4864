/*
 * Runs the save step: on view creation it shows a modal dialog offering GIF or video output and
 * starts the chosen GifTask or VideoTask. The task reports back through a Handler with progress, a
 * finished file path or a failure text. The handler moves the donut progress bar or forwards the
 * result to the listener from setListener, which must be set before a task finishes. onCancel asks
 * whichever task is still held to halt.
 */
package com.dravaro.quickslide.save;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.dravaro.quickslide.R;
import com.dravaro.quickslide.gif.GifTask;
import com.dravaro.quickslide.media.VideoTask;

public class SaveFragment extends Fragment {
    /**
     * Codes carried in msg.what; OK and FAIL put a String in msg.obj, PROGRESS an Integer
     * percentage.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_PROGRESS = 2;

    public interface OnFragmentInteractionListener {
        void onOK(String filePath);

        void onFail(String exception);
    }

    private OnFragmentInteractionListener mListener;

    @Bind(R.id.progressbar)
    DonutProgress mProgressbar;

    /**
     * Created without an explicit Looper, so messages are handled on the thread that constructs
     * the fragment.
     */
    private Handler mSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_OK:
                    String filePath = (String)msg.obj;
                    mListener.onOK(filePath);
                    break;
                case RESULT_FAIL:
                    String exception = (String)msg.obj;
                    mListener.onFail(exception);
                    break;
                case RESULT_PROGRESS:
                    int progress = (int)msg.obj;
                    // Values above 100 are clamped, so a progress of 105 draws a full ring.
                    if(progress > 100) progress = 100;
                    mProgressbar.setProgress(progress);
                    // Returns early so the task references survive progress updates; only a result
                    // reaches the clearing below.
                    return;
            }
            // Once a result arrives both tasks are dropped, so a later onCancel has nothing to
            // halt.
            mEncodingTask = null;
            mEncodingGifTask = null;
        }
    };

    private VideoTask mEncodingTask;
    private GifTask mEncodingGifTask;

    public SaveFragment() {

    }

    public static SaveFragment newInstance() {
        return new SaveFragment();
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_save, container, false);
        ButterKnife.bind(this, root);
        // The format dialog is rebuilt each time the view is created, and the bar starts again
        // from zero.
        createMenu();
        mProgressbar.setProgress(0);
        return root;
    }

    private void createMenu() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_save_select, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialog);
        builder.setView(root);
        final AppCompatDialog alert = builder.create();
        alert.show();
        // Not cancelable, so back presses and outside taps cannot dismiss it; the user must pick a
        // format or close.
        alert.setCancelable(false);

        ImageButton close = (ImageButton) root.findViewById(R.id.close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // Closing the dialog without choosing ends the hosting activity.
                getActivity().finish();
            }
        });
        ViewGroup gifbtn = (ViewGroup) root.findViewById(R.id.gif_btn);
        gifbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEncodingGifTask = new GifTask(getContext());
                // The handler is attached before execute so the task has somewhere to report from
                // its first update.
                mEncodingGifTask.setCallBackHandler(mSaveHandler);
                mEncodingGifTask.execute();
                alert.dismiss();
            }
        });
        ViewGroup videobtn = (ViewGroup) root.findViewById(R.id.video_btn);
        videobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEncodingTask = new VideoTask(getContext());
                mEncodingTask.setCallBackHandler(mSaveHandler);
                mEncodingTask.execute();
                alert.dismiss();
            }
        });
    }

    /**
     * Either task may be null, before a format is chosen or after a result has arrived.
     */
    public void onCancel() {
        if(mEncodingTask != null) {
            mEncodingTask.halt();
        }
        if(mEncodingGifTask != null) {
            mEncodingGifTask.halt();
        }
    }
}
