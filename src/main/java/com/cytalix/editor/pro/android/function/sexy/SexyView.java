/*
 * Shows a photo in a zoomable PhotoView with a movable, rotatable frame and icon drawn over it,
 * and warps the bitmap pixels under that frame on a background executor when an effect is
 * requested. A new bitmap of a different size clears the initialized flag, and onLayout then
 * recomputes the view bounds and the fitted image rectangle; the frame object itself is built by
 * the matrix-change callback, initSexyItem or reset. Touches on the frame or its control icon
 * move, scale or rotate it, and other touches go to the photo attacher for pan and zoom. doBreast
 * inverts the image matrix, the worker maps the frame into bitmap pixels with it, warps a copy of
 * the backup or original bitmap, and posts the result to the UI thread, where the old shown bitmap
 * is recycled. The processing flag, set before a job is queued and cleared when its result is
 * applied, keeps one job running at a time.
 */
package com.cytalix.editor.pro.android.function.sexy;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cytalix.editor.pro.android.MyApplication;
import com.cytalix.editor.pro.android.R;
import com.cytalix.editor.pro.android.function.slim.SlimView;
import com.cytalix.editor.pro.android.photo.bean.AllBean;
import com.cytalix.editor.pro.android.utils.AllUtils;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

//方向移动美胸控制类
public class SexyView extends PhotoView implements View.OnTouchListener {

    /**
     * Values kept in touchMode; MODE_SELECT_NONE marks a multi-finger gesture, after which the
     * remaining move and up events keep going to the attacher.
     */
    public static final int MODE_NONE = -1;
    public static final int MODE_MOVE = 1;
    public static final int MODE_SCALE_OR_ROTATION = 2;
    public static final int MODE_SELECT_MOVE = 3;
    public static final int MODE_SELECT_NONE = 4;
    /**
     * Message code the main-thread handler turns into postInvalidate; refresh sends it only when
     * none is pending, so a burst of touch moves collapses into one redraw.
     */
    public static final int DO_ON_DRAW = 0x101;

    private AllUtils.EditStatusListener statusListener;

    /**
     * Rectangle the bitmap fills when fitted and centred inside bounds, from computeImageRect;
     * handed to the frame on each matrix change.
     */
    private RectF imageRect;
    /**
     * The frame the user drags, whose area is warped; created once by initSexyItem when a bitmap
     * is present and none exists yet.
     */
    private AllBean.CropFrame sexyItem;
    private Paint paint;
    /**
     * Source for the next warp; saveTempSource points it at the shown bitmap itself, not a copy,
     * so a warp after a drag starts from the last result instead of the original.
     */
    private Bitmap tempSrcBitmap;

    private RectF cacheRect;

    /**
     * Icon drawn over the frame's control rectangle and rotated with the frame.
     */
    private Drawable spendDrawable;
    private Rect drawRect;

    private float downX, downY;
    /**
     * On-screen rectangle of the displayed image as last reported by the matrix callback; a touch
     * down outside it and outside the control icon is ignored.
     */
    private RectF frameRect;
    /**
     * Intrinsic size of the drawable at origin 0,0, rebuilt on each init.
     */
    private RectF drawableRect;
    /**
     * The view rectangle shifted to 0,0 by init; the frame is built from it.
     */
    private RectF bounds;

    //图片加工过程中进度
    private double progress = 0;
    /**
     * Unedited source; reset and showOriginalBitmap show it, and a warp copies it when there is no
     * usable backup.
     */
    private Bitmap originalBitmap;
    private ProgressDialog progressDialog;
    /**
     * True from applyEffectAsync until applyBitmap's posted runnable finishes; requests made
     * meanwhile are dropped.
     */
    private boolean processing;

    /**
     * Bitmap now shown; after each warp it is recycled unless it is also the backup.
     */
    private Bitmap currentBitmap;

