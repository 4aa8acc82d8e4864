/*
 * Backs a photo picker grid by turning each row of a MediaStore image cursor into a square Glide
 * thumbnail. A numbered badge is added when the row's path is in an ordered selection list.
 * tapItem toggles a path in that list and invalidates the grid so visible cells rebind and
 * renumber.
 */
package com.dravaro.quickslide.photoselect;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dravaro.quickslide.R;
import com.dravaro.quickslide.configure.Configure;

import java.io.File;
import java.util.LinkedList;
import java.util.Locale;

public class PhotoGridCursorAdapter extends CursorAdapter {
    private Context mContext;
    private int mImageSize;
    /**
     * Selected file paths in tap order; a path's index decides the badge number its cell shows.
     */
    private LinkedList<String> mSelectedFile;

    public PhotoGridCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        init(context);
    }

    public PhotoGridCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        init(context);
    }

    /**
     * Shared by both constructors so the context, thumbnail size and empty selection are set
     * whichever super constructor runs.
     */
    private void init(Context context) {
        mContext = context;
        mImageSize = context.getResources().getDimensionPixelSize(R.dimen.photo_thumnail_size);
        mSelectedFile = new LinkedList<>();
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        return super.swapCursor(newCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_photogrid, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView imageView = (ImageView) view.findViewById(R.id.item_photogrid_iv);
        // The cursor must carry the DATA column; the path read here is both the Glide source and
        // the selection key.
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

        Glide.with(mContext)
                .load(new File(path))
                .override(mImageSize, mImageSize)
                .centerCrop()
                .crossFade()
                .into(imageView);

        ViewGroup selectedFrame = (ViewGroup) view.findViewById(R.id.item_checked);
        TextView selectedText = (TextView) view.findViewById(R.id.item_checked_count);
        if(mSelectedFile.contains(path)) {
            int index = mSelectedFile.indexOf(path);
            selectedFrame.setVisibility(View.VISIBLE);
            // Badges count from one: with A, B, C selected in that order, C shows 3, and after B
            // is deselected C rebinds as 2.
            selectedText.setText(String.format(Locale.US, "%d", index + 1));
        } else {
            selectedFrame.setVisibility(View.GONE);
        }
    }

    public void tapItem(String path, int position) {
        if(mSelectedFile.contains(path)) {
            mSelectedFile.remove(path);
            notifyDataSetInvalidated();
        } else {
            // Only additions are capped; a tap that deselects a path always goes through, even
            // when the list is full.
            if(mSelectedFile.size() >= Configure.NORMAL_PHOTO_COUNT) {
                Toast.makeText(mContext, R.string.photo_max, Toast.LENGTH_SHORT).show();
            } else {
                mSelectedFile.add(path);
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller changing it changes the
     * selection.
     */
    public LinkedList<String> getData() {
        return mSelectedFile;
    }
}
