/*
 * Previews and applies a vertical stretch of one horizontal band of a bitmap. The rows between two
 * handles are scaled by a pixel offset derived from progress, while the rows above and below are
 * only shifted. setImageRect runs once, from onLayout or setImageBitmap, and sets up the geometry:
 * it fits the bitmap into the padded content area and sets imageBounds, scale and a base band
 * covering the middle half of the image. setProgress turns progress into progressOffset and
 * repositions the handles, and onDraw renders the three parts from the base band. Releasing a
 * dragged handle calls applyStretch, which bakes the stretch into a new work bitmap and returns
 * progress to 50. The region getters write into shared RectF fields, so each result holds only
 * until the next call of that getter.
 */
package com.cytalix.editor.pro.android.function.taller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.cytalix.editor.pro.android.MyApplication;
import com.cytalix.editor.pro.android.R;
import com.cytalix.editor.pro.android.function.slim.SlimView;
import com.cytalix.editor.pro.android.utils.AllUtils;

/**
 * Shows a bitmap with a horizontal band between two draggable handles. The rows in the band are
 * stretched or squeezed by the progress value, and applyStretch bakes the result into a new bitmap.
 * All screen coordinates are local to this view.
 */
public class TallerView extends View {
    /**
     * Pixel offset for a full half-range of progress: progress 100 gives +progressScalePx and
     * progress 0 gives -progressScalePx.
     */
    private static final int progressScalePx = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 25.0F);
    /**
     * Smallest screen height the stretched image may shrink to; setProgress clamps progressOffset
     * so imageBounds.height() + progressOffset stays above it.
     */
    private static final int minHeightPx = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 60.0F);
    /**
     * Smallest base band height kept when squeezing; clampHandles stops a negative progressOffset
     * before the band would close past this gap.
     */
    private static final int minGapPx = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 2.0F);
    /**
     * Vertical extent of each dashed handle line, drawn on the side of the handle facing away from
     * the band.
     */
    private static final float lineThicknessPx = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 2.0F);
    /**
     * Distance between the right edge of boundsRect and the right edge of each handle icon.
     */
    private static final float iconInsetPx = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 30.0F);

    /**
     * Half-height of the grab zone around a handle; isNearHandle accepts a touch strictly within
     * plus or minus this distance.
     */
    private final int touchSlopPx = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 20.0F);

    /**
     * Filled by TallerView_ViewBinding from a source view; nothing else in this class reads or
     * writes these two fields.
     */
    @BindView(R.id.app_versionname)
    TextView appVersionname;
    @BindView(R.id.privacy)
    TextView privacy;
    /**
     * Set by the first onLayout; setImageBitmap checks it and only sets up geometry right away
     * once layout has happened, otherwise onLayout does it.
     */
    private boolean laidOut = false;

    /**
     * 用于参考的边界
     */
    private RectF boundsRect;
    /**
     * 实际图片范围（经过矩阵映射后的）
     */
    private RectF imageBounds;
    /**
     * 按进度拉伸后的图片范围（经过矩阵映射后的）
     */
    private RectF stretchedBounds;
    /**
     * 蒙版区域及其上方、下方的区域
     */
    private RectF maskRegion,bottomRegion,topRegion;
    private RectF dstRect; // 用于绘制的目标区域
    private RectF contentRect; // 实际显示内容的区域（除去底部和顶部padding）

    private Rect srcRect; // 用于绘制的原始区域
    private Rect bitmapRect; // 位图边界

    /**
     * False until setImageRect has run; onDraw draws nothing and onTouchEvent passes events
     * straight to super while it is false.
     */
    private boolean initialized;
    private Paint maskPaint, linePaint;

    /**
     * Both icon fields load the same resource, so the active handle looks the same as the idle
     * one.
     */
    private Drawable normalIcon;
    private Drawable pressedIcon;

    private int activeHandle = 0; // 当前操作的控制点 0:未选择 1:上边界 2:下边界

    /**
     * Tip text wrapped to the image width; tipsTextWidth holds its widest line so onDraw can
     * center it horizontally.
     */
    private StaticLayout tipsLayout;
    private TextPaint tipsPaint;
    private String tipsText;
    private float tipsTextWidth;

    private boolean showTips = true; // 是否显示提示文字
    private float progressOffset = 0; // 进度偏移量（相对于baseTopY/baseBottomY的偏移）
    private float baseTopY; // 基准上边界（进度为50时的位置）
    private float baseBottomY; // 基准下边界（进度为50时的位置）
    private float topHandleY; // 上边界位置
    private float bottomHandleY; // 下边界位置

    private Bitmap sourceBitmap; // 原始位图
    private Bitmap workBitmap; // 当前工作位图

    /**
     * Maps work bitmap pixels to view coordinates; updateMatrix rebuilds it and applyStretch
     * shifts it after baking.
     */
    private Matrix imageMatrix;
    private ProgressListener progressListener;
    private boolean showingOriginal; // 是否显示原图

    private float topPaddingPx = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 32.0F); // 顶部留白
    private float bottomPaddingPx = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 32.0F); // 底部留白

    /**
     * Screen pixels per bitmap pixel, taken from the matrix; every screen-to-row conversion
     * divides by it.
     */
    private float scale = 1;


    public TallerView(Context context) {
        this(context, null);
    }

    public TallerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TallerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    /**
     * Re-runs the fit against the current view rect; setImageRect only recomputes when not yet
     * initialized or when that rect's size changed.
     */
    public void reInit() {
        if (sourceBitmap!=null){
            setImageRect(SlimView.CustomSeekButton.getViewRect(this));
            invalidate();
        }
    }

    private void init() {
        // Custom views skip onDraw by default unless this flag is cleared.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Geometry is unknown until a bitmap is set and the view is laid out, so drawing and touch
        // handling stay off.
        initialized = false;

        // 初始化图标
        normalIcon = getResources().getDrawable(R.mipmap.taller_operation_icon);
        pressedIcon = getResources().getDrawable(R.mipmap.taller_operation_icon);
        imageMatrix = new Matrix();

        tipsText = getResources().getString(R.string.image_edit_taller_tips);

        // A click listener makes the view clickable, so super.onTouchEvent returns true; a down
        // press away from the handles is then still consumed and later move and up events keep
        // arriving.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                invalidate();
            }
        });

        boundsRect = new RectF();
        maskRegion = new RectF();
        topRegion = new RectF();
        bottomRegion = new RectF();

        srcRect = new Rect();
        dstRect = new RectF();
        contentRect = new RectF();
        imageBounds = new RectF();
        bitmapRect = new Rect();
        stretchedBounds = new RectF();

        tipsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tipsPaint.setColor(Color.WHITE);
        tipsPaint.setTextSize(AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 16.0F));

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Translucent black used for the overlay behind the tip text.
        maskPaint.setColor(Color.parseColor("#33000000"));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Dash of 12 px on and 12 px off, starting 1 px into the pattern.
        linePaint.setPathEffect(new DashPathEffect(new float[]{12, 12}, 1));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(AllUtils.DensityUtils.dp2px(getContext(), 2.0F));
        linePaint.setColor(Color.parseColor("#ffffff"));
        // Runs while every rect is still empty: 0 + 0 >= 0 takes the first branch, the offset
        // stays 0, and clampHandles sees an empty base band and puts both handles at 0.
        setProgress(50);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        laidOut = true;
        // A bitmap given before layout is fitted here. Once initialized, later layouts do not
        // refit; reInit does that on request.
        if (!initialized) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                setImageRect(SlimView.CustomSeekButton.getViewRect(this));
            }
        }
    }

    /**
     * Precondition: workBitmap is non-null, because updateMatrix reads its size.
     */
    private void setImageRect(RectF canvasImageRect) {
        // Recomputes only on first use or when the reference rect changed, so repeated calls with
        // the same rect keep the user's handles and band.
        if (!initialized || !this.boundsRect.equals(canvasImageRect)) {
            this.boundsRect.set(canvasImageRect);
            // Only the size of the given rect matters, because it is moved to start at 0,0 in this
            // view's local coordinates.
            this.boundsRect.offset(-boundsRect.left, -boundsRect.top);

            // 计算内容区域（除去留白）
            contentRect.set(
                    boundsRect.left,
                    boundsRect.top + topPaddingPx,
                    boundsRect.right,
                    boundsRect.bottom - bottomPaddingPx
            );

            // Fitting into an origin-based copy and then translating by contentRect.left/top gives
            // the same result as fitting into contentRect directly.
            RectF fitRect = new RectF(contentRect);
            fitRect.offset(-contentRect.left, -contentRect.top);
            updateMatrix(fitRect, contentRect.left, contentRect.top);

            float imageHeight = imageBounds.height();
            // The base band is the middle half of the image. For example, an image mapped to
            // 100..900 gives a band of 300..700.
            baseTopY = imageBounds.top + imageHeight / 4;
            baseBottomY = imageBounds.bottom - imageHeight / 4;
            topHandleY = baseTopY;
            bottomHandleY = baseBottomY;

            // 计算提示文字布局
            float textWidth = StaticLayout.getDesiredWidth(tipsText, tipsPaint);
            // Lines wrap at the image width and are ellipsized at the end; the ellipsized width is
            // the full single-line width plus one pixel.
            tipsLayout = new StaticLayout(tipsText, 0, tipsText.length(), tipsPaint, (int) imageBounds.width(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false, TextUtils.TruncateAt.END,
                    (int) (textWidth + 1.0F));
            int lineCount = tipsLayout.getLineCount();
            tipsTextWidth = tipsLayout.getLineWidth(0);
            // tipsTextWidth becomes the widest line, so centering uses the real text block width
            // rather than the layout width.
            for (int i = 1; i < lineCount; i++) {
                float lineWidth = tipsLayout.getLineWidth(i);
                if (lineWidth > tipsTextWidth) {
                    tipsTextWidth = lineWidth;
                }
            }

            initialized = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!initialized) {
            return;
        }

        // 获取各个区域
        RectF imageRegion = imageBounds;
        // The base band decides which bitmap rows get stretched. The handles only decide where the
        // overlay and tips appear.
        RectF centerRegion = getMaskRegion(false);
        RectF topRegion = getTopRegion(imageRegion, centerRegion);
        RectF bottomRegion = getBottomRegion(imageRegion, centerRegion);

        // The regions above are computed even when the original is shown, and the handles and tips
        // are not drawn in that mode.
        if (showingOriginal) {
            drawOriginal(canvas);
            return;
        }

        drawImageParts(canvas, bitmapRect, imageRegion, topRegion, centerRegion, bottomRegion, workBitmap, progressOffset, scale);

        // 绘制控制线和图标
        if (topHandleY > bottomHandleY) {
            canvas.drawLine(boundsRect.left, topHandleY, boundsRect.right, topHandleY + lineThicknessPx, linePaint);
            canvas.drawLine(boundsRect.left, bottomHandleY - lineThicknessPx, boundsRect.right, bottomHandleY, linePaint);

            Drawable topIcon = activeHandle == 1 ? pressedIcon : normalIcon;
            Drawable bottomIcon = activeHandle == 2 ? pressedIcon : normalIcon;

            int iconLeft = Math.round(boundsRect.right - iconInsetPx - topIcon.getIntrinsicWidth());
            // The icon is centered vertically on the midpoint of its sloped line and right-aligned
            // iconInsetPx from the right edge.
            int iconTop = Math.round(topHandleY + lineThicknessPx / 2 - topIcon.getIntrinsicHeight() / 2);
            topIcon.setBounds(iconLeft, iconTop, iconLeft + topIcon.getIntrinsicWidth(), iconTop + topIcon.getIntrinsicHeight());
            topIcon.draw(canvas);

            iconLeft = Math.round(boundsRect.right - iconInsetPx - bottomIcon.getIntrinsicWidth());
            iconTop = Math.round(bottomHandleY - lineThicknessPx / 2 - bottomIcon.getIntrinsicHeight() / 2);
            bottomIcon.setBounds(iconLeft, iconTop, iconLeft + bottomIcon.getIntrinsicWidth(), iconTop + bottomIcon.getIntrinsicHeight());
            bottomIcon.draw(canvas);
        } else {
            canvas.drawLine(boundsRect.left, topHandleY - lineThicknessPx, boundsRect.right, topHandleY, linePaint);
            canvas.drawLine(boundsRect.left, bottomHandleY, boundsRect.right, bottomHandleY + lineThicknessPx, linePaint);

            Drawable topIcon = activeHandle == 1 ? pressedIcon : normalIcon;
            Drawable bottomIcon = activeHandle == 2 ? pressedIcon : normalIcon;

            int iconLeft = Math.round(boundsRect.right - iconInsetPx - topIcon.getIntrinsicWidth());
            int iconTop = Math.round(topHandleY - lineThicknessPx / 2 - topIcon.getIntrinsicHeight() / 2);
            topIcon.setBounds(iconLeft, iconTop, iconLeft + topIcon.getIntrinsicWidth(), iconTop + topIcon.getIntrinsicHeight());
            topIcon.draw(canvas);

            iconLeft = Math.round(boundsRect.right - iconInsetPx - bottomIcon.getIntrinsicWidth());
            iconTop = Math.round(bottomHandleY + lineThicknessPx / 2 - bottomIcon.getIntrinsicHeight() / 2);
            bottomIcon.setBounds(iconLeft, iconTop, iconLeft + bottomIcon.getIntrinsicWidth(), iconTop + bottomIcon.getIntrinsicHeight());
            bottomIcon.draw(canvas);
        }

        // 绘制提示文字
        if (isShowTips()) {
            // getMaskRegion returns the shared maskRegion, so this call also turns centerRegion
            // into the handle band; the text below is centered in the handle band, not the base
            // band.
            canvas.drawRect(getMaskRegion(true), maskPaint);
            // 在蒙版中心位置绘制提示文字
            float textHeight = tipsLayout.getHeight();

            // 计算居中位置
            float textLeft, textTop;
            // For example, a band 1000 px wide with 400 px of text gives 300 px of padding on each
            // side.
            float horizontalPadding = (centerRegion.width() - tipsTextWidth) / 2;
            float verticalPadding = (centerRegion.height() - textHeight) / 2;

            textLeft = centerRegion.left + horizontalPadding;
            textTop = centerRegion.top + verticalPadding;
            // 保存画布状态并绘制文字
            int saveCount = canvas.save();
            canvas.translate(textLeft, textTop);
            tipsLayout.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    private void drawImageParts(Canvas canvas, Rect bitmapRect, RectF imageBounds, RectF topRegion, RectF middleRegion,
                                RectF bottomRegion, Bitmap bitmap, float progressOffset, float scale) {
        // A zero-height region is skipped; its seam row still places the neighbouring parts.
        boolean topEmpty = topRegion.height() == 0.0F;
        boolean middleEmpty = middleRegion.height() == 0.0F;
        boolean bottomEmpty = bottomRegion.height() == 0.0F;
        int bitmapWidth = bitmapRect.width();

        float adjustedMiddleTop = middleRegion.top;
        float adjustedMiddleBottom = middleRegion.bottom;
        int middleTopSrcY = 0;
        int middleBottomSrcY = 0;

        // 绘制中间部分（按进度拉伸）
        if (!middleEmpty) {
            // Screen y is turned into bitmap rows relative to the image top. For example, with
            // scale 0.5 and imageBounds.top 100, a band from 300 to 700 reads rows 400..1200.
            middleTopSrcY = Math.round((middleRegion.top - imageBounds.top) / scale);
            middleBottomSrcY = Math.round((middleRegion.bottom - imageBounds.top) / scale);

            srcRect.set(0, middleTopSrcY, bitmapWidth, middleBottomSrcY);
            // The rounded rows are mapped back through scale, so the seams line up with the top
            // and bottom parts. The band grows by progressOffset, half upward and half downward:
            // with an offset of 20 the example band draws at 290..710.
            dstRect.set(
                    middleRegion.left,
                    imageBounds.top + middleTopSrcY * scale - progressOffset / 2,
                    middleRegion.right,
                    imageBounds.top + middleBottomSrcY * scale + progressOffset / 2
            );
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);

            // The top part ends and the bottom part starts at these stretched edges, so the three
            // parts meet with no gap.
            adjustedMiddleTop = dstRect.top;
            adjustedMiddleBottom = dstRect.bottom;
        } else {
            middleTopSrcY = Math.round((middleRegion.top - imageBounds.top) / scale);
            middleBottomSrcY = middleTopSrcY;
            // With no middle rows, the seam is the rounded row mapped back to the screen, and the
            // top and bottom parts meet there.
            adjustedMiddleTop = imageBounds.top + middleTopSrcY * scale;
            adjustedMiddleBottom = adjustedMiddleTop;
        }

        // 绘制顶部部分
        if (!topEmpty) {
            srcRect.set(0, 0, bitmapWidth, middleTopSrcY);
            // The top part keeps its height and only moves up by half the offset. In the example
            // it draws from 90 to 290, still 200 px.
            dstRect.set(topRegion.left, imageBounds.top - progressOffset / 2, topRegion.right, adjustedMiddleTop);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }

        // 绘制底部部分
        if (!bottomEmpty) {
            srcRect.set(0, middleBottomSrcY, bitmapWidth, bitmapRect.bottom);
            // The bottom part likewise keeps its height and moves down by half the offset, so the
            // whole image grows by progressOffset around its center.
            dstRect.set(bottomRegion.left, adjustedMiddleBottom, bottomRegion.right, imageBounds.bottom + progressOffset / 2);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }


    /**
     * Draws the untouched source fitted into contentRect. It does not use imageMatrix, so baked
     * stretches and the current offset are ignored.
     */
    private void drawOriginal(Canvas canvas) {
        srcRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        float contentWidth = contentRect.width();
        float contentHeight = contentRect.height();
        float imageWidth = srcRect.width();
        float imageHeight = srcRect.height();

        // 计算居中显示的目标区域
        if (imageWidth / imageHeight > contentWidth / contentHeight) {
            float scaledHeight = contentWidth / imageWidth * imageHeight;
            dstRect.set(0, 0, contentWidth, scaledHeight);
            dstRect.offset(contentRect.left, contentRect.top + (contentHeight - scaledHeight) / 2);
        } else {
            float scaledWidth = contentHeight / imageHeight * imageWidth;
            dstRect.set(0, 0, scaledWidth, contentHeight);
            dstRect.offset(contentRect.left + (contentWidth - scaledWidth) / 2, contentRect.top);
        }

        canvas.drawBitmap(sourceBitmap, srcRect, dstRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!initialized) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            // The top handle is tested first, so when both handles lie within the slop the top one
            // wins. Returning true keeps the move events coming for the drag.
            case MotionEvent.ACTION_DOWN:
                if (isNearHandle(event.getY(), topHandleY)) {
                    activeHandle = 1;
                    setShowTips(true);
                    return true;
                }
                if (isNearHandle(event.getY(), bottomHandleY)) {
                    activeHandle = 2;
                    setShowTips(true);
                    return true;
                }
                activeHandle = 0;
                setShowTips(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are limited to the stretched image extent. Handles keep being drawn while
                // the original is shown, and dragging still works then.
                if (activeHandle == 1) {
                    topHandleY = clampY(event.getY(), stretchedBounds.top, stretchedBounds.bottom);
                    // Moving a handle only moves the base band while no offset is pending;
                    // otherwise only the handle moves.
                    saveHandlePosition();
                    invalidate();
                }
                if (activeHandle == 2) {
                    bottomHandleY = clampY(event.getY(), stretchedBounds.top, stretchedBounds.bottom);
                    saveHandlePosition();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing a dragged handle bakes the pending stretch and returns progress to 50.
                if (activeHandle == 1 || activeHandle == 2) {
                    commitStretch();
                }
                activeHandle = 0;
                setShowTips(false);
                break;
            // Cancel and any other action drop the active handle and hide the tips.
            default:
                activeHandle = 0;
                setShowTips(false);
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isNearHandle(float y, float handleY) {
        // Strict bounds: for a handle at 300 and a slop of 60 px, y from 241 to 359 counts.
        if (handleY - touchSlopPx < y && handleY + touchSlopPx > y) {
            MyApplication.noUseMethod22();
            return true;
        }
        MyApplication.noUseMethod22();
        return false;
    }

    private float clampY(float y, float min, float max) {
        MyApplication.noUseMethod22();
        // If min exceeds max, min is checked first and wins for values below it.
        if (y < min) {
            MyApplication.noUseMethod22();
            return min;
        }
        if (y > max) {
            MyApplication.noUseMethod22();
            return max;
        }
        MyApplication.noUseMethod22();
        return y;
    }

    /**
     * With useHandles true this gives the band between the handles; with false, the base band.
     * min/max keep the rect valid whatever the handle order. It returns the shared maskRegion, so
     * each call overwrites the rect from the previous call.
     */
    private RectF getMaskRegion(boolean useHandles) {
        if (useHandles) {
            MyApplication.noUseMethod22();
            float maxY = Math.max(topHandleY, bottomHandleY);
            MyApplication.noUseMethod22();
            float minY = Math.min(topHandleY, bottomHandleY);
            MyApplication.noUseMethod22();
            maskRegion.set(imageBounds.left, minY, imageBounds.right, maxY);
        } else {
            MyApplication.noUseMethod22();
            float maxY = Math.max(baseTopY, baseBottomY);
            MyApplication.noUseMethod22();
            float minY = Math.min(baseTopY, baseBottomY);
            MyApplication.noUseMethod22();
            maskRegion.set(imageBounds.left, minY, imageBounds.right, maxY);
        }
        return maskRegion;
    }

    /**
     * 蒙版区域上方的区域
     */
    private RectF getTopRegion(RectF imageRegion, RectF centerRegion) {
        MyApplication.noUseMethod22();
        // Spans from the image top to the band top, and reuses the topRegion field on each call.
        topRegion.set(imageRegion.left, imageRegion.top, imageRegion.right, centerRegion.top);
        return topRegion;
    }

    /**
     * 蒙版区域下方的区域
     */
    private RectF getBottomRegion(RectF imageRegion, RectF centerRegion) {
        MyApplication.noUseMethod22();
        // Spans from the band bottom to the image bottom, and reuses the bottomRegion field on
        // each call.
        bottomRegion.set(imageRegion.left, centerRegion.bottom, imageRegion.right, imageRegion.bottom);
        MyApplication.noUseMethod22();
        return bottomRegion;
    }

    public void setImageBitmap(Bitmap source) {
        MyApplication.noUseMethod22();
        // A null bitmap is ignored and the current state is kept.
        if (source == null) {
            return;
        }
        sourceBitmap = source;
        // Both fields hold the same object until a stretch is baked; isChanged and reset rely on
        // that identity.
        workBitmap = sourceBitmap;

        // Geometry is only set up here when layout has already happened; otherwise onLayout does
        // it. Once initialized, a new bitmap does not refit through this path.
        if (laidOut && !initialized && workBitmap != null && !workBitmap.isRecycled()) {
            MyApplication.noUseMethod22();
            setImageRect(SlimView.CustomSeekButton.getViewRect(this));
        }
        bitmapRect.set(0, 0, source.getWidth(), source.getHeight());
        MyApplication.noUseMethod22();
        invalidate();
    }

    /**
     * Returns the progress actually applied. It differs from the argument when a height limit
     * or the band's smallest gap clamps it, so callers can sync their control.
     */
    public int setProgress(int progress) {
        MyApplication.noUseMethod22();
        // 将进度映射为相对基准位置的像素偏移
        progressOffset = (progress - 50) / 50.0f * progressScalePx;
        invalidate();
        MyApplication.noUseMethod22();

        // 处理边界情况
        if (imageBounds.height() + progressOffset >= boundsRect.height()) {
            MyApplication.noUseMethod22();
            progressOffset = boundsRect.height() - imageBounds.height();
            MyApplication.noUseMethod22();
            clampHandles();
            MyApplication.noUseMethod22();
            // stretchedBounds is the stretched image extent. It clamps drags and sizes the baked
            // bitmap.
            stretchedBounds.set(imageBounds.left,imageBounds.top - progressOffset / 2,imageBounds.right,imageBounds.bottom + progressOffset / 2);
            return (int) (50 + progressOffset / progressScalePx * 50 + 0.5f);
        } else if (imageBounds.height() + progressOffset <= minHeightPx) {
            MyApplication.noUseMethod22();
            // The shrunken image is held at minHeightPx, the same way the other branch holds the
            // maximum.
            progressOffset = minHeightPx - imageBounds.height();
            MyApplication.noUseMethod22();
            clampHandles();
            stretchedBounds.set(imageBounds.left,imageBounds.top - progressOffset / 2,imageBounds.right,imageBounds.bottom + progressOffset / 2);
            MyApplication.noUseMethod22();
            return (int) (50 + progressOffset / progressScalePx * 50 + 0.5f);
        } else {
            MyApplication.noUseMethod22();
            // clampHandles may cut progressOffset further, so stretchedBounds and the return value
            // are computed after it.
            clampHandles();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            stretchedBounds.set(imageBounds.left,imageBounds.top - progressOffset / 2,imageBounds.right,imageBounds.bottom + progressOffset / 2);
            MyApplication.noUseMethod22();
            return (int) (50 + progressOffset / progressScalePx * 50 + 0.5f);
        }
    }

    private void clampHandles() {
        // A band that rounds to no bitmap rows cannot be stretched, so the offset is dropped and
        // the handles go back to the base band.
        if (isBaseBandEmpty()) {
            progressOffset = 0;
            MyApplication.noUseMethod22();
            topHandleY = baseTopY;
            MyApplication.noUseMethod22();
            bottomHandleY = baseBottomY;
            MyApplication.noUseMethod22();
        } else if (topHandleY > bottomHandleY) {
            if (progressOffset < 0) {
                MyApplication.noUseMethod22();
                // Limits a squeeze to the base gap minus minGapPx. For example, with a gap of 400
                // and minGapPx 6 the bound is -394, so an offset of -500 becomes -394; positive
                // offsets pass unchanged.
                progressOffset = Math.max(Math.min(-(baseTopY - baseBottomY - minGapPx), 0), progressOffset);
            }
            MyApplication.noUseMethod22();
            // Handles start from the base band and move apart by half the offset each, in
            // whichever direction widens the band for a positive offset.
            topHandleY = baseTopY + progressOffset / 2;
            bottomHandleY = baseBottomY - progressOffset / 2;
            MyApplication.noUseMethod22();
        } else if (topHandleY < bottomHandleY) {
            if (progressOffset < 0) {
                MyApplication.noUseMethod22();
                progressOffset = Math.max(Math.min(-(baseBottomY - baseTopY - minGapPx), 0), progressOffset);
            }
            MyApplication.noUseMethod22();
            topHandleY = baseTopY - progressOffset / 2;
            MyApplication.noUseMethod22();
            bottomHandleY = baseBottomY + progressOffset / 2;
        } else {
            // Handles at the same y leave no band, so the offset is dropped.
            progressOffset = 0;
            MyApplication.noUseMethod22();
            topHandleY = baseTopY;
            MyApplication.noUseMethod22();
            bottomHandleY = baseBottomY;
        }
    }

    private boolean isBaseBandEmpty() {
        RectF middleRegion = getMaskRegion(false);
        MyApplication.noUseMethod22();
        // Uses the same rounding as drawImageParts. The band counts as empty when both edges land
        // on one row: at scale 2, a band from 100.0 to 100.8 above the image top gives rows 50 and
        // 50.
        float topPos = Math.round((middleRegion.top - imageBounds.top) / scale);
        MyApplication.noUseMethod22();
        float bottomPos = Math.round((middleRegion.bottom - imageBounds.top) / scale);
        if (topPos == bottomPos) {
            MyApplication.noUseMethod22();
            return true;
        }
        MyApplication.noUseMethod22();
        return false;
    }

    /**
     * Fits the work bitmap, baked stretches included, centered in canvasImageRect with its aspect
     * ratio kept, then shifts it by the deltas. Sets imageBounds to the mapped image, clears any
     * stretch from stretchedBounds, and keeps scale as screen px per bitmap px.
     */
    private void updateMatrix(RectF canvasImageRect, float xDelta, float yDelta) {
        imageMatrix.reset();
        float imageWidth = workBitmap.getWidth();
        MyApplication.noUseMethod22();
        float imageHeight = workBitmap.getHeight();
        MyApplication.noUseMethod22();
        RectF srcRect = new RectF(0, 0, imageWidth, imageHeight);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        // CENTER keeps the aspect ratio. For example, 1000x2000 into 900x1600 scales by min(0.9,
        // 0.8) = 0.8 to 800x1600, centered horizontally at x 50..850.
        imageMatrix.setRectToRect(srcRect, canvasImageRect, Matrix.ScaleToFit.CENTER);
        MyApplication.noUseMethod22();
        imageMatrix.postTranslate(xDelta, yDelta);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        imageMatrix.mapRect(imageBounds, new RectF(0, 0, imageWidth, imageHeight));
        MyApplication.noUseMethod22();
        // A fresh fit means no pending stretch, so stretchedBounds starts equal to imageBounds.
        stretchedBounds.set(imageBounds);
        float[] matrixValues = new float[9];
        MyApplication.noUseMethod22();
        imageMatrix.getValues(matrixValues);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        // Index 0 of the matrix values is the x scale; ScaleToFit.CENTER scales both axes equally,
        // so it also serves for rows.
        scale = matrixValues[0];
    }

    private void saveHandlePosition() {
        MyApplication.noUseMethod22();
        // Only with no offset pending do handle drags redefine the band that gets stretched.
        if (progressOffset == 0) {
            MyApplication.noUseMethod22();
            baseTopY = topHandleY;
            MyApplication.noUseMethod22();
            baseBottomY = bottomHandleY;
            MyApplication.noUseMethod22();
        }
    }

    private void commitStretch() {
        MyApplication.noUseMethod22();
        applyStretch(false);
        MyApplication.noUseMethod22();
    }

    /**
     * When a stretch is pending, renders the work bitmap into a new one of height
     * stretchedBounds.height()/scale. For example, 900 screen px at scale 0.5 gives 1800 rows.
     * Unless keepProgress is set, progress then returns to 50 and the listener is told 50.
     */
    private void applyStretch(boolean keepProgress) {
        // Equal bounds mean there is nothing to bake, and the bitmap is left as it is.
        if (!stretchedBounds.equals(imageBounds)) {
            MyApplication.noUseMethod22();
            int finalHeight = Math.round(stretchedBounds.height() / scale);
            Bitmap stretchedBitmap = Bitmap.createBitmap(workBitmap.getWidth(), finalHeight, Bitmap.Config.ARGB_8888);
            MyApplication.noUseMethod22();
            Canvas stretchedCanvas = new Canvas(stretchedBitmap);
            MyApplication.noUseMethod22();

            RectF middleRegion = getMaskRegion(false);
            RectF topRegion = getTopRegion(imageBounds, middleRegion);
            RectF bottomRegion = getBottomRegion(imageBounds, middleRegion);

            boolean topEmpty = topRegion.height() == 0.0F;
            MyApplication.noUseMethod22();
            boolean middleEmpty = middleRegion.height() == 0.0F;
            MyApplication.noUseMethod22();
            boolean bottomEmpty = bottomRegion.height() == 0.0F;
            MyApplication.noUseMethod22();
            int bitmapWidth = bitmapRect.width();

            float adjustedMiddleTop = middleRegion.top;
            float adjustedMiddleBottom = middleRegion.bottom;
            int middleTopSrcY = 0;
            int middleBottomSrcY = 0;
            // Half the screen offset expressed in bitmap rows. For example, an offset of 40 at
            // scale 0.5 is 40 rows, so middle rows 400..1200 are drawn into 400..1280.
            float centerOffset = progressOffset / 2 / scale;
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();

            if (!middleEmpty) {
                MyApplication.noUseMethod22();
                middleTopSrcY = Math.round((middleRegion.top - imageBounds.top) / scale);
                MyApplication.noUseMethod22();
                middleBottomSrcY = Math.round((middleRegion.bottom - imageBounds.top) / scale);
                srcRect.set(0, middleTopSrcY, bitmapWidth, middleBottomSrcY);
                MyApplication.noUseMethod22();
                dstRect.set(0, middleTopSrcY, bitmapWidth, middleBottomSrcY + centerOffset * 2);
                MyApplication.noUseMethod22();
                stretchedCanvas.drawBitmap(workBitmap, srcRect, dstRect, null);
                MyApplication.noUseMethod22();

                adjustedMiddleTop = dstRect.top;
                adjustedMiddleBottom = dstRect.bottom;
            } else {
                MyApplication.noUseMethod22();
                middleTopSrcY = Math.round((middleRegion.top - imageBounds.top) / scale);
                MyApplication.noUseMethod22();
                // Here the seam is already in bitmap rows, because the new bitmap is drawn at
                // scale 1.
                adjustedMiddleTop = middleTopSrcY;
                MyApplication.noUseMethod22();
                adjustedMiddleBottom = adjustedMiddleTop;
                middleBottomSrcY = middleTopSrcY;
            }

            if (!topEmpty) {
                MyApplication.noUseMethod22();
                srcRect.set(0, 0, bitmapWidth, middleTopSrcY);
                MyApplication.noUseMethod22();
                // Rows above the band are copied unscaled, since the destination top equals
                // middleTopSrcY.
                dstRect.set(0, 0, bitmapWidth, adjustedMiddleTop);
                stretchedCanvas.drawBitmap(workBitmap, srcRect, dstRect, null);
            }
            MyApplication.noUseMethod22();

            if (!bottomEmpty) {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                srcRect.set(0, middleBottomSrcY, bitmapWidth, bitmapRect.bottom);
                // Rows below the band fill the rest of the new bitmap, down to finalHeight.
                dstRect.set(0, adjustedMiddleBottom, bitmapWidth, finalHeight);
                MyApplication.noUseMethod22();
                stretchedCanvas.drawBitmap(workBitmap, srcRect, dstRect, null);
            }

            workBitmap = stretchedBitmap;
            bitmapRect.set(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
            MyApplication.noUseMethod22();

            // Shifts the taller bitmap up by half its growth, so it maps onto the extent the
            // stretched preview showed. For example, 40 px of growth means a shift of -20.
            imageMatrix.postTranslate(0, -(stretchedBounds.height() - imageBounds.height()) / 2);
            MyApplication.noUseMethod22();
            imageMatrix.mapRect(imageBounds, new RectF(0, 0, workBitmap.getWidth(), workBitmap.getHeight()));
            stretchedBounds.set(imageBounds);
            MyApplication.noUseMethod22();

            // The handles already sit at the stretched band edges. Making them the new base keeps
            // the band where the user sees it after progress returns to 50.
            baseTopY = topHandleY;
            MyApplication.noUseMethod22();
            baseBottomY = bottomHandleY;
        }

        // With keepProgress true, the bitmap is baked but progressOffset and the listener are left
        // as they are.
        if (!keepProgress) {
            MyApplication.noUseMethod22();
            // setProgress re-derives the limits against the new, taller imageBounds, with the
            // offset back to 0.
            setProgress(50);
            MyApplication.noUseMethod22();
            if (progressListener != null) {
                MyApplication.noUseMethod22();
                progressListener.onProgressChanged(50);
            }
        }
    }

    /**
     * Bakes any pending stretch first. The returned object is the source bitmap itself if nothing
     * was ever baked.
     */
    public Bitmap getCurBitmap(boolean keepProgress) {
        MyApplication.noUseMethod22();
        applyStretch(keepProgress);
        return workBitmap;
    }

    /**
     * Restores the source bitmap, refits it into the existing contentRect, and resets the band,
     * progress and listener. Before setImageBitmap has given a source it does nothing.
     */
    public void reset() {
        if (sourceBitmap == null) {
            return;
        }
        MyApplication.noUseMethod22();
        workBitmap = sourceBitmap;
        MyApplication.noUseMethod22();
        bitmapRect.set(0, 0, workBitmap.getWidth(), workBitmap.getHeight());

        RectF fitRect = new RectF(contentRect);
        MyApplication.noUseMethod22();
        fitRect.offset(-contentRect.left, -contentRect.top);
        updateMatrix(fitRect, contentRect.left, contentRect.top);

        float imageHeight = imageBounds.height();
        MyApplication.noUseMethod22();
        baseTopY = imageBounds.top + imageHeight / 4;
        MyApplication.noUseMethod22();
        baseBottomY = imageBounds.bottom - imageHeight / 4;
        topHandleY = baseTopY;
        bottomHandleY = baseBottomY;

        setProgress(50);
        if (progressListener != null) {
            MyApplication.noUseMethod22();
            progressListener.onProgressChanged(50);
            MyApplication.noUseMethod22();
        }
        MyApplication.noUseMethod22();
        setShowTips(true);
        MyApplication.noUseMethod22();
    }

    /**
     * setProgress never calls it; it is only called with 50, after a bake without keepProgress or
     * after reset.
     */
    public interface ProgressListener {
        void onProgressChanged(int progress);
    }

    @Override
    public Matrix getMatrix() {
        return imageMatrix;
    }

    public boolean isChanged() {
        // True while an offset is previewed or once a baked bitmap has replaced the source object.
        return progressOffset != 0 || workBitmap != sourceBitmap;
    }

    public void setProgressListener(ProgressListener listener) {
        MyApplication.noUseMethod22();
        this.progressListener = listener;
    }

    public void showEffect() {
        MyApplication.noUseMethod22();
        showingOriginal = false;
        MyApplication.noUseMethod22();
        invalidate();
    }

    public void showOriginalBitmap() {
        // onDraw then draws only the fitted source, without parts, handles or tips.
        showingOriginal = true;
        invalidate();
    }

    public boolean isShowTips() {
        return showTips;
    }

    /**
     * Redraws right away, since onDraw decides from this flag whether to draw the overlay and
     * text.
     */
    public void setShowTips(boolean show) {
        this.showTips = show;
        invalidate();
    }
}
