/*
 * Connects the report and home buttons of a SaveFailFragment view to its OnReport and OnHome
 * methods, each through a debouncing click listener so a burst of taps yields one call.
 */
package com.dravaro.quickslide.save;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravaro.quickslide.R;

public class SaveFailFragment$$ViewBinder<T extends SaveFailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_report, "method 'OnReport'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnReport();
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
   * Nothing to release, since no views were stored on the target.
   */
  @Override public void unbind(T target) {
  }
}
