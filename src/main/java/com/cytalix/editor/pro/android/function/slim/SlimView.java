/*
 * A zoomable image view that warps an image with a one-finger drag. The press point, the drag
 * vector and the brush radius are mapped from screen to bitmap pixels and packed into WarpParams.
 * AllUtils.ImageUtils.warpBitmap then runs them on a background executor. The result is posted
 * back to the UI thread, where the previous bitmap and the parameters go onto parallel stacks, so
 * undo can restore the bitmap and redo can replay the parameters. Multi-finger gestures go to
 * PhotoView's attacher for zoom and pan, and its matrix callback keeps displayedRect current. The
 * nested CustomSeekButton draws a row of labelled dots and animates a selection marker between
 * them.
 */
package com.cytalix.editor.pro.android.function.slim;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cytalix.editor.pro.android.MyApplication;
import com.cytalix.editor.pro.android.R;
import com.cytalix.editor.pro.android.SlimActivity;
import com.cytalix.editor.pro.android.utils.AllUtils;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.OnSingleFlingListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Expected order: setOriginalBitmap and setImageBitmap, then layout, where onLayout runs initRect;
 * until rectInitialized is true, touches get plain ImageView handling and onDraw draws only the
 * image.
 */
public class SlimView extends PhotoView implements View.OnTouchListener {
    /**
     * Cap for circleSize: 80dp converted to pixels once, when the class loads, using the
     * application context.
     */
    private static final float maxRadius = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 80);
    /**
     * Starting brush radius in pixels; setProgress later replaces it with the raw progress value.
     */
    private static final int defaultRadius = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 30);
    /**
     * Side of cornerRect: the smaller of maxRadius and the image's displayed width and height,
     * recomputed on every matrix change.
     */
    private float circleSize;
    /**
     * 1 while a one-finger warp drag is in progress; 0 when the current events belong to the
     * attacher for zoom and pan.
     */
    private int touchMode;
    /**
     * View bounds in window coordinates, from CustomSeekButton.getViewRect; set only when initRect
     * runs.
     */
    private RectF viewRect;
    /**
     * Bitmap being edited and shown; each finished warp replaces it, and the one it replaced moves
     * to bitmapHistory.
     */
    private Bitmap currentBitmap;
    private RectF imageRect;
    /**
     * Gate for overlay drawing and warping; cleared when null or a bitmap of another size is set,
     * so the next layout rebuilds the rects.
     */
    private boolean rectInitialized;
    private Bitmap originalBitmap;

    /**
     * The image's rectangle on screen under the current zoom and pan; every screen-to-bitmap
     * mapping subtracts its origin and divides by its width.
     */
    private RectF displayedRect;
    /**
     * Undo entries in push order; bitmapHistory holds the matching pre-warp bitmaps at the same
     * depth, so the two are pushed and popped together.
     */
    private Stack<WarpParams> undoStack;
    /**
     * Parameters of undone warps, newest last; redo replays them on the current bitmap.
     */
    private Stack<WarpParams> redoStack;
    private Stack<Bitmap> bitmapHistory;
    /**
     * Set when history is trimmed, so isChanged keeps reporting an edit after the trimmed steps
     * can no longer be undone.
     */
    private boolean modified;
    /**
     * Drawable's intrinsic size at the origin; its width over displayedRect's width gives bitmap
     * pixels per screen pixel.
     */
    private RectF drawableRect;
    private ProgressDialog progressDialog;
    private SlimActivity.OperationListener operationListener;
    private float touchX;
    private float touchY;
    /**
     * True from the start of a warp until its result is applied on the UI thread; undo, redo and
     * new warps are refused while it is set.
     */
    private boolean isProcessing;
    private AllUtils.EditStatusListener statusListener;
    private boolean statusEnabled;
    /**
     * Screen point derived by computeTarget: the press point moved circleRadius pixels along the
     * drag direction.
     */
    private float targetX;
    private float targetY;
    /**
     * Screen position of the ACTION_DOWN that began the current drag.
     */
    private float downX;
    private float downY;
    /**
     * Brush radius in screen pixels, drawn around the finger and scaled into bitmap pixels by
     * getRealRadius.
     */
    private float circleRadius;
    private Paint circlePaint;
    private Paint ringPaint;
    private Paint ringStrokePaint;
    private Paint shadowPaint;
    private Paint fillPaint;
    private Paint handlePaint;
    /**
     * Square of side circleSize at the top-left when cornerOnLeft is set, otherwise at the
     * top-right, inset by margin.
     */
    private RectF cornerRect;
    private RectF displayRect;
    private RectF tempRect;
    private boolean cornerOnLeft;
    private boolean showMagnifier;
    private int margin;
    private boolean drawCurrentCircle;
    /**
     * Returns true for every single-finger fling without acting on it.
     */
    OnSingleFlingListener flingListener = new OnSingleFlingListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    };

    /**
     * Runs whenever PhotoView's display matrix changes, so displayedRect and cornerRect follow
     * zoom and pan. Example with maxRadius at 240px: an image shown 200 wide and 900 tall gives
     * min(200, 240) = 200, then min(900, 200) = 200.
     */
    private OnMatrixChangedListener matrixChangeListener = new OnMatrixChangedListener() {

        @Override
        public void onMatrixChanged(RectF rect) {
            if (displayedRect==null) displayedRect = new RectF();
            displayedRect.set(rect);
            circleSize = Math.min(displayedRect.width(), maxRadius);
            circleSize = Math.min(displayedRect.height(), circleSize);
            if (cornerOnLeft) {
                cornerRect.set(0,0, circleSize,circleSize);
                cornerRect.offset(margin, margin);
            }else {
                // The right-hand placement reads viewRect's width, so initRect must have run; the
                // negative offset moves the square margin pixels left and up.
                cornerRect.set( viewRect.width()-circleSize,0, viewRect.width(),circleSize);
                cornerRect.offset(-margin, -margin);
            }

        }
    };

    public SlimView(final Context context) {
        this(context, null);
    }

    public SlimView(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Registers this view as its own touch listener, so every touch reaches onTouch, which passes
     * events to attacher only where zoom or pan should happen.
     */
    public SlimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchMode = 0;
        rectInitialized = false;
        cornerOnLeft = true;
        modified = false;
        statusEnabled = false;
        circleRadius = defaultRadius;
        showMagnifier = false;
        margin = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 2);
        drawCurrentCircle = false;
        setOnMatrixChangeListener(matrixChangeListener);
        setOnSingleFlingListener(flingListener);
        setOnTouchListener(this);
        initPaints();
    }


    private void initPaints() {
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setMaximumScale(8f);
        setMediumScale(1f);
        // The history stacks are created here, so they exist before setOriginalBitmap or any warp
        // uses them.
        undoStack = new Stack<WarpParams>();
        redoStack = new Stack<WarpParams>();
        bitmapHistory = new Stack<Bitmap>();
        //圆形画笔
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 1));
        //外圈画笔
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(margin*2);
        //阴影画笔
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.parseColor("#33000000"));
        //点中画笔
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        //手柄画笔
        handlePaint= new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.parseColor("#99FFFFFF"));
        handlePaint.setStrokeWidth(AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 2));
        ringStrokePaint= new Paint(Paint.ANTI_ALIAS_FLAG);
        ringStrokePaint.setStyle(Paint.Style.STROKE);
        ringStrokePaint.setColor(Color.WHITE);
        ringStrokePaint.setStrokeWidth(AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 2));

        cornerRect = new RectF();
        displayRect = new RectF();
        tempRect = new RectF();
    }

    /**
     * Starts a fresh session: keeps the unedited bitmap for showOriginalBitmap and empties all
     * history without recycling the bitmaps in it. It does not change what is displayed;
     * setImageBitmap does that.
     */
    public void setOriginalBitmap(final Bitmap inputBitmap) {
        originalBitmap = inputBitmap ;
        bitmapHistory.clear();
        undoStack.clear();
        redoStack.clear();
        modified = false;
    }

    @Override
    public void setImageBitmap(Bitmap inputBitmap) {
        setImageBitmap(inputBitmap, false);
    }

    /**
     * Tracks the displayed bitmap in currentBitmap. Rects are invalidated when either bitmap is
     * null, or when a different bitmap of another width or height arrives; the same bitmap, or one
     * of equal size, keeps the existing layout and history mapping.
     */
    @Override
    public void setImageBitmap(final Bitmap inputBitmap, final boolean reset) {
        super.setImageBitmap(inputBitmap, reset);
        if (currentBitmap == null || inputBitmap == null || ((currentBitmap != inputBitmap) && ((currentBitmap.getWidth() != inputBitmap.getWidth()) || currentBitmap.getHeight() != inputBitmap.getHeight()))) {
            rectInitialized = false;
        }
        currentBitmap = inputBitmap;
    }

    /**
     * Rects are computed on the first layout that has a live bitmap, using the view's window
     * bounds.
     */
    @Override
    protected void onLayout(final boolean change, final int left, final int top, final int right, final int bottom) {
        super.onLayout(change, left, top, right, bottom);
        if (!rectInitialized && currentBitmap != null && !currentBitmap.isRecycled()) {
            initRect(CustomSeekButton.getViewRect(this));
            reportDisplayRect();
        }
    }

    /**
     * Fits the bitmap into bounds, records the drawable's intrinsic size and places cornerRect at
     * the top-left. Later calls do nothing until setImageBitmap clears rectInitialized. Both
     * currentBitmap and a drawable must be set, since their sizes are read.
     */
    public void initRect(final RectF bounds) {
        if (rectInitialized) {
            return;
        }
        viewRect = bounds;
        layoutImageRect(viewRect);
        drawableRect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        circleSize = Math.min(imageRect.width(), maxRadius);
        circleSize = Math.min(imageRect.height(), circleSize);
        cornerRect.set(0,0, circleSize,circleSize);
        cornerRect.offset(margin, margin);
        cornerOnLeft = true;
        rectInitialized = true;
    }

    /**
     * Draws the image through PhotoView first, then clips the overlays to the displayed image: an
     * optional preview panel and, while a finger is down, the brush circle.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            return;
        }
        super.onDraw(canvas);
        if (!rectInitialized) {
            return;
        }
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            return;
        }
        int count = canvas.save();
        // Keeps the overlays inside the image's on-screen rect as last reported by the matrix
        // listener.
        canvas.clipRect(displayedRect);
        // Preview panel: a 100dp translucent rounded square centred in the view, holding a white
        // circle at the current brush radius.
        if (showMagnifier) {
            displayRect.set(viewRect);
            // Shifting by viewRect's own origin turns window coordinates into the view-local ones
            // the canvas uses.
            displayRect.offset(-viewRect.left, -viewRect.top);
            float left = displayRect.centerX() - AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 50);
            float top = displayRect.centerY() - AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 50);
            float right = displayRect.centerX() + AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 50);
            float bottom = displayRect.centerY() + AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 50);
            float radius = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 10);
            // shadowPaint is switched to white for the circle and then set back, because
            // drawCircleAt relies on its translucent colour.
            shadowPaint.setColor(Color.parseColor("#33000000"));
            tempRect.set(left, top, right, bottom);
            canvas.drawRoundRect(tempRect, radius, radius, shadowPaint);
            shadowPaint.setColor(Color.WHITE);
            canvas.drawCircle(displayRect.centerX(), displayRect.centerY(), circleRadius, shadowPaint);
            shadowPaint.setColor(Color.parseColor("#33000000"));
        }
        //把触摸点限制在图片显示范围内
        float circleX = Math.max(displayedRect.left, touchX);
        // Example: displayedRect spanning x 40 to 1040 and a finger at x 1100 puts the circle at x
        // 1040, on the image edge.
        circleX = Math.min(displayedRect.right, circleX);
        float circleY = Math.max(displayedRect.top, touchY);
        circleY = Math.min(displayedRect.bottom, circleY);
        if (drawCurrentCircle) {
            drawCircleAt(canvas, circleX, circleY, circlePaint);
        }
        canvas.restoreToCount(count);
    }

    /**
     * Translucent fill from shadowPaint first, then the outline in paint on top.
     */
    private void drawCircleAt(Canvas canvas, float circleX, float circleY,Paint paint) {
        canvas.drawCircle(circleX, circleY, circleRadius, shadowPaint);
        canvas.drawCircle(circleX, circleY, circleRadius, paint);
    }

    //从按下点沿拖动方向移动step得到目标点，超出图片范围时退回按下点
    private void computeTarget(float downX, float downY, float circleX, float circleY, float step) {
        // Vertical drag: only y moves, by step toward the finger.
        if (circleX==downX){
            targetX = downX;
            if (circleY>downY) targetY = downY+step;else targetY = downY-step;
        }else{
            // For any other drag, atan returns an angle between minus and plus 90 degrees, so cos
            // is positive and the offsets always point right; the sign is settled below.
            float dispX = circleX-downX;
            float dispY = circleY-downY;
            // dispX is nonzero here, so getLocation returns 1 or 4 exactly when dispX is positive
            // and 2 or 3 when it is negative; the branch therefore adds the offsets for rightward
            // drags and subtracts them for leftward ones.
            int location = getLocation(dispX, circleY-downX);
            double tanA = dispY/dispX;
            double angle = Math.atan(tanA);
            double offsetY = step*Math.sin(angle);
            double offsetX = step*Math.cos(angle);
            // Example: press (100,100), finger (103,104), step 30: tan 4/3, sin 0.8, cos 0.6,
            // offsets 24 and 18, target (118,124). A finger at (97,96) gives the same angle and
            // target (82,76).
            if (location==1||location==4) {
                targetX = (float) (downX + offsetX);
                targetY = (float) (downY + offsetY);
            }else{
                targetX = (float) (downX - offsetX);
                targetY = (float) (downY - offsetY);
            }
        }
        // A target outside the displayed image on either axis falls back to the recorded press
        // coordinate on that axis alone.
        if (targetX<displayedRect.left||targetX>displayedRect.right) targetX = this.downX;
        if (targetY<displayedRect.top||targetY>displayedRect.bottom) targetY = this.downY;
        invalidate();
    }

    /**
     * Converts circleRadius from screen to bitmap pixels and widens it by 1.8. Example: a drawable
     * 2000px wide shown 1000px wide gives scale 2, so radius 30 becomes 60 and then 108.
     */
    private float getRealRadius() {
        //根据加入尺寸的不同要应用变化
        float zoomScale = drawableRect.width()/ displayedRect.width();
        float srcImageRadius = circleRadius * zoomScale;
        return srcImageRadius*1.8f;
    }

    /**
     * Uses the progress value directly as the brush radius in screen pixels.
     */
    public void setProgress(int progress) {
        this.circleRadius = progress;
        invalidate();
    }

    /**
     * Shows or hides the finger circle; the status listener hears the change only when
     * statusEnabled is set.
     */
    public void setDrawCurrentCircle(boolean show) {
        this.drawCurrentCircle = show;
        if (statusListener != null&&statusEnabled) {
            MyApplication.noUseMethod22();
            statusListener.onStatusChanged(show);
            MyApplication.noUseMethod22();
        }
        invalidate();
    }

    public void setOperationListener(final SlimActivity.OperationListener listener) {
        MyApplication.noUseMethod22();
        operationListener = listener;
        MyApplication.noUseMethod22();
    }

    public void setStatusListener(final AllUtils.EditStatusListener statusListener) {
        MyApplication.noUseMethod22();
        this.statusListener = statusListener;
        MyApplication.noUseMethod22();
    }

    /**
     * Turns one drag into WarpParams in bitmap pixels and starts the warp. Every screen point is
     * mapped by subtracting displayedRect's origin and multiplying by one width ratio, used for
     * both axes.
     */
    private void applySlim(float downX, float downY, float circleX, float circleY) {
        //计算圆心到手指的两点间的距离，以及需要移动的点在x,y轴上的量
        computeTarget(downX, downY, circleX, circleY, circleRadius);
        MyApplication.noUseMethod22();
        WarpParams params = new WarpParams();
        //根据加入尺寸的不同要应用变化
        float zoomScale = drawableRect.width()/ displayedRect.width();
        //映射源图片中的对应点坐标
        int srcDownX = ((int) ((downX - displayedRect.left) * zoomScale));
        MyApplication.noUseMethod22();
        int srcDownY = ((int) ((downY - displayedRect.top) * zoomScale));
        MyApplication.noUseMethod22();
        // The target from computeTarget goes into params; the press point itself only serves to
        // form the drag vector.
        params.targetX = (int) ((targetX - displayedRect.left) * zoomScale);
        MyApplication.noUseMethod22();
        params.targetY = (int) ((targetY - displayedRect.top) * zoomScale);
        int srcCircleX = (int) ((circleX - displayedRect.left) * zoomScale);
        MyApplication.noUseMethod22();
        int srcCircleY = ((int) ((circleY - displayedRect.top) * zoomScale));
        // Drag vector in bitmap pixels, from press to release.
        int dragX = srcCircleX - srcDownX;
        MyApplication.noUseMethod22();
        int dragY = srcCircleY - srcDownY;
        params.radius = getRealRadius();
        MyApplication.noUseMethod22();
        params.radiusSquared = params.radius * params.radius;
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        // Comparing squared lengths means sqrt is taken only when the drag is longer than the
        // radius.
        float distSquared = dragX*dragX+dragY*dragY;
        float scale = 1.0F;
        // Long drags are shortened to the radius along the same direction. Example: radius 108,
        // drag (200,0): 40000 > 11664, scale 0.54, clamped length 108.
        if (distSquared > params.radiusSquared) {
            MyApplication.noUseMethod22();
            scale = (float) (params.radius / Math.sqrt(distSquared));
        }
        // The clamped vector is divided by 9, so the largest displacement is radius / 9; the
        // example above gives deltaX 12 and deltaY 0.
        params.deltaX = dragX * scale / 9.0f;
        MyApplication.noUseMethod22();
        params.deltaY = dragY * scale / 9.0f;
        MyApplication.noUseMethod22();
        // A new edit discards the redo history; one refused while a warp runs does not.
        if (!isProcessing) {
            redoStack.clear();
        }
        // currentBitmap is passed as the source; the background task warps a copy, so this bitmap
        // stays intact for bitmapHistory.
        runSlimAsync(currentBitmap, params);
    }

    private void runSlimAsync(final Bitmap srcBitmap, final WarpParams params) {
        // Only one warp runs at a time. A request made while isProcessing is set, or with no bitmap
        // to warp, returns without being queued.
        if (isProcessing || srcBitmap == null || srcBitmap.isRecycled()) {
            return;
        }
        // One dialog is created on first use and reused; later calls just show it again.
        if (progressDialog == null) {
            progressDialog = AllUtils.DialogUtils.showProgressDialog(getContext(), false, false);
        } else {
            progressDialog.show();
        }
        // Set on the UI thread before the task is queued, and cleared only in the runnable that
        // onSlimFinished posts.
        isProcessing = true;
        AllUtils.AsyncTask.EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                if (srcBitmap == null || srcBitmap.isRecycled()) {
                    return;
                }
                // The warp works on a mutable ARGB_8888 copy, leaving srcBitmap unchanged for the
                // undo history.
                final Bitmap temp = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                MyApplication.noUseMethod22();
                final Bitmap result = AllUtils.ImageUtils.warpBitmap(getContext(), temp, params);

                // Still on the executor thread here; onSlimFinished moves the rest to the UI
                // thread.
                onSlimFinished(result, params);
                MyApplication.noUseMethod22();
            }
        });
    }

    /**
     * Applies a finished warp on the UI thread, where all history fields are changed. Trimming
     * comes before the push: a stack of 4 drops its oldest entry to 3, and the push brings it back
     * to 4, so at most four undo steps are kept.
     */
    private void onSlimFinished(final Bitmap result, final WarpParams params) {
        post(new Runnable() {

            @Override
            public void run() {
                MyApplication.noUseMethod22();
                if (undoStack.size() > 3) {
                    undoStack.remove(0);
                    MyApplication.noUseMethod22();
                    modified = true;
                }
                // The oldest saved bitmap is recycled since it can no longer be restored; modified
                // keeps isChanged reporting the edit.
                if (bitmapHistory.size() > 3) {
                    Bitmap oldest = bitmapHistory.remove(0);
                    MyApplication.noUseMethod22();
                    if (oldest != null && !oldest.isRecycled()) {
                        MyApplication.noUseMethod22();
                        oldest.recycle();
                    }
                    modified = true;
                }
                undoStack.push(params);
                MyApplication.noUseMethod22();
                // Pushed before setImageBitmap, so the saved entry is the pre-warp bitmap, paired
                // with params at the same depth in undoStack.
                bitmapHistory.push(currentBitmap);
                // Makes result the new currentBitmap and shows it.
                setImageBitmap(result, false);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                MyApplication.noUseMethod22();
                isProcessing = false;
                MyApplication.noUseMethod22();
                if (operationListener != null) {
                    MyApplication.noUseMethod22();
                    operationListener.onOperationChanged();
                }
            }
        });
    }

    /**
     * True once any warp has been kept or history was trimmed; after trimming it stays true even
     * when every remaining step has been undone.
     */
    public boolean isChanged() {
        MyApplication.noUseMethod22();
        return modified || undoStack.size() > 0;
    }

    public boolean isUndoListNotEmpty() {
        MyApplication.noUseMethod22();
        return undoStack.size() != 0;
    }

    public boolean isRedoListNotEmpty() {
        return redoStack.size() != 0;
    }

    /**
     * Shows the unedited bitmap through the superclass method, not this class's two-argument
     * override; showEffect shows currentBitmap again, giving a before-and-after pair.
     */
    public void showOriginalBitmap() {
        super.setImageBitmap(originalBitmap);
    }

    public void showEffect() {
        setImageBitmap(currentBitmap, false);
    }

    /**
     * Runs synchronously: moves the top params to redoStack and shows the matching pre-warp
     * bitmap, which becomes currentBitmap. The warped bitmap that was showing is not kept; redo
     * rebuilds it by running the warp again.
     */
    public void undo() {
        if (isProcessing) {
            return;
        }
        if (undoStack.size() > 0) {
            if (progressDialog == null) {
                progressDialog = AllUtils.DialogUtils.showProgressDialog(getContext(), false, false);
            } else {
                progressDialog.show();
            }
            isProcessing = true;
            redoStack.push(undoStack.pop());
            setImageBitmap(bitmapHistory.pop(), false);
            isProcessing = false;
            if (operationListener != null) {
                operationListener.onOperationChanged();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Replays the latest undone params on the current bitmap through runSlimAsync; onSlimFinished
     * then pushes them back onto undoStack. The entry leaves redoStack before the run starts.
     */
    public void redo() {
        if (!isProcessing && redoStack.size() > 0) {
            runSlimAsync(currentBitmap, redoStack.remove(redoStack.size() - 1));
        }
    }

    /**
     * Recycles the shown bitmap and empties all history; bitmaps held in bitmapHistory are dropped
     * without recycling. setImageBitmap(null) also clears rectInitialized.
     */
    public void reset() {
        if (currentBitmap != null) {
            currentBitmap.recycle();
        }
        currentBitmap = null;
        modified = false;
        undoStack.clear();
        redoStack.clear();
        bitmapHistory.clear();
        setImageBitmap(null);
    }

    public Bitmap getSrcBitmap() {
        return currentBitmap;
    }

    /**
     * Fit-centre: scales the bitmap to fill rect on the limiting axis and centres it on the other.
     * Example: 2000x1000 into a 1080x1500 rect gives ratios 2 and 0.72, so width 1080, height 540
     * and a top inset of 480.
     */
    private void layoutImageRect(final RectF rect) {
        imageRect = new RectF();
        final float width = currentBitmap.getWidth();
        final float height = currentBitmap.getHeight();
        float newWidth;
        float newHeight;
        final float bitmapRatio = width / height;
        final float rectRatio = rect.width() / rect.height();
        if (bitmapRatio > rectRatio) {
            newWidth = rect.width();
            newHeight = newWidth / width * height;
        } else {
            newHeight = rect.height();
            newWidth = newHeight / height * width;
        }
        imageRect.left = ((rect.width() - newWidth) / 2 + rect.left);
        imageRect.top = ((rect.height() - newHeight) / 2 + rect.top);
        imageRect.right = imageRect.left + newWidth;
        imageRect.bottom = imageRect.top + newHeight;
    }

    /**
     * Clears the image and drops the dialog reference, so a later operation creates a new dialog.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setImageBitmap(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Before the rects exist, events get the standard ImageView handling. Afterwards one finger
     * warps, and more fingers zoom or pan through attacher.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent ev) {
        if (!rectInitialized) {
            return super.onTouchEvent(ev);
        }
        int pointCount = ev.getPointerCount();
        // Any multi-finger event resets touchMode to 0, so after a pinch the remaining finger's
        // moves and lift go to attacher and never warp.
        if (pointCount != 1) {
            setDrawCurrentCircle(false);
            attacher.onTouch(this, ev);
            touchMode = 0;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchMode = 1;
                    touchX = ev.getX();
                    touchY = ev.getY();
                    downX = ev.getX();
                    downY = ev.getY();
                    setDrawCurrentCircle(true);
                    // The press is forwarded to attacher, while moves in warp mode are not.
                    attacher.onTouch(this, ev);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    touchX = ev.getX();
                    touchY = ev.getY();
                    // In warp mode, moves only redraw the circle; the bitmap changes once, on
                    // lift.
                    if (touchMode == 1) {
                        invalidate();
                    } else {
                        attacher.onTouch(this, ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    setDrawCurrentCircle(false);
                    if (touchMode == 1) {
                        touchX = ev.getX();
                        touchY = ev.getY();
                        // Only the press and lift points define the drag; intermediate moves
                        // contribute nothing.
                        applySlim(downX, downY, touchX, touchY);
                        return true;
                    } else {
                        attacher.onTouch(this, ev);
                        touchMode = 0;
                    }
                    break;
                // Cancel and any other action end warp mode and hide the circle without warping.
                default:
                    touchMode = 0;
                    setDrawCurrentCircle(false);
                    attacher.onTouch(this, ev);
                    break;
            }
        }
        return true;
    }
    
    /**
     * Warp input in bitmap pixels: target point, effect radius and its square, and displacement.
     * applySlim produces it and redo replays it unchanged.
     */
    public static class WarpParams {
        public double targetX;
        public double targetY;
        public double radius;
        public double radiusSquared;
        public double deltaX;
        public double deltaY;
    }


    /**
     * Classifies a vector by the signs of its parts into 1 to 4, assigning each zero-valued axis
     * to one neighbouring case; only (0,0) returns 0. Example: (3,-4) gives 1, (-3,4) gives 3,
     * (0,5) gives 4.
     */
    public static int getLocation(float x, float y) {
        if (x > 0 && y <= 0) {
            return 1;
        } else if (x <= 0 && y < 0) {
            return 2;
        } else if (x < 0 && y >= 0) {
            return 3;
        } else if (x >= 0 && y > 0) {
            return 4;
        }
        return 0;
    }

    /**
     * A step selector: labels become evenly spaced dots whose diameters grow from minHeight to
     * maxHeight, joined by a track, with text under each. create must supply at least two labels
     * before the first layout. A tap or setCurSelectIndex moves curPos, which decides what is
     * drawn as selected.
     */
    public static class CustomSeekButton extends View {
        private ArrayList<String> labels;
        private int selectColor;
        private int unselectColor;
        private boolean hideTrack;
        private boolean textTop;
        private boolean reverse;
        /**
         * Label layouts in the unselected style, one per label by index; checkdTextLayout holds
         * the selected-style ones, used for the current label.
         */
        private ArrayList<StaticLayout> textLayout;
        private ArrayList<StaticLayout> checkdTextLayout;
        /**
         * Per-label box, maxHeight square, used for placement and tap hits; left edges are spaced
         * by the dot spacing.
         */
        private ArrayList<RectF> rangeRect;
        private ArrayList<RectF> pointRect;//点
        private RectF viewRect; // View可预览的范围
        /**
         * Set by the first layoutRects; until then drawing and touch handling are skipped.
         */
        private boolean init = false;
        private float endTextWidth;
        private TextPaint unSelectTextPaint;
        private TextPaint selectTextPaint;
        private Paint unSelectPaint;
        private Paint selectPaint;
        private Paint unSelectCircle;
        private float textTop_pos, textBottom_pos;
        private int textSize;
        private int margin;
        private int textDistance;
        private int minHeight;
        private int maxHeight = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 32);
        private int strokeWidth;
        /**
         * x of the selection marker; dots centred at or left of it draw as selected unless reverse
         * is set.
         */
        private float curPos;
        /**
         * Index of the selected label; it must be below the label count when layoutRects reads it.
         */
        private int curSelectIndex = 1;
        private ObjectAnimator mPosAnimator;
        private OnSelectListener mSelectedListener;
        private RectF selectRect;
        private RectF unSelectRect;

        public CustomSeekButton(Context context, final AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context, attrs);
        }

        public int getMinHeight() {
            return minHeight;
        }

        public void setMinHeight(final int minHeight) {
            this.minHeight = minHeight;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public void setMaxHeight(final int maxHeight) {
            this.maxHeight = maxHeight;
        }

        public int getTextDistance() {
            return textDistance;
        }

        public void setTextDistance(final int textDistance) {
            this.textDistance = textDistance;
        }

        public int getMargin() {
            return margin;
        }

        public void setMargin(final int margin) {
            this.margin = margin;
        }

        public int getTextSize() {
            return textSize;
        }

        public void setTextSize(final int textSize) {
            this.textSize = textSize;
        }

        public ArrayList<StaticLayout> getTextLayout() {
            return textLayout;
        }

        public void setTextLayout(final ArrayList<StaticLayout> textLayout) {
            this.textLayout = textLayout;
        }

        public ArrayList<StaticLayout> getCheckdTextLayout() {
            return checkdTextLayout;
        }

        public void setCheckdTextLayout(final ArrayList<StaticLayout> checkdTextLayout) {
            this.checkdTextLayout = checkdTextLayout;
        }

        public RectF getViewRect() {
            return viewRect;
        }

        public void setViewRect(final RectF viewRect) {
            this.viewRect = viewRect;
        }

        public boolean isInit() {
            return init;
        }

        public void setInit(final boolean init) {
            this.init = init;
        }

        public float getEndTextWidth() {
            return endTextWidth;
        }

        public void setEndTextWidth(final float endTextWidth) {
            this.endTextWidth = endTextWidth;
        }

        public ArrayList<RectF> getRangeRect() {
            return rangeRect;
        }

        public void setRangeRect(final ArrayList<RectF> rangeRect) {
            this.rangeRect = rangeRect;
        }

        public float getTextTop() {
            return textTop_pos;
        }

        public void setTextTop(final float textTop) {
            this.textTop_pos = textTop;
        }

        public float getTextBottom() {
            return textBottom_pos;
        }

        public void setTextBottom(final float textBottom) {
            this.textBottom_pos = textBottom;
        }

        /**
         * Stores the index only: no redraw and no listener call; it takes effect when layoutRects
         * next rebuilds.
         */
        public void setCurSelectIndex(final int curSelectIndex) {
            this.curSelectIndex = curSelectIndex;
        }

        public RectF getSelectProgressRect() {
            return selectRect;
        }

        public void setSelectProgressRect(final RectF rect) {
            selectRect = rect;
        }

        public RectF getUnSelectProgressRect() {
            return unSelectRect;
        }

        public void setUnSelectProgressRect(final RectF rect) {
            unSelectRect = rect;
        }

        public CustomSeekButton(final Context context) {
            this(context, null);
        }

        public CustomSeekButton(final Context context, final AttributeSet attrs) {
            this(context, attrs, 0);
        }

        /**
         * 初始化 attr
         *
         * @param context context
         * @param attrs   attrs
         */
        private void init(Context context, AttributeSet attrs) {
            labels = new ArrayList<>();
            rangeRect = new ArrayList<>();
            pointRect = new ArrayList<>();
            textLayout = new ArrayList<>();
            checkdTextLayout = new ArrayList<>();
            viewRect = new RectF();
            selectRect = new RectF();
            unSelectRect = new RectF();

            unSelectTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            selectTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            unSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            unSelectCircle = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Without attributes, both colours stay 0 and the booleans keep their field defaults.
            if (attrs != null) {
                // Attributes are read by their index in the CustomSeekButton styleable.
                TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekButton);
                selectColor = typedArray.getColor(R.styleable.CustomSeekButton_csbSelectColor, context.getResources().getColor(R.color.seek_bar_cilcle_select_color));
                unselectColor = typedArray.getColor(R.styleable.CustomSeekButton_csbUnselectColor, context.getResources().getColor(R.color.seek_bar_cilcle_unselect_color));
                hideTrack = typedArray.getBoolean(R.styleable.CustomSeekButton_csbHideTrack, false);
                reverse = typedArray.getBoolean(R.styleable.CustomSeekButton_csbReverse, false);
                textTop = typedArray.getBoolean(R.styleable.CustomSeekButton_csbTextOnTop, true);
                typedArray.recycle();
            }
        }

        /**
         * Copies builder values and configures the paints. Labels are appended, so calling it
         * twice keeps the earlier ones. It must run before the first layout, or no dots are built
         * until the size changes.
         */
        public void create(SeekButtonBuilder builder) {
            labels.addAll(builder.labels);
            minHeight = builder.minHeight;
            maxHeight = builder.maxHeight;
            textDistance = builder.textDistance;
            margin = builder.margin;
            textSize = builder.textSize;
            strokeWidth = builder.strokeWidth;
            unSelectTextPaint.setTextSize(textSize);
            unSelectTextPaint.setColor(unselectColor);
            selectTextPaint.setTextSize(textSize);
            selectTextPaint.setColor(selectColor);
            unSelectPaint.setColor(unselectColor);
            selectPaint.setColor(selectColor);
            unSelectCircle.setStyle(Paint.Style.FILL);
            unSelectCircle.setStrokeWidth(strokeWidth);
            unSelectCircle.setColor(unselectColor);
        }

        /**
         * Rebuilds geometry from the view's size. Moving r to the origin means only width and
         * height count in the equality check, so a view that merely moves keeps its rects.
         */
        private void layoutRects(RectF r) {
            r.offset(-r.left, -r.top);
            if (!viewRect.equals(r)) {
                // init is set before the label check. With fewer than two labels no points are
                // built, and only a later size change retries.
                init = true;
                viewRect.set(r);//确定视图范围
                int categoryNumber = labels.size();
                if (categoryNumber < 2) {
                    return;
                }
                final float height = r.height();
                final float width = r.width();
                //点从最小宽高到最大宽高
                float circleChangeRatio = (maxHeight - minHeight) * 1.0f / (categoryNumber - 1);
                //点之间的间距
                float pointDistance = (width - margin * 2 - maxHeight) / (categoryNumber - 1);
                // Label width budget: the smallest of an equal share of the width, one dot plus
                // both margins, and the dot spacing. Example: width 1000, 3 labels, margin 100,
                // maxHeight 60: min(333, 260, 370) = 260.
                endTextWidth = viewRect.width() / categoryNumber;
                endTextWidth = Math.min(endTextWidth, (maxHeight / 2 + margin) * 2);
                endTextWidth = Math.min(endTextWidth, pointDistance);
                //初始化layout的集合
                createLayouts(categoryNumber);
                // The layouts just built are read here, hence the call order. textTop only changes
                // vertical centring: when set, the dots alone are centred; otherwise the dots and
                // the label block are centred together.
                int textHeight = textDistance + getTextLayout().get(0).getHeight();
                //初始高度
                float top = (height - (maxHeight + (this.textTop ? 0 : textHeight))) / 2;
                //画底端原点的高度
                float bottom = top + maxHeight;
                float left = margin;
                //下面字的顶端的高度
                textTop_pos = top + maxHeight + textDistance;
                //取得字的底部高度
                textBottom_pos = textTop_pos + textLayout.get(0).getHeight();
                rangeRect.clear();
                pointRect.clear();
                // Continuing the example with minHeight 40: step 10, spacing (1000 - 200 - 60) / 2
                // = 370, so boxes start at x 100, 470 and 840, with dot diameters 40, 50 and 60,
                // each centred in its box.
                for (int i = 0; i < categoryNumber; i++) {
                    RectF rangeRect = new RectF();
                    RectF pointRect = new RectF();
                    float pointRadius = (minHeight + i * circleChangeRatio) / 2;
                    float pointLeft = pointDistance * i + left;
                    rangeRect.set(pointLeft, top, pointLeft + maxHeight, bottom);
                    pointRect.set(rangeRect.centerX() - pointRadius, rangeRect.centerY() - pointRadius, rangeRect.centerX() + pointRadius, rangeRect.centerY() + pointRadius);
                    this.rangeRect.add(rangeRect);
                    this.pointRect.add(pointRect);
                }
                // The marker starts at the centre of the selected box.
                curPos = this.rangeRect.get(curSelectIndex).centerX();
            }
        }

        /**
         * An unspecified height larger than maxHeight is pinned to exactly maxHeight; a width that
         * is not exact becomes AT_MOST of the offered size.
         */
        @SuppressWarnings("ConstantConditions")
        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int heightSpec = heightMeasureSpec;
            if (heightMode == MeasureSpec.UNSPECIFIED && heightSize > maxHeight) {
                heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            }
            int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            if (widthMode != MeasureSpec.EXACTLY) {
                widthSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.AT_MOST);
            } else {
                widthSpec = widthMeasureSpec;
            }
            super.onMeasure(widthSpec, heightSpec);
        }

        @Override
        protected void onLayout(boolean change, int l, int t, int r, int b) {
            super.onLayout(change, l, t, r, b);
            // Rects are built on the first layout and rebuilt when a layout changes the size.
            if (!init || change) {
                layoutRects(getViewRect(this));
            }
        }

        /**
         * Bounds in window coordinates: the window location plus the current size. SlimView keeps
         * them as viewRect, while layoutRects discards the offset.
         */
        public static RectF getViewRect(View view) {
            int[] location = new int[2];
            view.getLocationInWindow(location);

            int left = location[0];
            int top = location[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();
            return new RectF(left, top, right, bottom);
        }

        /**
         * For each label it draws the track segment from the previous dot, then the dot, then the
         * label. Without reverse, every dot at or left of curPos is filled in the select colour;
         * with reverse, only the dot exactly at curPos is.
         */
        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            if (!init) {
                return;
            }
            int count = rangeRect.size();
            for (int index = 0; index < count; index++) {
                RectF rangeRect = this.rangeRect.get(index);
                RectF pointRect = this.pointRect.get(index);
                StaticLayout layout = textLayout.get(index);

                if (reverse && pointRect.centerX() == curPos || (!reverse && pointRect.centerX() <= curPos)) {
                    if (!hideTrack && index != 0) {
                        selectRect.set(this.pointRect.get(index - 1).right, pointRect.centerY() - strokeWidth / 2, this.pointRect.get(index).left, pointRect.centerY() + strokeWidth / 2);
                        canvas.drawRect(selectRect, selectPaint);
                    }
                    canvas.drawCircle(pointRect.centerX(), pointRect.centerY(), (pointRect.width() / 2), selectPaint);

                    // Only the dot whose centre equals curPos gets the selected-style label.
                    if (pointRect.centerX() == curPos) {

                        layout = this.checkdTextLayout.get(index);
                    }
                } else {
                    //画横线画点
                    if (!hideTrack && index != 0) {
                        RectF lastPointRect = this.pointRect.get(index - 1);
                        // Segment before an unselected dot: fully unselected if the previous dot
                        // already lies past curPos, fully selected if curPos has reached this
                        // dot's left edge, and otherwise split at curPos, as happens while the
                        // marker sits between the two.
                        if (lastPointRect.right > curPos) {
                            unSelectRect.set(lastPointRect.right, pointRect.centerY() - strokeWidth / 2, pointRect.left, pointRect.centerY() + strokeWidth / 2);
                            canvas.drawRect(unSelectRect, unSelectPaint);
                        } else if (pointRect.left <= curPos) {
                            selectRect.set(lastPointRect.right, pointRect.centerY() - strokeWidth / 2, pointRect.left, pointRect.centerY() + strokeWidth / 2);
                            canvas.drawRect(selectRect, selectPaint);
                        } else {
                            selectRect.set(lastPointRect.right, pointRect.centerY() - strokeWidth / 2, curPos, pointRect.centerY() + strokeWidth / 2);
                            canvas.drawRect(selectRect, selectPaint);

                            unSelectRect.set(curPos, pointRect.centerY() - strokeWidth / 2, pointRect.left, pointRect.centerY() + strokeWidth / 2);
                            canvas.drawRect(unSelectRect, unSelectPaint);
                        }
                    }
                    // Unselected dots are shrunk by half the stroke width.
                    canvas.drawCircle(pointRect.centerX(), pointRect.centerY(), (pointRect.width() / 2 - strokeWidth / 2), unSelectCircle);
                }
                // Labels are drawn only while the track is shown, centred under their box at
                // textTop_pos.
                if (!hideTrack) {

                    float textLeft = rangeRect.centerX() - layout.getLineWidth(0) / 2;
                    int saveCount = canvas.save();
                    canvas.translate(textLeft, textTop_pos);
                    layout.draw(canvas);
                    canvas.restoreToCount(saveCount);
                }
            }
            // While animating, a moving dot is drawn at curPos, its diameter interpolated from
            // minHeight at the first centre to maxHeight at the last. Example from layoutRects:
            // halfway to the second dot, 185 / 740 = 0.25, so the diameter is 45.
            if (mPosAnimator != null && mPosAnimator.isRunning()) {
                float dotDiameter = minHeight + ((curPos - rangeRect.get(0).centerX()) / (viewRect.width() - margin * 2 - maxHeight)) * (maxHeight - minHeight);
                canvas.drawCircle(curPos, rangeRect.get(0).centerY(), dotDiameter / 2, selectPaint);
            }
        }

        /**
         * Consumes ACTION_DOWN so the lift arrives. On lift, it selects with animation, as an
         * inner selection, the first box whose x span holds the point and whose vertical span,
         * extended down to the label bottom, holds y.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!init) {
                return super.onTouchEvent(event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    float x = event.getX();
                    float y = event.getY();

                    for (int i = 0; i < rangeRect.size(); i++) {
                        RectF rectF = rangeRect.get(i);
                        if (x <= rectF.right && x >= rectF.left && y <= textBottom_pos && y >= rectF.top) {
                            selectIndex(i, true, true);
                            break;
                        }
                    }
                    break;
            }
            return super.onTouchEvent(event);
        }


        /**
         * 创建layout
         *
         * @param categoryNumber 分类个数
         */
        private void createLayouts(final int categoryNumber) {
            // Builds both label layouts for each index with END truncation at endTextWidth plus
            // one pixel, so endTextWidth must be set first; layouts are appended to the existing
            // lists.
            for (int i = 0; i < categoryNumber; i++) {
                final CharSequence label = labels.get(i);
                final float textRealWidth = StaticLayout.getDesiredWidth(label, unSelectTextPaint);
                StaticLayout layout = new StaticLayout(label, 0, label.length(), unSelectTextPaint, (int) (textRealWidth + 1), Layout.Alignment.ALIGN_NORMAL, 1, 0, false, TextUtils.TruncateAt.END, (int) (endTextWidth + 1));
                this.textLayout.add(layout);

                final float checkdTextRealWidth = StaticLayout.getDesiredWidth(label, selectTextPaint);
                StaticLayout checkedLayout = new StaticLayout(label, 0, label.length(), selectTextPaint, (int) (checkdTextRealWidth + 1), Layout.Alignment.ALIGN_NORMAL, 1, 0, false, TextUtils.TruncateAt.END, (int) (endTextWidth + 1));
                checkdTextLayout.add(checkedLayout);
            }
        }

        /**
         * Programmatic selection, reported to the listener with inner set to false.
         */
        public void setCurSelectIndex(int position, boolean anim) {
            selectIndex(position, anim, false);
        }


        /**
         * The listener can refuse by returning false; the position still moves to curSelectIndex,
         * so a refused choice leaves the marker on the old selection. Before init, only the index
         * is stored.
         */
        private void selectIndex(int index, boolean animation, boolean inner) {
            if (mSelectedListener != null) {
                boolean accepted = mSelectedListener.onSelect(inner, index);
                if (accepted) {
                    curSelectIndex = index;
                }
            } else {
                curSelectIndex = index;
            }

            if (init) {
                if (animation) {
                    animateTo(curSelectIndex);
                } else {
                    if (mPosAnimator != null) {
                        mPosAnimator.cancel();
                    }
                    setCurPos(rangeRect.get(curSelectIndex).centerX());
                }
            }
        }

        /**
         * Reuses one 300 ms animator on the curPos property, cancelling any run in progress and
         * restarting from the current position, so rapid taps continue from wherever the marker
         * is.
         */
        private void animateTo(int position) {
            float pos = rangeRect.get(position).centerX();
            if (mPosAnimator == null) {
                mPosAnimator = ObjectAnimator.ofFloat(this, "curPos", getCurPos(), pos).setDuration(300);
            } else {
                mPosAnimator.cancel();
                mPosAnimator.setFloatValues(getCurPos(), pos);
            }
            mPosAnimator.start();
        }

        private float getCurPos() {
            return curPos;
        }

        @SuppressWarnings({"UnusedDeclaration", "FloatingPointEquality"})
        private void setCurPos(float pos) {
            curPos = pos;
            invalidate();
        }

        public void setSelectedListener(OnSelectListener listener) {
            mSelectedListener = listener;
        }

        public interface OnSelectListener {
            boolean onSelect(boolean inner, int index);
        }

        /**
         * Defaults in pixels, converted from dp and sp; the label order gives the dot order,
         * smallest dot first.
         */
        public static class SeekButtonBuilder {
            int minHeight = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 20);
            int maxHeight = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 32);
            int textDistance = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 8);
            int margin = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 48);
            int textSize = AllUtils.DensityUtils.sp2px(MyApplication.getApplication(), 12);
            int strokeWidth = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 2);
            ArrayList<String> labels = new ArrayList<>();

            /**
             * @param text 字的内容
             * @return SeekButtonBuilder
             */
            public SeekButtonBuilder addLabel(String text) {
                this.labels.add(text);
                return this;
            }

            /**
             * @param minHeight button的最小高度
             * @return SeekButtonBuilder
             */
            public SeekButtonBuilder setMinHeight(int minHeight) {
                this.minHeight = minHeight;
                return this;
            }

            /**
             * @param maxHeight button的最大高度
             * @return SeekButtonBuilder
             */
            public SeekButtonBuilder setMaxHeight(int maxHeight) {
                this.maxHeight = maxHeight;
                return this;
            }

            /**
             * @param margin 两侧的边距
             * @return SeekButtonBuilder
             */
            public SeekButtonBuilder setMargin(int margin) {
                this.margin = margin;
                return this;
            }
        }
    }
}
