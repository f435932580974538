package com.cytalix.editor.pro.android.photo.bean;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.cytalix.editor.pro.android.MyApplication;
import com.cytalix.editor.pro.android.utils.AllUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The gallery's photos and folders, and the sexy editor's frame.
 */
public class AllBean {

    /**
     * One photo file. It travels to the editors as an intent extra.
     */
    public static class GalleryPhotoBean implements Parcelable {
        private final String path;
        private final long modified;

        public GalleryPhotoBean(File file) {
            path = file.getPath();
            modified = file.lastModified();
        }

        protected GalleryPhotoBean(Parcel in) {
            path = in.readString();
            modified = in.readLong();
        }

        public String getPath() {
            return path;
        }

        public long getModified() {
            return modified;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeLong(modified);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GalleryPhotoBean> CREATOR = new Creator<GalleryPhotoBean>() {
            @Override
            public GalleryPhotoBean createFromParcel(Parcel in) {
                return new GalleryPhotoBean(in);
            }

            @Override
            public GalleryPhotoBean[] newArray(int size) {
                return new GalleryPhotoBean[size];
            }
        };
    }

    /**
     * A folder and its photos, newest first.
     */
    public static class PhotoFolder {
        private final String name;
        private final ArrayList<GalleryPhotoBean> photos;

        public PhotoFolder(String name, ArrayList<GalleryPhotoBean> photos) {
            this.name = name;
            this.photos = photos;
        }

        public String getName() {
            return name;
        }

        public ArrayList<GalleryPhotoBean> getPhotos() {
            return photos;
        }
    }

    /**
     * One folder tile: the folder's name, its newest photo as cover and its photo count.
     */
    public static class AlbumInfo {
        private final PhotoFolder folder;

        public AlbumInfo(PhotoFolder folder) {
            this.folder = folder;
        }

        public PhotoFolder getFolder() {
            return folder;
        }

        public String getName() {
            return folder.getName();
        }

        public GalleryPhotoBean getCover() {
            return folder.getPhotos().get(0);
        }

        public int getCount() {
            return folder.getPhotos().size();
        }
    }

    /**
     * The round frame of the sexy editor, in view coordinates. frameRect is the unrotated square
     * around the circle; its corner holds the control handle, which scales and rotates the frame.
     */
    public static class CropFrame {
        private final RectF frameRect = new RectF();
        private final RectF controlRect = new RectF();
        private final Matrix invertMatrix = new Matrix();
        private final Matrix imageMatrix = new Matrix();
        private final float handleSize = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 30);
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float rotation;

        /**
         * Centred in bounds, with a radius of a sixth of its shorter side.
         */
        public CropFrame(RectF bounds) {
            float radius = Math.min(bounds.width(), bounds.height()) / 6;
            frameRect.set(bounds.centerX() - radius, bounds.centerY() - radius, bounds.centerX() + radius, bounds.centerY() + radius);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 2));
            update();
        }

        public RectF getFrameRect() {
            return frameRect;
        }

        public RectF getControlRect() {
            return controlRect;
        }

        public float getRotation() {
            return rotation;
        }

        /**
         * Maps a view point into the frame's unrotated space, where frameRect and controlRect
         * are.
         */
        public Matrix getInvertMatrix() {
            return invertMatrix;
        }

        /**
         * The frame looks the same selected or not (the view never deselects it after a move).
         */
        public void setSelected(boolean selected) {
        }

        public void move(float dx, float dy) {
            frameRect.offset(dx, dy);
            update();
        }

        /**
         * The handle moved from (fromX, fromY) to (toX, toY): the frame scales by the change of the
         * distance to its centre, never below the handle's size, and turns by the change of angle.
         */
        public void scaleAndRotate(float fromX, float fromY, float toX, float toY) {
            float cx = frameRect.centerX();
            float cy = frameRect.centerY();
            double fromDistance = Math.hypot(fromX - cx, fromY - cy);
            if (fromDistance == 0) {
                return;
            }
            float radius = (float) Math.max(handleSize / 2, frameRect.width() / 2 * Math.hypot(toX - cx, toY - cy) / fromDistance);
            frameRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            rotation += (float) Math.toDegrees(Math.atan2(toY - cy, toX - cx) - Math.atan2(fromY - cy, fromX - cx));
            update();
        }

        /**
         * Each scaleAndRotate step already applied its change, so ending the drag changes nothing.
         */
        public void endScaleRotate() {
        }

        public void setImageMatrix(Matrix matrix) {
            imageMatrix.set(matrix);
        }

        /**
         * Keeps the frame on the same part of the picture when the picture is zoomed or panned.
         */
        public void onMatrixChanged(RectF drawableRect, RectF imageRect, Matrix newImageMatrix, Matrix baseMatrix, RectF bounds) {
            Matrix change = new Matrix();
            if (!imageMatrix.invert(change)) {
                return;
            }
            change.postConcat(newImageMatrix);
            float[] centre = {frameRect.centerX(), frameRect.centerY()};
            change.mapPoints(centre);
            float radius = change.mapRadius(frameRect.width() / 2);
            frameRect.set(centre[0] - radius, centre[1] - radius, centre[0] + radius, centre[1] + radius);
            imageMatrix.set(newImageMatrix);
            update();
        }

        /**
         * Draws the circle, clipped to the picture on screen (displayRect).
         */
        public void draw(Canvas canvas, RectF bounds, RectF displayRect) {
            int count = canvas.save();
            if (displayRect != null) {
                canvas.clipRect(displayRect);
            }
            canvas.drawOval(frameRect, paint);
            canvas.restoreToCount(count);
        }

        private void update() {
            controlRect.set(frameRect.right - handleSize / 2, frameRect.bottom - handleSize / 2, frameRect.right + handleSize / 2, frameRect.bottom + handleSize / 2);
            invertMatrix.setRotate(-rotation, frameRect.centerX(), frameRect.centerY());
        }
    }
}
