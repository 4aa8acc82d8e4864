/*
 * Shows a three-column grid of device photos, optionally limited to one album bucket, and forwards
 * taps to PhotoGridCursorAdapter to build a selection. newInstance stores the bucket id in
 * arguments and onCreate reads it back. onCreateView builds the adapter with the current cursor
 * before load queries MediaStore and swaps in the result. The fragment owns the cursor: load
 * closes the one it replaces and onDestroy closes the last. setBucketID re-runs the query, so the
 * view and adapter must already exist.
 */
package com.dravaro.quickslide.photoselect;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dravaro.quickslide.R;
import com.dravaro.quickslide.utils.LogUtils;

import java.util.LinkedList;

public class PhotoGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    GridView mGridView;
    PhotoGridCursorAdapter mAdapter;

    Cursor mCursor;

    String mBucketID;

    public PhotoGridFragment() {

    }

    /**
     * A null bucket id leaves arguments unset, so mBucketID stays null and load queries every
     * album.
     */
    public static PhotoGridFragment newInstance(String bucket_id) {
        PhotoGridFragment fragment = new PhotoGridFragment();
        if (bucket_id != null) {
            Bundle args = new Bundle();
            args.putString("photo_bucket_id", bucket_id);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBucketID = getArguments().getString("photo_bucket_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photogrid, container, false);

        mGridView = (GridView) root.findViewById(android.R.id.list);
        mAdapter = new PhotoGridCursorAdapter(getContext(), mCursor, 0);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setNumColumns(3);
        mGridView.setHorizontalSpacing(2);
        mGridView.setVerticalSpacing(2);

        load();

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions match cursor rows because the adapter is bound to this same cursor.
        mCursor.moveToPosition(position);
        // Items whose MIME type contains "gif" are refused with a toast and never reach the
        // selection.
        if (mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)).contains("gif")) {
            Toast.makeText(getContext(), R.string.photo_error, Toast.LENGTH_SHORT).show();
        } else {
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            mAdapter.tapItem(path, position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mCursor != null && !mCursor.isClosed()) {
            LogUtils.d("cursor close in destroy");
            mCursor.close();
        }
    }

    private void load() {
        // Kept until the new cursor is in the adapter, so the adapter is never left holding a
        // closed cursor.
        Cursor oldCursor = mCursor;
        
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE
        };
        String selection;
        String[] selectionArg;
        String gifType = "image/gif";
        // Both branches exclude image/gif rows; with a bucket id the query also matches BUCKET_ID,
        // the arguments filling the placeholders in order, e.g. ("123", "image/gif").
        if (mBucketID != null) {
            selection = MediaStore.Images.Media.BUCKET_ID + "=? and " + MediaStore.Images.Media.MIME_TYPE + "!=?";
            selectionArg = new String[]{mBucketID, gifType};
        } else {
            selection = MediaStore.Images.Media.MIME_TYPE + "!=?";
            selectionArg = new String[]{gifType};
        }
        // Newest photos first, ordered by the date each was taken.
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        mCursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArg, sortOrder);
        // CursorAdapter.swapCursor returns the previous cursor without closing it, so closing it
        // is left to the step below.
        mAdapter.swapCursor(mCursor);
        mAdapter.notifyDataSetChanged();
        
        if(oldCursor != null) {
            LogUtils.d("oldcursor close");
            oldCursor.close();
        }
    }

    public void setBucketID(String id) {
        mBucketID = id;
        load();
    }

    /**
     * Live selection of file paths in tap order, straight from the adapter.
     */
    public LinkedList<String> getData() {
        return mAdapter.getData();
    }
}
