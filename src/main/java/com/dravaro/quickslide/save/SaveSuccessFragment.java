/*
 * Shows the result of a finished save: the output path, a thumbnail, the slideshow length and the
 * file size, with buttons to play, share or go home. newInstance stores the path in the arguments,
 * onCreate reads it back into mPath, and onCreateView binds the views through the generated
 * binder, fills the texts and starts a BitmapTask that decodes the first slide photo off the main
 * thread. onDestroyView recycles whatever bitmap ended up in the image view. The play and share
 * handlers both choose their action from the extension of mPath.
 */
package com.dravaro.quickslide.save;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravaro.quickslide.GifActivity;
import com.dravaro.quickslide.MainActivity;
import com.dravaro.quickslide.R;
import com.dravaro.quickslide.gles.SlideInfo;
import com.dravaro.quickslide.gles.data.PhotoData;
import com.dravaro.quickslide.utils.ActivityUtils;
import com.dravaro.quickslide.utils.BitmapUtils;
import com.dravaro.quickslide.utils.LogUtils;
import com.dravaro.quickslide.utils.MemoryInfoUtils;
import com.dravaro.quickslide.utils.TimeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SaveSuccessFragment extends Fragment {

    public static final String ARG_PARAM_PATH = "save_path";

    @Bind(R.id.thumnail_image)
    ImageView   mImageView;
    @Bind(R.id.file_path)
    TextView    mTextViewPath;
    @Bind(R.id.file_time)
    TextView    mTextViewTime;
    @Bind(R.id.file_size)
    TextView    mTextViewSize;
    @Bind(R.id.btn_play)
    ImageButton mPlayBtn;

    @OnClick(R.id.btn_play) void OnPlay() {

        // Takes the text after the last dot as the extension, e.g. "/x/show.gif" gives "gif"; with
        // no dot pos is -1 and the whole path is compared.
        int pos = mPath.lastIndexOf(".");
        Intent intent=null;

        if(mPath.substring(pos+1).equals("gif")) {

            intent = new Intent(getActivity(), GifActivity.class);
            intent.putExtra("gif_path",mPath);

        }
        else {
            // Any extension other than gif is handed to an external viewer as an mp4 video;
            // setDataAndType sets the URI and the MIME type together.
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(mPath)));
            intent.setDataAndType(Uri.fromFile(new File(mPath)), "video/mp4");
        }

        startActivity(intent);
    }


    @OnClick(R.id.btn_share) void OnShare() {

        int pos = mPath.lastIndexOf(".");
        String mimetype = null;
        if(mPath.substring(pos+1).equals("gif")) {
            mimetype = "image/gif";
        }
        else {
            mimetype = "video/mp4";
        }

        // Request code 0 is passed, so the chooser's result reaches the activity's
        // onActivityResult under that code.
        ActivityUtils.goShareVideo(getActivity(), mPath, mimetype, 0);
    }

    @OnClick(R.id.btn_home) void OnHome() {

        Intent intent = new Intent(getContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity, finishing the screens
        // above it and delivering the intent to that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }





    private String  mPath;

    public SaveSuccessFragment() {
    }

    /**
     * Passing the path through the arguments Bundle lets onCreate read it back when the fragment
     * is recreated.
     */
    public static SaveSuccessFragment newInstance(String path) {
        SaveSuccessFragment fragment = new SaveSuccessFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPath = getArguments().getString(ARG_PARAM_PATH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_savesuccess, container, false);
        ButterKnife.bind(this, root);

        LogUtils.d("path = "+mPath);
        mTextViewPath.setText(mPath);

        BitmapTask task = new BitmapTask(mImageView);
        // The thumbnail is the first slide photo, decoded to about 512 pixels on the short side;
        // get(0) needs at least one photo in SlideInfo.
        task.execute(SlideInfo.getInstance().getPhotos().get(0).getPath());


        SlideInfo si = SlideInfo.getInstance();
        ArrayList<PhotoData> photos = si.getPhotos();
        // Length is photo count times the slide interval in milliseconds, e.g. 10 photos at 3000
        // gives 30000, which millisecond2String then formats.
        long duration = photos.size()*si.getInterval();
        String timetext = TimeUtils.millisecond2String(duration);
        mTextViewTime.setText(timetext);

        File file = new File(mPath);
        // File.length returns 0 when the file does not exist, so a missing output shows a zero
        // size.
        long filesize = file.length();
        mTextViewSize.setText(MemoryInfoUtils.humanReadableByteCount(filesize,false));



        return root;
    }

    @Override
    public void onDestroyView() {
        // the thumbnail may not be loaded yet, so there may be no bitmap drawable
        if(mImageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)mImageView.getDrawable()).getBitmap();
            if(bitmap!=null && !bitmap.isRecycled()) {
                bitmap.recycle();
                LogUtils.d("saveFragment ImageVIew resycled");
            }
        }
        // Clearing the image after recycling keeps the view from drawing a recycled bitmap.
        mImageView.setImageBitmap(null);
        super.onDestroyView();
    }




    /**
     * Decodes one image path in the background and shows the result in the image view if that view
     * is still reachable; the weak reference lets the view be collected while decoding runs.
     */
    public class BitmapTask extends AsyncTask<Object,Void,Object> {
        WeakReference<ImageView>    mWeakImageView;

        public BitmapTask(ImageView iv) {
            mWeakImageView = new WeakReference<ImageView>(iv);
        }


        @Override
        protected Object doInBackground(Object... params) {

            String path = (String)params[0];
            return BitmapUtils.GetBitmap(path, 512);
        }

        @Override
        protected void onPostExecute(Object result) {

            ImageView iv = mWeakImageView.get();
            // A null result means the decode failed, and the view keeps its current image.
            if(iv!=null && result!=null) {

                Bitmap bitmap = (Bitmap)result;
                iv.setImageBitmap(bitmap);
            }

        }
    }
}
