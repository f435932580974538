// Stand-in for the PhotoView library: callback for changes of the displayed photo rectangle.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
