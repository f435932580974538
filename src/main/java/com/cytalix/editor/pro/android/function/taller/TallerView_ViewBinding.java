/*
 * Fills the two TextView fields of a TallerView by id from a given source view when constructed,
 * and sets them back to null on unbind.
 */
package com.cytalix.editor.pro.android.function.taller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytalix.editor.pro.android.R;

public class TallerView_ViewBinding implements Unbinder {
    private TallerView tallerView;

    @UiThread
    public TallerView_ViewBinding(TallerView target, View source) {
        this.tallerView = target;
        target.appVersionname = Utils.findRequiredViewAsType(source, R.id.app_versionname, "field 'appVersionname'", TextView.class);
        target.privacy = Utils.findRequiredViewAsType(source, R.id.privacy, "field 'privacy'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TallerView target = tallerView;
        // The target reference is cleared first, so a second unbind finds null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        tallerView = null;
        target.appVersionname = null;
        target.privacy = null;
    }
}
