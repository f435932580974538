/*
 * Connects AboutActivity's annotated fields and click handler to the views of an inflated layout.
 * The constructor looks up each required id, casts it, and assigns five fields. It also keeps each
 * clickable view in its own field and installs a debouncing listener that forwards to
 * onViewClicked. unbind reverses all of this once, and a second call throws IllegalStateException.
 */
package com.cytalix.editor.pro.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; it also serves as the flag that bindings are still
   * live.
   */
  private AboutActivity target;

  /**
   * Views that carry listeners are held so that unbind can detach those listeners later.
   */
  private View appnameView;

  private View privacyTipView;

  private View appVersionnameView;

  private View privacyView;

  private View backView;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.appname, "field 'appname' and method 'onViewClicked'");
    target.appname = Utils.castView(view, R.id.appname, "field 'appname'", TextView.class);
    appnameView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a double tap runs
    // onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_tip, "field 'privacyTip' and method 'onViewClicked'");
    target.privacyTip = Utils.castView(view, R.id.privacy_tip, "field 'privacyTip'", TextView.class);
    privacyTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // adLayout gets no listener, so it is found and cast in one step and needs no view field here.
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'adLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.app_versionname, "field 'appVersionname' and method 'onViewClicked'");
    target.appVersionname = Utils.castView(view, R.id.app_versionname, "field 'appVersionname'", TextView.class);
    appVersionnameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy, "field 'privacy' and method 'onViewClicked'");
    target.privacy = Utils.castView(view, R.id.privacy, "field 'privacy'", TextView.class);
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // back has no field in the activity, so only the click wiring is done.
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind fails here instead of clearing everything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before anything else, so this object reads as unbound from this point
    // on.
    this.target = null;

    target.appname = null;
    target.privacyTip = null;
    target.adLayout = null;
    target.appVersionname = null;
    target.privacy = null;

    // Removing the listeners drops the references that the views hold back to the activity.
    appnameView.setOnClickListener(null);
    appnameView = null;
    privacyTipView.setOnClickListener(null);
    privacyTipView = null;
    appVersionnameView.setOnClickListener(null);
    appVersionnameView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
