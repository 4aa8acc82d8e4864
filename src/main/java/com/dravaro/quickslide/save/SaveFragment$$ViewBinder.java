/*
 * Finds the progressbar view in a SaveFragment layout and casts it into the target's mProgressbar
 * field; unbind clears that field so the view is not held after teardown.
 */
package com.dravaro.quickslide.save;

import android.view.View;

import butterknife.ButterKnife;

import com.dravaro.quickslide.R;

public class SaveFragment$$ViewBinder<T extends SaveFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'mProgressbar'");
    target.mProgressbar = finder.castView(view, R.id.progressbar, "field 'mProgressbar'");
  }

  @Override public void unbind(T target) {
    target.mProgressbar = null;
  }
}
