package com.cytalix.editor.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cytalix.editor.pro.android.function.taller.TallerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The taller editor, from the app's start: home, Taller tile, gallery, photo. Photos are
 * four equal stripes (red, green, blue, yellow); the band between the lines starts as the middle
 * half, i.e. green and blue. At density 2 the bar's full range (25dp) is 50px, so 80 stretches by
 * 30px: 15px up and 15px down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class TallerEditorTest {
    private static final int[] STRIPES = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private static final int X = 20; // column sampled: clear of the dashed lines' dashes and the icons

    private GalleryActivity gallery;

    @Test
    public void stretchToEightyAndSave() throws Exception {
        TallerActivity editor = open(stripes(720, 720));
        View view = editor.findViewById(R.id.taller_view);
        float top = (view.getHeight() - 720) / 2f; // scale 1, centred
        Bitmap shot = AppDriver.snapshot(view);
        assertStripes(shot, 2, top, 180, 180, 180, 180);
        assertTransparent(shot, Math.round(top) - 3);
        assertEditable(editor, false);

        setAmount(editor, 80);
        assertAmount(editor, 80);
        assertEditable(editor, true);
        assertStripes(AppDriver.snapshot(view), 2, top - 15, 180, 195, 195, 180);

        editor.findViewById(R.id.edit_save).performClick();
        AppDriver.idleUntil(editor::isFinishing);
        PhotoSaveCompleteActivity done = AppDriver.follow(editor, PhotoSaveCompleteActivity.class);
        assertEquals(View.GONE, done.findViewById(R.id.btn2).getVisibility()); // type 3: no taller button
        assertEquals(View.VISIBLE, done.findViewById(R.id.btn1).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.btn3).getVisibility());

        // The saved JPEG: 30 rows taller, the band's rows stretched, red and yellow kept.
        Uri uri = done.getIntent().getParcelableExtra(PhotoSaveCompleteActivity.INTENT_URI);
        File file = new File(uri.getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), file.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(720, saved.getWidth());
        assertEquals(750, saved.getHeight());
        assertStripes(saved, 8, 0, 180, 195, 195, 180);

        // The save events make the gallery list the new picture: two folders, a photo each.
        RecyclerView list = gallery.findViewById(R.id.rv_album);
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void squeezeStopsAtSixtyDp() throws Exception {
        TallerActivity editor = open(stripes(720, 160));
        View view = editor.findViewById(R.id.taller_view);
        float top = (view.getHeight() - 160) / 2f;

        // Below 50 the band is squeezed: 30 takes 20px off it.
        setAmount(editor, 30);
        assertAmount(editor, 30);
        assertEditable(editor, true);
        assertStripes(AppDriver.snapshot(view), 2, top + 10, 40, 30, 30, 40);

        // 0 would leave 110px, under the 120px (60dp) minimum: the picture stops at 120px and
        // the bar is put back to 10, the amount that gives it.
        setAmount(editor, 0);
        assertAmount(editor, 10);
        assertStripes(AppDriver.snapshot(view), 2, top + 20, 40, 20, 20, 40);
    }

    @Test
    public void squeezeKeepsTwoDpOfTheBand() throws Exception {
        TallerActivity editor = open(stripes(720, 720));
        View view = editor.findViewById(R.id.taller_view);
        float top = (view.getHeight() - 720) / 2f;

        // With nothing pending, dragging the bottom line moves the band's end: 20px of green.
        touch(view, MotionEvent.ACTION_DOWN, X, top + 540);
        touch(view, MotionEvent.ACTION_MOVE, X, top + 370);
        touch(view, MotionEvent.ACTION_MOVE, X, top + 200);
        touch(view, MotionEvent.ACTION_UP, X, top + 200);
        assertAmount(editor, 50);

        // 0 would squeeze it by 50px; it keeps 4px (2dp), so 16px go, and the bar shows 34.
        setAmount(editor, 0);
        assertAmount(editor, 34);
        assertStripes(AppDriver.snapshot(view), 2, top + 8, 180, 164, 180, 180);
    }

    @Test
    public void bakedStretchesAddUpUntilThePictureFillsTheView() throws Exception {
        TallerActivity editor = open(stripes(480, 720)); // fitted to the content height
        View view = editor.findViewById(R.id.taller_view);
        int first = pictureHeight(AppDriver.snapshot(view));

        // Each release of a line bakes the pending stretch; the bar goes back to 50.
        for (int i = 1; i <= 2; i++) {
            setAmount(editor, 100);
            releaseTopLine(view);
            assertAmount(editor, 50);
            assertEquals(first + 50 * i, pictureHeight(AppDriver.snapshot(view)), 2);
        }

        // Another full stretch would pass the view's height: it stops there, and the bar shows
        // the amount actually applied.
        int room = view.getHeight() - pictureHeight(AppDriver.snapshot(view));
        assertTrue(room < 50);
        setAmount(editor, 100);
        assertAmount(editor, 50 + room, 1);
        Bitmap shot = AppDriver.snapshot(view);
        assertStripe(shot, 1, STRIPES[0]);
        assertStripe(shot, view.getHeight() - 2, STRIPES[3]);
    }

    @Test
    public void draggingALineBakesAndMovesTheBand() throws Exception {
        TallerActivity editor = open(stripes(720, 720));
        View view = editor.findViewById(R.id.taller_view);
        float top = (view.getHeight() - 720) / 2f;
        setAmount(editor, 80);

        // Drag the top line (at the top of green) down into blue, and let go.
        float from = top + 165;
        float to = top + 400;
        touch(view, MotionEvent.ACTION_DOWN, X, from);
        touch(view, MotionEvent.ACTION_MOVE, X, (from + to) / 2);
        touch(view, MotionEvent.ACTION_MOVE, X, to);
        touch(view, MotionEvent.ACTION_UP, X, to);

        // The stretch is baked: the bar is back at 50 and the picture stays 750px tall.
        assertAmount(editor, 50);
        assertEditable(editor, true);
        assertStripes(AppDriver.snapshot(view), 2, top - 15, 180, 195, 195, 180);

        // The band now runs from the moved line to the bottom one: only its rows (blue) grow.
        setAmount(editor, 80);
        assertStripes(AppDriver.snapshot(view), 2, top - 30, 180, 195, 225, 180);
    }

    @Test
    public void compareResetAndExit() throws Exception {
        TallerActivity editor = open(stripes(720, 720));
        View view = editor.findViewById(R.id.taller_view);
        float top = (view.getHeight() - 720) / 2f;
        setAmount(editor, 80);
        releaseTopLine(view);

        // Held, compare shows the original; let go, the edit is back.
        View compare = editor.findViewById(R.id.edit_compare);
        touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
        assertStripes(AppDriver.snapshot(view), 2, top, 180, 180, 180, 180);
        touch(compare, MotionEvent.ACTION_UP, 5, 5);
        assertStripes(AppDriver.snapshot(view), 2, top - 15, 180, 195, 195, 180);

        // Reset brings the original back, the bar to 50 and the buttons off.
        editor.findViewById(R.id.edit_reset).performClick();
        Bitmap shot = AppDriver.snapshot(view);
        assertStripes(shot, 2, top, 180, 180, 180, 180);
        assertTransparent(shot, Math.round(top) - 3);
        assertAmount(editor, 50);
        assertEditable(editor, false);

        AppDriver.exitThroughPrompt(editor);
    }

    @Test
    public void bannerTakesItsSpaceAndThePictureIsRefitted() throws Exception {
        // The photo comes after the editor's first layout (a slow decode); the banner follows it.
        List<Runnable> decode = new ArrayList<>();
        TallerActivity editor = open(stripes(720, 720), decode);
        View view = editor.findViewById(R.id.taller_view);
        int height = view.getHeight();
        ShadowPausedAsyncTask.overrideExecutor(null);
        decode.forEach(Runnable::run);
        AppDriver.idleUntil(() -> editor.findViewById(R.id.loading_layout).getVisibility() == View.GONE);

        ViewGroup ad = editor.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
        assertEquals(height - ad.getHeight(), view.getHeight());
        assertTrue(ad.getHeight() > 10);

        // Centred in the space left beside the banner, not in the space it had before.
        assertStripes(AppDriver.snapshot(view), 2, (view.getHeight() - 720) / 2f, 180, 180, 180, 180);
    }

    @Test
    public void savedPictureOpensFromTheSaveCompleteScreen() throws Exception {
        TallerActivity editor = open(stripes(720, 720));
        setAmount(editor, 80);
        editor.findViewById(R.id.edit_save).performClick();
        AppDriver.idleUntil(editor::isFinishing);
        PhotoSaveCompleteActivity done = AppDriver.follow(editor, PhotoSaveCompleteActivity.class);

        // Through the sexy editor (its save screen offers Taller) and back to Taller, no bean.
        done.findViewById(R.id.btn3).performClick();
        SexyActivity sexy = AppDriver.follow(done, SexyActivity.class);
        AppDriver.idleUntil(() -> sexy.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        setAmount(sexy, 60);
        AppDriver.idleUntil(() -> sexy.findViewById(R.id.edit_save).isEnabled());
        sexy.findViewById(R.id.edit_save).performClick();
        AppDriver.idleUntil(sexy::isFinishing);
        PhotoSaveCompleteActivity done2 = AppDriver.follow(sexy, PhotoSaveCompleteActivity.class);
        done2.findViewById(R.id.btn2).performClick();
        TallerActivity again = AppDriver.follow(done2, TallerActivity.class);
        AppDriver.idleUntil(() -> again.findViewById(R.id.loading_layout).getVisibility() == View.GONE);

        // It edits the saved, 750px tall picture.
        View view = again.findViewById(R.id.taller_view);
        assertStripes(AppDriver.snapshot(view), 2, (view.getHeight() - 750) / 2f, 180, 195, 195, 180);
    }

    @Test
    public void aFailedSaveSaysSoAndKeepsTheEdit() throws Exception {
        TallerActivity editor = open(stripes(720, 720));
        setAmount(editor, 80);
        AppDriver.assertSaveFails(editor);
        // The stretch was baked by the save: it shows once, with the bar back at 50.
        assertEquals(750, pictureHeight(AppDriver.snapshot(editor.findViewById(R.id.taller_view))), 2);
        assertAmount(editor, 50);
    }

    @Test
    public void exitBeforeThePhotoLoadsCloses() throws Exception {
        TallerActivity editor = open(stripes(720, 720), new ArrayList<>());
        AppDriver.exitThroughPrompt(editor);
    }

    @Test
    public void aRefitKeepsTheBakedStretch() throws Exception {
        TallerActivity editor = open(stripes(720, 720));
        TallerView view = editor.findViewById(R.id.taller_view);
        setAmount(editor, 80);
        releaseTopLine(view);
        assertEquals(750, pictureHeight(AppDriver.snapshot(view)), 2);

        // The view grows by the banner's height and is refitted, as when the banner comes.
        View ad = editor.findViewById(R.id.ad_layout);
        int height = view.getHeight() + ad.getHeight();
        ad.setVisibility(View.GONE);
        AppDriver.idleUntil(() -> view.getHeight() == height);
        view.reInit();
        assertStripes(AppDriver.snapshot(view), 2, (height - 750) / 2f, 180, 195, 195, 180);
    }

    // --- driving the app ---

    private TallerActivity open(Bitmap photo) throws Exception {
        return open(photo, null);
    }

    /**
     * From the app's start: Taller tile, the photo in the gallery, the editor with it loaded;
     * or, given a list, the editor laid out with its background work held there.
     */
    private TallerActivity open(Bitmap photo, List<Runnable> held) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver.writePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM"), "stripes.png", photo, 1000000L);
        MainActivity home = AppDriver.launch();
        home.findViewById(R.id.home_taller_layout).performClick();
        gallery = AppDriver.follow(home, GalleryActivity.class);
        RecyclerView list = gallery.findViewById(R.id.rv_album);
        AppDriver.idleUntil(() -> list.getChildCount() > 1); // header, photo
        if (held != null) {
            ShadowPausedAsyncTask.overrideExecutor(held::add);
        }
        list.getChildAt(1).performClick();
        TallerActivity editor = AppDriver.follow(gallery, TallerActivity.class);
        AppDriver.idleUntil(() -> held != null || editor.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return editor;
    }

    /** A tap on the amount bar at the value: the SeekBar's own touch handling, so fromUser is true. */
    private static void setAmount(Activity editor, int progress) {
        SeekBar bar = editor.findViewById(R.id.seekbar);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / 100f;
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    /** Presses and lets go of the top line, which sits at the top of the green stripe. */
    private static void releaseTopLine(View view) {
        Bitmap shot = AppDriver.snapshot(view);
        int y = 0;
        while (!isColor(shot.getPixel(X, y), STRIPES[1])) {
            y++;
        }
        touch(view, MotionEvent.ACTION_DOWN, X, y);
        touch(view, MotionEvent.ACTION_UP, X, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    // --- what the user sees ---

    private static void assertAmount(TallerActivity editor, int expected) {
        assertAmount(editor, expected, 0);
    }

    private static void assertAmount(TallerActivity editor, int expected, int tolerance) {
        int progress = ((SeekBar) editor.findViewById(R.id.seekbar)).getProgress();
        assertEquals(expected, progress, tolerance);
        assertEquals(String.valueOf(progress), ((TextView) editor.findViewById(R.id.progress)).getText().toString());
    }

    /** Compare, save and reset: on only while the picture is changed. */
    private static void assertEditable(TallerActivity editor, boolean on) {
        assertEquals(on, editor.findViewById(R.id.edit_compare).isEnabled());
        assertEquals(on, editor.findViewById(R.id.edit_save).isEnabled());
        assertEquals(on, editor.findViewById(R.id.edit_reset).isEnabled());
        assertEquals(on ? View.VISIBLE : View.INVISIBLE, editor.findViewById(R.id.edit_reset).getVisibility());
    }

    /** Stripes of the given heights from top down, sampled margin rows inside each stripe's ends. */
    private static void assertStripes(Bitmap image, int margin, float top, float... heights) {
        float y = top;
        for (int i = 0; i < heights.length; i++) {
            assertStripe(image, Math.round(y) + margin, STRIPES[i]);
            y += heights[i];
            assertStripe(image, Math.round(y) - 1 - margin, STRIPES[i]);
        }
    }

    private static void assertStripe(Bitmap image, int y, int color) {
        int pixel = image.getPixel(X, y);
        assertTrue(String.format("row %d is %08x, not %08x", y, pixel, color), isColor(pixel, color));
    }

    private static void assertTransparent(Bitmap image, int y) {
        assertEquals("row " + y, 0, Color.alpha(image.getPixel(X, y)));
    }

    /** Near the colour; the band's 20% mask and JPEG error stay within this. */
    private static boolean isColor(int pixel, int color) {
        return Color.alpha(pixel) > 200 && Math.abs(Color.red(pixel) - Color.red(color)) < 64
                && Math.abs(Color.green(pixel) - Color.green(color)) < 64
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 64;
    }

    /** Rows the picture covers down the sampled column. */
    private static int pictureHeight(Bitmap shot) {
        int rows = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            rows += Color.alpha(shot.getPixel(X, y)) > 127 ? 1 : 0;
        }
        return rows;
    }

    /** A photo of four equal stripes, red, green, blue and yellow from the top. */
    private static Bitmap stripes(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(STRIPES[i]);
            canvas.drawRect(0, height * i / 4f, width, height * (i + 1) / 4f, paint);
        }
        return photo;
    }
}