    private int touchMode;
    /**
     * Passed to the frame on every matrix change; created empty in initDefaults and not changed in
     * this class.
     */
    private Matrix baseMatrix;
    //是否持有美胸操作图标
    private boolean pendingDrag;
    /**
     * Set by saveTempSource during a drag; on finger up it leads to one onEditChanged(true) and is
     * cleared. pendingDrag above marks a touch down outside the frame that may move the frame
     * there on finger up.
     */
    private boolean pendingEdit;

    /**
     * Inverse of the image matrix, filled by doBreast on the UI thread and read by the worker to
     * map the frame into bitmap pixels, which is why doBreast returns while a job runs.
     */
    private Matrix inverseMatrix = new Matrix();
    /**
     * Reused by the worker for the frame rectangle in bitmap coordinates.
     */
    private RectF mappedRect = new RectF();

    //图像矩阵变化的回调
    private OnMatrixChangedListener matrixChangeListener = new OnMatrixChangedListener() {
        @Override
        public void onMatrixChanged(RectF rect) {
            // Runs on each change of PhotoView's matrix; keeps frameRect equal to the displayed
            // image rectangle, then builds the frame on the first call after init or passes the
            // new geometry to the existing frame.
            if (frameRect == null) {
                frameRect = new RectF();
            }
            frameRect.set(rect);
            if (initialized) {
                if (sexyItem == null) {
                    initSexyItem();
                } else {
                    sexyItem.onMatrixChanged(drawableRect, imageRect, getImageMatrix(), baseMatrix, bounds);
                }
            }
        }
    };
    /**
     * Whether the frame and icon are drawn; while hidden, single-finger moves pan the photo and
     * the next touch down shows the frame again.
     */
    private boolean circleVisible = true;
    public SexyView(Context context) {
        this(context, null);
    }

