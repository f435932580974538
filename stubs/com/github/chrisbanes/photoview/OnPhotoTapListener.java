// Stand-in for the PhotoView library: callback for a tap inside the displayed photo.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are relative positions (0..1) inside the displayed photo. */
    void onPhotoTap(ImageView view, float x, float y);
}
