/*
 * Stand-in for the ad SDK's loaded ad: a plain placeholder view marked "Ad".
 */
package com.mopub.ads.normal.special.bean;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdBannerNode {
    private final Context context;

    public AdBannerNode(Context context) {
        this.context = context;
    }

    /**
     * Adds the placeholder to the container.
     */
    public void show(ViewGroup container) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