    public SexyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SexyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnMatrixChangeListener(matrixChangeListener);
        setOnPhotoTapListener(null);
        initDefaults();
    }

    private void initDefaults() {
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setMaximumScale(8);
        setMediumScale(1);
        setWillNotDraw(false);
        baseMatrix = new Matrix();
        spendDrawable = getResources().getDrawable(R.mipmap.sexy_spend);
        drawRect = new Rect();
        setMaximumScale(8);
        setMediumScale(1);
        // Making the view its own touch listener replaces the attacher as listener, which is why
        // onTouch forwards events to attacher itself.
        setOnTouchListener(this);
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        // The old backup is dropped but not recycled, so the next warp starts from the new
        // original.
        this.originalBitmap = originalBitmap;
        this.tempSrcBitmap = null;
    }

    @Override
    public void setImageBitmap(Bitmap bm, boolean reset) {
        super.setImageBitmap(bm, reset);
        // A null on either side or any change of width or height forces init on the next layout; a
        // same-sized bitmap, such as each warp result, keeps the frame where it is.
        if (currentBitmap == null || bm == null || currentBitmap != bm && (currentBitmap.getWidth() != bm.getWidth() || currentBitmap.getHeight() != bm.getHeight())) {
            initialized = false;
        }
        this.currentBitmap = bm;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        MyApplication.noUseMethod22();
        // Goes through the two-argument override so the size check runs for every bitmap set here.
        setImageBitmap(bm, false);
        MyApplication.noUseMethod22();
    }

    private boolean initialized = false;

    /**
     * 布局改变,图像就会重新经过调整，所以要重新初始化
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        MyApplication.noUseMethod22();
        super.onLayout(changed, left, top, right, bottom);
        MyApplication.noUseMethod22();
        // Re-initializes only after a size change and only while a live bitmap exists; init sets
        // initialized first, so a matrix callback that follows can build or update the frame.
        if (!initialized && currentBitmap != null && !currentBitmap.isRecycled()) {
            MyApplication.noUseMethod22();
            init(SlimView.CustomSeekButton.getViewRect(this));
            MyApplication.noUseMethod22();
            reportDisplayRect();
            MyApplication.noUseMethod22();
        }
    }


    /**
     * Runs once per initialized cycle; the paint is created once and kept across runs.
     */
    public void init(final RectF bounds) {
        MyApplication.noUseMethod22();
        if (!initialized) {
            MyApplication.noUseMethod22();
            // One dp of stroke, converted to pixels for the current screen density.
            int strokeWidth = AllUtils.DensityUtils.dp2px(getContext(), 1.0f);
            if (paint == null) {
                MyApplication.noUseMethod22();
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                MyApplication.noUseMethod22();
                paint.setColor(getResources().getColor(R.color.white));
                MyApplication.noUseMethod22();
                paint.setAntiAlias(true);
                MyApplication.noUseMethod22();
                paint.setStrokeWidth(strokeWidth);
                MyApplication.noUseMethod22();
                paint.setStyle(Paint.Style.STROKE);
                MyApplication.noUseMethod22();
            }
            MyApplication.noUseMethod22();

            if (cacheRect == null) {
                cacheRect = new RectF();
            }
            MyApplication.noUseMethod22();
            this.bounds = bounds;
            MyApplication.noUseMethod22();
            //移动坐标 0,0,
            this.bounds.offset(-this.bounds.left, -this.bounds.top);
            MyApplication.noUseMethod22();
            computeImageRect(bounds);
            MyApplication.noUseMethod22();
            drawableRect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            this.bounds = bounds;
            MyApplication.noUseMethod22();
            computeImageRect(bounds);
            MyApplication.noUseMethod22();
            drawableRect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            MyApplication.noUseMethod22();
            // Set last, so the matrix callback does not touch the frame until bounds, imageRect
            // and drawableRect are ready.
            initialized = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        MyApplication.noUseMethod22();
        // Nothing, not even the photo, is drawn once the bitmap is null or recycled, so a recycled
        // bitmap never reaches the canvas.
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            MyApplication.noUseMethod22();
            return;
        }
        super.onDraw(canvas);
        MyApplication.noUseMethod22();
        // The frame draws its own overlay first and the control icon then goes on top.
        if (initialized && circleVisible &&  currentBitmap != null && !currentBitmap.isRecycled()) {
            MyApplication.noUseMethod22();
            sexyItem.draw(canvas, bounds, frameRect);
            MyApplication.noUseMethod22();
            drawSexyItem(canvas, sexyItem);
            return;
        }
        MyApplication.noUseMethod22();
    }

    /**
     * Rotates the canvas about the frame centre by the frame angle, so the icon placed at the
     * unrotated control rectangle ends up beside the rotated frame; restoring the save count
     * leaves later drawing unrotated.
     */
    private void drawSexyItem(Canvas canvas, AllBean.CropFrame cropItem) {
        MyApplication.noUseMethod22();
        RectF boundsRect = cropItem.getFrameRect();
        MyApplication.noUseMethod22();
        int count = canvas.save();
        MyApplication.noUseMethod22();
        //根据选择的区域的中心点进行旋转
        canvas.rotate(cropItem.getRotation(), boundsRect.centerX(), boundsRect.centerY());
        MyApplication.noUseMethod22();
        convertToRect(drawRect, cropItem.getControlRect());
        MyApplication.noUseMethod22();
        spendDrawable.setBounds(drawRect);
        MyApplication.noUseMethod22();
        spendDrawable.draw(canvas);
        MyApplication.noUseMethod22();
        canvas.restoreToCount(count);
    }

    /**
     * Bound to the main looper, so refresh may be called from the worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MyApplication.noUseMethod22();
            if (msg.what == DO_ON_DRAW) {
                MyApplication.noUseMethod22();
                postInvalidate();
                MyApplication.noUseMethod22();
            }
        }
    };

    /**
     * Rounds each edge to the nearest pixel; left 10.5 and right 99.4 give 11 and 99.
     */
    public static void convertToRect(@NonNull Rect out, RectF in) {
        MyApplication.noUseMethod22();
        out.set(Math.round(in.left), Math.round(in.top), Math.round(in.right), Math.round(in.bottom));
        MyApplication.noUseMethod22();
    }

    /**
     * Marks an edit for the finger-up notice and makes the shown bitmap the source of the next
     * warp.
     */
    private void saveTempSource() {
        MyApplication.noUseMethod22();
        //备份
        pendingEdit = true;
        MyApplication.noUseMethod22();
        tempSrcBitmap = currentBitmap;
        MyApplication.noUseMethod22();
    }

    public void refresh() {
        if (!handler.hasMessages(DO_ON_DRAW)) {
            MyApplication.noUseMethod22();
            handler.sendEmptyMessage(DO_ON_DRAW);
            MyApplication.noUseMethod22();
        }
    }

    public void setProgress(int percent) {
        MyApplication.noUseMethod22();
        // Stores warp strength as a fraction, so 50 gives 0.5; the worker reads it when it calls
        // the warp, not when the job is queued.
        progress = percent / 100f;
        MyApplication.noUseMethod22();
    }

    /**
     * 应用隆胸效果
     */
    public void doBreast() {
        // A running job still reads inverseMatrix, and this request would be dropped anyway.
        if (processing) {
            return;
        }
        // Maps screen coordinates back to bitmap pixels; Matrix.invert leaves its target untouched
        // for a singular matrix, so the reset makes that case identity.
        inverseMatrix.reset();
        MyApplication.noUseMethod22();
        getImageMatrix().invert(inverseMatrix);
        MyApplication.noUseMethod22();
        RectF mappedBounds = new RectF();
        RectF mappedFrame = new RectF();
        //坐标系的映射
        inverseMatrix.mapRect(mappedBounds, bounds);
        MyApplication.noUseMethod22();
        inverseMatrix.mapRect(mappedFrame, frameRect);
        MyApplication.noUseMethod22();
        applyEffectAsync();
    }

    public void setStatusListener(AllUtils.EditStatusListener statusListener) {
        MyApplication.noUseMethod22();
        this.statusListener = statusListener;
    }

    /**
     * Does nothing without a frame or while a job is running; otherwise one job copies, warps and
     * posts its result.
     */
    private void applyEffectAsync() {
        if (sexyItem == null){
            return;
        }
        if (!processing) {
            MyApplication.noUseMethod22();
            // Set on the UI thread before queuing and cleared only in applyBitmap's posted
            // runnable.
            processing = true;
            // Listener is told first, so its busy state covers the whole job.
            if (statusListener != null) {
                statusListener.onProcessing(true);
            }
            AllUtils.AsyncTask.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    MyApplication.noUseMethod22();
                    Bitmap workBitmap = null;
                    //如果待编辑的图像不为null,就使用，如果为null,就使用原来的图像
                    // Locked, so reset and destory cannot recycle the backup during the copy.
                    synchronized (SexyView.this) {
                        if (tempSrcBitmap == null || tempSrcBitmap.isRecycled()) {
                            MyApplication.noUseMethod22();
                            workBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        } else {
                            workBitmap = tempSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        }
                    }
                    // Requests a redraw while the job runs; the handler coalesces it with any
                    // pending one.
                    refresh();
                    if (sexyItem != null) {
                        MyApplication.noUseMethod22();
                        SlimView.WarpParams warpParams = new SlimView.WarpParams();
                        MyApplication.noUseMethod22();
                        // The on-screen frame is mapped into bitmap coordinates. A mapped width of
                        // 120 gives radius 60 and radiusSquared 3600.
                        inverseMatrix.mapRect(mappedRect, sexyItem.getFrameRect());
                        // The warp is centred on the mapped frame centre with a radius of half its
                        // mapped width.
                        warpParams.targetX = mappedRect.centerX();
                        MyApplication.noUseMethod22();
                        warpParams.targetY = mappedRect.centerY();
                        warpParams.radius = mappedRect.width() / 2;
                        MyApplication.noUseMethod22();
                        warpParams.radiusSquared = warpParams.radius * warpParams.radius;
                        workBitmap = AllUtils.ImageUtils.warpBitmap(getContext(), workBitmap, warpParams, progress);
                    }
                    // Hands the result to the UI thread even when no frame was present, so
                    // processing is always cleared.
                    applyBitmap(workBitmap);
                    MyApplication.noUseMethod22();
                }
            });
        }
    }


    /**
     * 应用滤镜语境
     */
    private void applyBitmap(final Bitmap bitmap) {
        // Runs on the UI thread, since the shown bitmap and view state are changed here.
        post(new Runnable() {
            @Override
            public void run() {
                MyApplication.noUseMethod22();
                // The shown bitmap is recycled only when it is not the backup; otherwise the next
                // warp would find the backup recycled and fall back to the original.
                if (currentBitmap != null && !currentBitmap.isRecycled() && currentBitmap != tempSrcBitmap) {
                    currentBitmap.recycle();
                }
                MyApplication.noUseMethod22();
                // Same size as before, so initialized stays set and the frame keeps its place.
                setImageBitmap(bitmap);
                MyApplication.noUseMethod22();
                if (statusListener != null) {
                    MyApplication.noUseMethod22();
                    statusListener.onProcessing(false);
                }
                if (progressDialog != null) {
                    MyApplication.noUseMethod22();
                    progressDialog.dismiss();
                }
                // Cleared last, after the result is shown and listeners are told, so a new request
                // waits for this one to finish.
                processing = false;
            }

        });
    }

    public void showOriginalBitmap() {
        // currentBitmap is not reassigned here, so showEffect can put the edited result back.
        super.setImageBitmap(originalBitmap);
    }

    public void showEffect(){
        MyApplication.noUseMethod22();
        setImageBitmap(currentBitmap, false);
    }

    public void recycleTempSrcBitmap() {
        // Recycles the backup only if neither the shown nor the original bitmap is the same
        // object, then forgets it in every case.
        if (tempSrcBitmap != null && currentBitmap != tempSrcBitmap && originalBitmap != tempSrcBitmap && !tempSrcBitmap.isRecycled()) {
            MyApplication.noUseMethod22();
            tempSrcBitmap.recycle();
        }
        tempSrcBitmap = null;
    }

    /**
     * Locked on the view, matching the worker's copy block, so the backup and shown bitmap are not
     * recycled during a copy; returns false when no photo has been set.
     */
    public synchronized boolean reset() {
        // Before a photo is set there is nothing to reset.
        if (originalBitmap == null) {
            return false;
        }
        //将备份图像回收
        if (tempSrcBitmap != null && !tempSrcBitmap.isRecycled()) {
            MyApplication.noUseMethod22();
            tempSrcBitmap.recycle();
        }
        tempSrcBitmap = null;
        //将之前加工的图像回收
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            MyApplication.noUseMethod22();
            currentBitmap.recycle();
        }
        currentBitmap = null;
        MyApplication.noUseMethod22();
        // A fresh mutable copy is shown, so a later warp recycles the copy and never the original.
        setImageBitmap(originalBitmap.copy(Bitmap.Config.ARGB_8888, true), true);
        if (attacher != null) {
            attacher.update();
        }
        MyApplication.noUseMethod22();
        // initSexyItem only builds a frame when none exists, so an existing frame stays;
        // initialized is set true because setImageBitmap cleared it when currentBitmap was null.
        initSexyItem();
        initialized = true;
        MyApplication.noUseMethod22();
        if (statusListener != null) {
            MyApplication.noUseMethod22();
            statusListener.onProcessing(false);
        }
        MyApplication.noUseMethod22();
        return true;
    }

    /**
     * 计算图像真实大小
     */
    private void computeImageRect(RectF bounds) {
        MyApplication.noUseMethod22();
        imageRect = new RectF();
        float bitmapWidth = currentBitmap.getWidth();
        MyApplication.noUseMethod22();
        float bitmapHeight = currentBitmap.getHeight();
        float borderWidth = bounds.width();
        float borderHeight = bounds.height();
        float actualWidth, actualHeight;
        //图像比 ImageView 更宽，按宽计算
        if (bitmapWidth / bitmapHeight > borderWidth / borderHeight) {
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            actualWidth = borderWidth;
            actualHeight = borderWidth / bitmapWidth * bitmapHeight;
        } else {
            MyApplication.noUseMethod22();
            actualHeight = borderHeight;
            MyApplication.noUseMethod22();
            actualWidth = borderHeight / bitmapHeight * bitmapWidth;
        }
        imageRect.left = (borderWidth - actualWidth) / 2.0f + bounds.left;
        MyApplication.noUseMethod22();
        imageRect.top = (borderHeight - actualHeight) / 2.0f + bounds.top;
        MyApplication.noUseMethod22();
        imageRect.right = imageRect.left + actualWidth;
        MyApplication.noUseMethod22();
        imageRect.bottom = imageRect.top + actualHeight;
        MyApplication.noUseMethod22();

    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismisses any progress dialog so it does not outlive the window.
        super.onDetachedFromWindow();
        MyApplication.noUseMethod22();
        if (progressDialog != null) {
            MyApplication.noUseMethod22();
            progressDialog.dismiss();
            MyApplication.noUseMethod22();
            progressDialog = null;
        }
    }

    /**
     * Handled touch downs return true so the rest of the gesture reaches this listener; the final
     * false lets the view's own touch handling run as well.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        float x, y, dx, dy;
        RectF cropFrame;
        int action;
        if (!initialized) {
            // Before init there is no frame geometry, so touches go to the plain view handling.
            return super.onTouchEvent(e);
        }
        // A second finger hands the gesture to the attacher for pinch zoom and cancels any pending
        // tap move.
        if (e.getPointerCount() != 1) {
            MyApplication.noUseMethod22();
            attacher.onTouch(this, e);
            pendingDrag = false;
            MyApplication.noUseMethod22();
            touchMode = MODE_SELECT_NONE;
            MyApplication.noUseMethod22();
        } else {
            action = e.getAction();
            if (action == MotionEvent.ACTION_DOWN) { // 处理按下
                downX = e.getX();
                MyApplication.noUseMethod22();
                downY = e.getY();
                float[] point = new float[2];
                MyApplication.noUseMethod22();
                cropFrame = null;
                MyApplication.noUseMethod22();
                if (sexyItem != null) {
                    // The down point is mapped through the frame's inverse matrix so the icon test
                    // works in the frame's own coordinates, including rotation.
                    sexyItem.getInvertMatrix().mapPoints(point, new float[]{downX, downY});
                    cropFrame = sexyItem.getControlRect();
                    MyApplication.noUseMethod22();
                }
                // A down outside the image and outside the icon is consumed and nothing else
                // happens.
                if (!frameRect.contains(downX, downY)
                    &&
                  (cropFrame == null || !cropFrame.contains(point[0], point[1]))) {
                        MyApplication.noUseMethod22();
                        return true;
                    }
                //将事件传递给手势处理器
                attacher.onTouch(this, e);
                MyApplication.noUseMethod22();
                // A hidden frame is shown again; a down inside it selects it for moving, elsewhere
                // it becomes a possible tap move.
                if (!circleVisible) {
                    MyApplication.noUseMethod22();
                    //遮罩是否可见
                    circleVisible = true;
                    MyApplication.noUseMethod22();
                    //计算出在当前屏幕上操作坐标对应的真实坐标
                    sexyItem.getInvertMatrix().mapPoints(point, new float[]{downX, downY});
                    MyApplication.noUseMethod22();
                    //真实坐标与矩形选择区域进行判断，如果在改区域内就可以进行下步操作
                    if (sexyItem.getFrameRect().contains(point[0], point[1])) {
                        MyApplication.noUseMethod22();
                        //选择区域
                        sexyItem.setSelected(true);
                        MyApplication.noUseMethod22();
                        refresh();
                        MyApplication.noUseMethod22();
                        touchMode = MODE_MOVE;
                    } else {
                        MyApplication.noUseMethod22();
                        pendingDrag = true;
                    }
                    return true;
                }
                //当前操作坐标进行真实坐标的转换
                sexyItem.getInvertMatrix().mapPoints(point, new float[]{downX, downY});
                MyApplication.noUseMethod22();
                cropFrame = sexyItem.getFrameRect();
                RectF rotateRect = sexyItem.getControlRect();
                MyApplication.noUseMethod22();

                /**
                 * 缩放 和 旋转
                 */
                if (rotateRect.contains(point[0], point[1])) {
                    sexyItem.setSelected(true);
                    refresh();
                    touchMode = MODE_SCALE_OR_ROTATION;
                } else if (cropFrame.contains(point[0], point[1])) { //判断是否在选择区域内
                    sexyItem.setSelected(true);
                    refresh();
                    MyApplication.noUseMethod22();
                    touchMode = MODE_MOVE;
                } else {
                    MyApplication.noUseMethod22();
                    pendingDrag = true;
                }
                return true;
            }
            //如果是移动
            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                // Pans the photo in pinch mode or while the frame is hidden.
                if (touchMode == MODE_SELECT_NONE || !circleVisible) {
                    attacher.onTouch(this, e);
                }
                x = e.getX();
                y = e.getY();
                dx = x - downX;
                dy = y - downY;
                // Movement under touch slop is ignored; once past it the down point moves to the
                // current point, so each step applies only the change since the last applied one.
                if (Math.abs(dx) >= AllUtils.DensityUtils.touchSlop || Math.abs(dy) >= AllUtils.DensityUtils.touchSlop) {
                    pendingDrag = false;

                    if (touchMode == MODE_MOVE || touchMode == MODE_SELECT_MOVE) {
                        sexyItem.move(dx, dy);
                        downX = x;
                        downY = y;
                        refresh();
                        saveTempSource();
                    } else if (touchMode == MODE_SCALE_OR_ROTATION) {
                        // Scale and rotation come from the previous and current finger positions
                        // relative to the frame.
                        sexyItem.scaleAndRotate(downX, downY, x, y);
                        downX = x;
                        downY = y;
                        refresh();
                    } else if (touchMode == MODE_SELECT_NONE) {
                        refresh();
                    }
                }
            } else {
                //用户抬起了手指
                if (touchMode == MODE_SCALE_OR_ROTATION) {
                    if (sexyItem != null) {
                        sexyItem.endScaleRotate();
                    }
                }
                if (touchMode == MODE_SELECT_NONE) {
                    attacher.onTouch(this, e);
                }
                // A tap away from the frame moves its centre to the finger when the distance
                // passes touch slop and the finger is inside the image; finger 500,800 and centre
                // 300,800 give dx 200, dy 0.
                if (pendingDrag) {
                    x = e.getX();
                    y = e.getY();
                    cropFrame = sexyItem.getFrameRect();
                    dx = x - cropFrame.centerX();
                    dy = y - cropFrame.centerY();
                    if (Math.abs(dx) >= AllUtils.DensityUtils.touchSlop || Math.abs(dy) >= AllUtils.DensityUtils.touchSlop) {
                        saveTempSource();
                        if (frameRect.contains(x, y)) {
                            sexyItem.move(dx, dy);
                        }
                    }
                     pendingDrag = false;
                }
                // One edit notice per gesture, however many moves it had.
                if (pendingEdit) {
                    if (statusListener != null) {
                        statusListener.onEditChanged(true);
                    }
                    pendingEdit = false;
                }
                // Mode is cleared so the next gesture starts fresh.
                touchMode = MODE_NONE;
                refresh();
            }
        }
        return false;
    }

    public Bitmap getSrcBitmap() {
        // Returns the shown, possibly warped, bitmap, not the original.
        return currentBitmap;
    }

    /**
     * Locked like reset; recycles the backup if unshared, and setting a null image clears
     * currentBitmap and initialized.
     */
    public synchronized void destory() {
        recycleTempSrcBitmap();
        setImageBitmap(null);
    }

    public void initSexyItem() {
        // Built from bounds and the current image matrix, shown, and with warp strength back to 0;
        // does nothing while a frame exists or no bitmap is set.
        if (currentBitmap != null && sexyItem == null){
            sexyItem = new AllBean.CropFrame(bounds);
            sexyItem.setImageMatrix(getImageMatrix());
            circleVisible = true;
            progress = 0;
            refresh();
        }
    }

    public void setCircleVisiable(boolean visible) {
        // Redraw is queued so the frame appears or disappears right away.
        circleVisible = visible;
        refresh();
    }
}
