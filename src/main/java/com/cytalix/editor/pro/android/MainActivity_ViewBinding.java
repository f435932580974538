/*
 * Binds five views of a MainActivity layout to its fields and sends their clicks to its
 * onViewClicked, using ButterKnife's Utils to find each view by id and cast it to the field's
 * type. The constructor does every lookup and listener setup at once and keeps each bound view in
 * a private field, so unbind can later detach its listener. unbind may run once: it nulls the
 * activity's fields and this binding's references, and a second call throws.
 */
package com.cytalix.editor.pro.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null here marks the binding as already
   * released, which unbind checks first.
   */
  private MainActivity target;

  /**
   * The raw views are kept apart from the activity's typed fields so unbind can still remove their
   * listeners after those fields are nulled.
   */
  private View homeSlimLayoutView;

  private View homeSexyLayoutView;

  private View homeTallerLayoutView;

  private View adLayoutView;

  private View homeSettingView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.home_setting, "field 'homeSetting' and method 'onViewClicked'");
    target.homeSetting = Utils.castView(view, R.id.home_setting, "field 'homeSetting'", ImageView.class);
    homeSettingView = view;
    // The debouncing listener forwards to doClick but ignores clicks that come in quick
    // succession, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The five views share one handler, which receives the clicked View as its only way to
        // tell them apart.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_slim_layout, "field 'homeSlimLayout' and method 'onViewClicked'");
    target.homeSlimLayout = Utils.castView(view, R.id.home_slim_layout, "field 'homeSlimLayout'", LinearLayout.class);
    homeSlimLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_sexy_layout, "field 'homeSexyLayout' and method 'onViewClicked'");
    target.homeSexyLayout = Utils.castView(view, R.id.home_sexy_layout, "field 'homeSexyLayout'", LinearLayout.class);
    homeSexyLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_taller_layout, "field 'homeTallerLayout' and method 'onViewClicked'");
    target.homeTallerLayout = Utils.castView(view, R.id.home_taller_layout, "field 'homeTallerLayout'", LinearLayout.class);
    homeTallerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ad_layout, "field 'adLayout' and method 'onViewClicked'");
    target.adLayout = Utils.castView(view, R.id.ad_layout, "field 'adLayout'", FrameLayout.class);
    adLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A repeated unbind stops here instead of calling setOnClickListener on view fields that were
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeSetting = null;
    target.homeSlimLayout = null;
    target.homeSexyLayout = null;
    target.homeTallerLayout = null;
    target.adLayout = null;

    // The anonymous listeners capture target, so removing them keeps views that outlive the
    // activity from holding it.
    homeSettingView.setOnClickListener(null);
    homeSettingView = null;
    homeSlimLayoutView.setOnClickListener(null);
    homeSlimLayoutView = null;
    homeSexyLayoutView.setOnClickListener(null);
    homeSexyLayoutView = null;
    homeTallerLayoutView.setOnClickListener(null);
    homeTallerLayoutView = null;
    adLayoutView.setOnClickListener(null);
    adLayoutView = null;
  }
}
