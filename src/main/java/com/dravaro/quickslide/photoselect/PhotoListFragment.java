/*
 * Fills a plain list with one row for all photos and one row per image bucket. The rows are read
 * from the media store each time the view is created, with GIFs excluded and the newest photos
 * first. Two parallel lists hold each row's bucket id and name at the row's position, with index 0
 * holding nulls for the all-photos row. That way a tap can pass both to the listener the host set.
 */
package com.dravaro.quickslide.photoselect;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravaro.quickslide.R;

import java.util.ArrayList;

/**
 * The album list: "all photos" first, then each image bucket of the device, GIFs left out as in
 * the grid. A tap hands the bucket's id and name to the listener; "all photos" hands nulls.
 */
public class PhotoListFragment extends ListFragment {

    public interface OnFragmentListener {
        void onSelectBucketID(String bucketID, String name);
    }

    private OnFragmentListener mListener;
    private ArrayList<String> mBucketIDs = new ArrayList<>();
    private ArrayList<String> mBucketNames = new ArrayList<>();

    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public PhotoListFragment() {

    }

    public static PhotoListFragment newInstance() {
        return new PhotoListFragment();
    }

    public void setListener(OnFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opaque, because the list lies over the grid.
        view.setBackgroundColor(0xFFFFFFFF);

        ArrayList<String> labels = new ArrayList<>();
        labels.add(getString(R.string.photo_all));
        // Cleared so that re-creating the view doesn't add rows twice.
        mBucketIDs.clear();
        mBucketNames.clear();
        mBucketIDs.add(null);
        mBucketNames.add(null);

        String[] projection = {
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        String selection = MediaStore.Images.Media.MIME_TYPE + "!=?";
        String[] selectionArg = new String[]{"image/gif"};
        // Newest first, so buckets are listed in the order of their latest photo.
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArg, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                // The query returns one row per image, so only a bucket's first row adds it; the
                // check scans the whole list each time.
                if (!mBucketIDs.contains(id)) {
                    mBucketIDs.add(id);
                    mBucketNames.add(cursor.getString(1));
                    labels.add(cursor.getString(1));
                }
            }
            cursor.close();
        }
        setListAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (mListener != null) {
            // position indexes both lists as it does the labels, since all three grew together.
            mListener.onSelectBucketID(mBucketIDs.get(position), mBucketNames.get(position));
        }
    }
}
