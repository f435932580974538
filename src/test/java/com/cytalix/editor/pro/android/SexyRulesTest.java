package com.cytalix.editor.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.cytalix.editor.pro.android.function.slim.SlimView;
import com.cytalix.editor.pro.android.photo.bean.AllBean;
import com.cytalix.editor.pro.android.utils.AllUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under the sexy editor: the round frame (in view pixels) and the bulge.
 */
@RunWith(RobolectricTestRunner.class)
public class SexyRulesTest {

    @Test
    public void frameMovesScalesRotatesAndHitsItsHandle() {
        AllBean.CropFrame frame = new AllBean.CropFrame(new RectF(0, 0, 600, 900));
        assertEquals(new RectF(200, 350, 400, 550), frame.getFrameRect()); // centred, radius 100
        frame.move(50, -20);
        assertEquals(new RectF(250, 330, 450, 530), frame.getFrameRect());
        assertTrue(frame.getControlRect().contains(450, 530)); // the handle sits on the corner

        // The handle dragged to twice its distance and a quarter turn on: radius 200, 90 degrees.
        frame.scaleAndRotate(450, 530, 150, 630);
        frame.endScaleRotate();
        assertEquals(new RectF(150, 230, 550, 630), frame.getFrameRect());
        assertEquals(90, frame.getRotation(), 1e-3);
        // The handle is drawn turned with the frame: a touch there maps onto the control rect,
        // a touch on the unturned corner does not.
        assertTrue(hits(frame, 150, 630));
        assertFalse(hits(frame, 550, 630));

        // Dragged onto the centre, the frame shrinks to the handle's size, not to nothing.
        frame.scaleAndRotate(150, 630, 350, 430);
        assertEquals(frame.getControlRect().width(), frame.getFrameRect().width(), 1e-3);
    }

    @Test
    public void frameFollowsThePictureAndIsDrawn() {
        AllBean.CropFrame frame = new AllBean.CropFrame(new RectF(0, 0, 300, 300));
        Matrix fit = new Matrix();
        fit.setScale(0.5f, 0.5f);
        frame.setImageMatrix(fit);
        // The picture zoomed to twice around (0, 0), then panned 10 right: the frame goes with it.
        Matrix zoomed = new Matrix(fit);
        zoomed.postScale(2, 2);
        zoomed.postTranslate(10, 0);
        frame.onMatrixChanged(null, null, zoomed, new Matrix(), null);
        assertEquals(new RectF(210, 200, 410, 400), frame.getFrameRect());

        // Drawn: the circle's left edge is painted, the centre is not; nothing outside the clip.
        Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap), null, new RectF(0, 0, 500, 320));
        assertEquals(Color.WHITE, bitmap.getPixel(210, 300));
        assertEquals(0, bitmap.getPixel(310, 300));
        assertEquals(0, bitmap.getPixel(310, 400));
    }

    @Test
    public void bulgeEnlargesInsideTheRadiusOnly() {
        // A gradient: red grows with x, so a pixel that shows content nearer the centre is darker.
        Bitmap src = Bitmap.createBitmap(101, 101, Bitmap.Config.ARGB_8888);
        for (int y = 0; y <= 100; y++) {
            for (int x = 0; x <= 100; x++) {
                src.setPixel(x, y, Color.rgb(2 * x, 2 * y, 0));
            }
        }
        SlimView.WarpParams params = new SlimView.WarpParams();
        params.targetX = 50;
        params.targetY = 50;
        params.radius = 40;
        params.radiusSquared = 1600;
        assertTrue(src.sameAs(AllUtils.ImageUtils.warpBitmap(null, src, params, 0)));
        Bitmap half = AllUtils.ImageUtils.warpBitmap(null, src, params, 0.5);
        Bitmap full = AllUtils.ImageUtils.warpBitmap(null, src, params, 1);
        int at = src.getPixel(70, 50), halfAt = half.getPixel(70, 50), fullAt = full.getPixel(70, 50);
        assertTrue(Color.red(fullAt) < Color.red(halfAt) && Color.red(halfAt) < Color.red(at));
        assertEquals(src.getPixel(50, 50), full.getPixel(50, 50));
        assertEquals(src.getPixel(91, 50), full.getPixel(91, 50)); // outside the radius
        assertEquals(src.getPixel(79, 79), full.getPixel(79, 79));

        // A frame hanging over the picture's corner warps what is on the picture.
        params.targetX = 0;
        params.targetY = 0;
        Bitmap corner = AllUtils.ImageUtils.warpBitmap(null, src, params, 1);
        assertTrue(Color.red(corner.getPixel(20, 0)) < Color.red(src.getPixel(20, 0)));
    }

    private static boolean hits(AllBean.CropFrame frame, float x, float y) {
        float[] point = {x, y};
        frame.getInvertMatrix().mapPoints(point);
        return frame.getControlRect().contains(point[0], point[1]);
    }
}
