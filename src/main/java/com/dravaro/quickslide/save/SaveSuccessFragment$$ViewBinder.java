/*
 * Wires SaveSuccessFragment's views and click handlers to an inflated layout. bind looks up each
 * view by id in source, casts it into the matching field of target, and attaches debounced click
 * listeners that call the fragment's OnPlay, OnShare and OnHome. unbind clears those view fields
 * again. SaveSuccessFragment.onCreateView reaches bind through ButterKnife.bind, so the fields are
 * set before its later lines use them.
 */
package com.dravaro.quickslide.save;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravaro.quickslide.R;

public class SaveSuccessFragment$$ViewBinder<T extends SaveSuccessFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description in its message when the id is missing
    // from the layout, so a renamed id shows up here rather than as a null field later.
    view = finder.findRequiredView(source, R.id.thumnail_image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.thumnail_image, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.file_path, "field 'mTextViewPath'");
    target.mTextViewPath = finder.castView(view, R.id.file_path, "field 'mTextViewPath'");
    view = finder.findRequiredView(source, R.id.file_time, "field 'mTextViewTime'");
    target.mTextViewTime = finder.castView(view, R.id.file_time, "field 'mTextViewTime'");
    view = finder.findRequiredView(source, R.id.file_size, "field 'mTextViewSize'");
    target.mTextViewSize = finder.castView(view, R.id.file_size, "field 'mTextViewSize'");
    view = finder.findRequiredView(source, R.id.btn_play, "field 'mPlayBtn' and method 'OnPlay'");
    target.mPlayBtn = finder.castView(view, R.id.btn_play, "field 'mPlayBtn'");
    // DebouncingOnClickListener drops clicks that arrive right after one it has just passed on, so
    // a quick double tap does not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnPlay();
      }
    });
    // The share and home buttons get only listeners; the fragment keeps no field for them.
    view = finder.findRequiredView(source, R.id.btn_share, "method 'OnShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnShare();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_home, "method 'OnHome'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnHome();
      }
    });
  }

  /**
   * Only the view fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mImageView = null;
    target.mTextViewPath = null;
    target.mTextViewTime = null;
    target.mTextViewSize = null;
    target.mPlayBtn = null;
  }
}
