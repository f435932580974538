// Stand-in for the PhotoView library: the zoom/pan helper behind PhotoView, with only the
// members this app calls.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

    private static final float MIN_SCALE = 1f;

    private final ImageView imageView;
    // Fit-center of the drawable into the view.
    private final Matrix baseMatrix = new Matrix();
    // The user's zoom and pan, applied after the base matrix.
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];

    /**
     * Stored by setMediumScale but never read. This stub has no double-tap zoom, which in the
     * library steps through minimum, medium and maximum scale.
     */
    private float mediumScale = 1.75f;
    private float maximumScale = 3f;

    private OnMatrixChangedListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;
    private OnSingleFlingListener singleFlingListener;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private float lastX;
    private float lastY;
    // Intrinsic size the base matrix was last fitted to.
    private int drawableWidth = -1;
    private int drawableHeight = -1;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float target = Math.max(MIN_SCALE, Math.min(maximumScale, scale * detector.getScaleFactor()));
                        float factor = target / scale;
                        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });

        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (singleFlingListener != null) {
                            return singleFlingListener.onFling(e1, e2, velocityX, velocityY);
                        }
                        return false;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (photoTapListener == null) {
                            return false;
                        }
                        RectF rect = getDisplayRect();
                        if (rect != null && rect.contains(e.getX(), e.getY())) {
                            float x = (e.getX() - rect.left) / rect.width();
                            float y = (e.getY() - rect.top) / rect.height();
                            photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, x, y);
                            return true;
                        }
                        return false;
                    }
                });
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue dragging from the finger that stays down.
                int remaining = ev.getActionIndex() == 0 ? 1 : 0;
                lastX = ev.getX(remaining);
                lastY = ev.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() == 1 && !scaleDetector.isInProgress() && getScale() > MIN_SCALE) {
                    suppMatrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
                    applyMatrix();
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            default:
                break;
        }
        return true;
    }

    /** Refits the base matrix to the current drawable and view size and clears the zoom. */
    public void update() {
        updateBaseMatrix();
        suppMatrix.reset();
        applyMatrix();
    }

    /** The drawable's bounds as currently displayed, or null without a drawable. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        singleFlingListener = listener;
    }

    public void setMaximumScale(float maximumScale) {
        // This stub takes any value; the library throws IllegalArgumentException unless minimum <
        // medium < maximum scale.
        this.maximumScale = maximumScale;
    }

    public void setMediumScale(float mediumScale) {
        // This stub takes any value; the library makes the same minimum < medium < maximum check
        // here and throws if it fails.
        this.mediumScale = mediumScale;
    }

    /** Called by PhotoView after a new drawable is set: keeps the zoom, refits only on a new size. */
    void onDrawableChanged() {
        Drawable d = imageView.getDrawable();
        if (d != null && (d.getIntrinsicWidth() != drawableWidth || d.getIntrinsicHeight() != drawableHeight)) {
            updateBaseMatrix();
        }
        applyMatrix();
    }

    /** Tells the matrix-change listener the current display rect, if there is a drawable. */
    void reportDisplayRect() {
        RectF rect = getDisplayRect();
        if (rect != null && matrixChangeListener != null) {
            matrixChangeListener.onMatrixChanged(rect);
        }
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private int getViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return;
        }
        drawableWidth = d.getIntrinsicWidth();
        drawableHeight = d.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0 || getViewWidth() <= 0 || getViewHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
        RectF dst = new RectF(0, 0, getViewWidth(), getViewHeight());
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    /** Centres the photo on an axis where it fits, otherwise keeps it covering the view. */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        int width = getViewWidth();
        int height = getViewHeight();
        if (rect == null || width <= 0 || height <= 0) {
            return;
        }
        float dx = 0;
        float dy = 0;
        if (rect.width() <= width) {
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        checkBounds();
        imageView.setImageMatrix(getDrawMatrix());
        reportDisplayRect();
    }
}
