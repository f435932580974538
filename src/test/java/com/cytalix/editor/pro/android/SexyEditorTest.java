/*
 * Runs SexyActivity through Robolectric on a 411x891 dp xxhdpi screen, starting from the home
 * screen as a user does: home tile, first gallery photo, then the editor once the photo is loaded
 * and the first-open guide is closed. Tests drag on SexyView with synthetic touch events, move the
 * amount bar through its listener, and press compare, reset, help and save. Effects are judged by
 * comparing red channels of the shown or saved bitmap against the 400x300 checkerboard source,
 * over rings around the frame centre mapped into photo pixels. Before each test, setUp clears
 * sticky EventBus events and grants storage write permission.
 */
package com.cytalix.editor.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cytalix.editor.pro.android.function.sexy.SexyView;
import com.cytalix.editor.pro.android.utils.AllUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The sexy editor, run from the app's start as a user does: home tile, gallery, editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SexyEditorTest {

    /**
     * The gallery lists photos written here; writePhoto's last argument is passed the same way in
     * every test that calls it.
     */
    private final File dcim = new File(Environment.getExternalStorageDirectory(), "dcim");
    /**
     * All pixel checks use this bitmap's coordinates, so view positions are divided by the
     * view-to-photo scale (view width / 400) before comparing.
     */
    private final Bitmap photo = checker(400, 300);

    @Before
    public void setUp() {
        // EventBus.getDefault is a process-wide singleton, so a SaveCompleteEvent left by an
        // earlier test's save would otherwise satisfy the sticky-event check in
        // moveEnlargeApplyAndSave.
        EventBus.getDefault().removeAllStickyEvents();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void moveEnlargeApplyAndSave() throws Exception {
        SexyActivity sexy = openEditor();
        SexyView view = sexy.findViewById(R.id.sexy_view);
        assertFalse(sexy.findViewById(R.id.edit_save).isEnabled());
        // The frame starts centred with a radius of a sixth of the shorter side; its handle is at
        // the corner of the square around it. Move it up-left, then drag the handle out by half.
        float r = Math.min(view.getWidth(), view.getHeight()) / 6f;
        // Where the frame centre ends up: the view centre moved 200 left and 100 up by the first
        // drag.
        float cx = view.getWidth() / 2f - 200, cy = view.getHeight() / 2f - 100;
        // Starts on the frame centre (cx + 200, cy + 100 is the view centre) and drags by (-200,
        // -100).
        drag(view, cx + 200, cy + 100, -200, -100);
        // The handle sits at (cx + r, cy + r), r√2 from the centre; dragging it r/2 outward on
        // both axes puts it 1.5·r√2 away, so the radius becomes 1.5r.
        drag(view, cx + r, cy + r, r / 2, r / 2);
        // Applies the bulge at 80 only after the frame is placed, so the saved photo reflects the
        // moved, enlarged frame.
        release(sexy, 80);
        AppDriver.idleUntil(() -> sexy.findViewById(R.id.edit_save).isEnabled());

        sexy.findViewById(R.id.edit_save).performClick();
        // Save runs in the background; the check passes once it has asked to start the next
        // screen.
        AppDriver.idleUntil(() -> shadowOf(sexy).peekNextStartedActivity() != null);
        PhotoSaveCompleteActivity done = AppDriver.follow(sexy, PhotoSaveCompleteActivity.class);
        assertTrue(sexy.isFinishing());
        assertNotNull(EventBus.getDefault().getStickyEvent(AllUtils.SaveEvent.SaveCompleteEvent.class));
        assertEquals(View.GONE, done.findViewById(R.id.btn3).getVisibility()); // type 2: no sexy button
        assertEquals(View.VISIBLE, done.findViewById(R.id.btn1).getVisibility());

        // The saved JPEG: the content inside the enlarged frame's circle changed, outside it did not.
        File[] saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file under Pictures shows that the save wrote one photo.
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        // s maps photo pixels to view pixels across the width; dividing by it turns the view
        // centre (cx, cy) and the radius 1.5r into photo coordinates.
        float s = view.getWidth() / (float) photo.getWidth();
        float bx = cx / s, by = cy / s, br = 1.5f * r / s;
        // Black and white differ by 255 in red, so a checker that is shifted or enlarged gives
        // means far above 60, while an untouched area gives about 0.
        assertTrue(meanDiff(result, photo, bx, by, 0, br * 0.6f) > 60);
        // Since r / br ≈ 0.667, the ring 0.7–0.85 br lies outside the frame's starting radius; a
        // change there shows the larger frame was used.
        assertTrue(meanDiff(result, photo, bx, by, br * 0.7f, br * 0.85f) > 60); // beyond the first size
        // Outside the circle only JPEG compression noise remains, so the mean must stay under 8.
        assertTrue(meanDiff(result, photo, bx, by, br * 1.1f, br * 2) < 8);
    }

    @Test
    public void compareResetAndExit() throws Exception {
        SexyActivity sexy = openEditor();
        SexyView view = sexy.findViewById(R.id.sexy_view);
        View compare = sexy.findViewById(R.id.edit_compare), reset = sexy.findViewById(R.id.edit_reset);
        // With the frame never moved, its centre is the view centre; s is view pixels per photo
        // pixel.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f, s = view.getWidth() / 400f;
        release(sexy, 60);
        AppDriver.idleUntil(() -> reset.isEnabled());
        assertTrue(compare.isEnabled());
        assertEquals(View.VISIBLE, reset.getVisibility());
        // A disk 20 photo pixels across around the frame centre must show the bulge at 60.
        assertTrue(meanDiff(shown(view), photo, cx / s, cy / s, 0, 20) > 40);

        // Held, compare shows the original; released, the effect again.
        touch(compare, MotionEvent.ACTION_DOWN);
        // A delta of 0 demands exact equality: while compare is held, the view shows the unedited
        // photo.
        assertEquals(0, meanDiff(shown(view), photo, cx / s, cy / s, 0, 20), 0);
        touch(compare, MotionEvent.ACTION_UP);
        assertTrue(meanDiff(shown(view), photo, cx / s, cy / s, 0, 20) > 40);

        // Reset: the original back, the bar at 0, the buttons off.
        reset.performClick();
        AppDriver.idleUntil(() -> true);
        // A radius of 400 covers the whole 400x300 photo, since no pixel is farther than 250 from
        // its centre, so the entire picture must match the original.
        assertEquals(0, meanDiff(shown(view), photo, cx / s, cy / s, 0, 400), 0);
        assertEquals(0, ((SeekBar) sexy.findViewById(R.id.seekbar)).getProgress());
        assertFalse(compare.isEnabled() || reset.isEnabled() || sexy.findViewById(R.id.edit_save).isEnabled());
        // Reset hides the reset button but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, reset.getVisibility());

        AppDriver.exitThroughPrompt(sexy);
    }

    @Test
    public void guideFirstTimeThenHelp() throws Exception {
        // openEditor closes the guide that opens the first time; help brings it back.
        SexyActivity sexy = openEditor();
        sexy.findViewById(R.id.help).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof AllUtils.GifGuideDialog && guide.isShowing());
        // The image must be a BitmapDrawable, or shown throws ClassCastException.
        assertNotNull(shown((ImageView) guide.findViewById(R.id.guide_image))); // the raw "sexy" GIF
    }

    @Test
    public void unreadablePhotoCloses() throws Exception {
        dcim.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dcim, "bad.jpg"))) {
            // Text bytes in a .jpg name: the gallery lists the file, but decoding it fails.
            out.write("not a picture".getBytes());
        }
        SexyActivity sexy = startEditor(null);
        AppDriver.idleUntil(sexy::isFinishing);
        // The activity finishes and reports the failure through a toast, not a dialog.
        assertEquals(sexy.getString(R.string.load_image_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsTheBitmapSavedByAnotherEditor() throws Exception {
        // Slim: one stroke, save; the save-complete screen then offers the sexy editor.
        AppDriver.writePhoto(dcim, "a.png", photo, 1000);
        MainActivity home = AppDriver.launch();
        home.findViewById(R.id.home_slim_layout).performClick();
        SlimActivity slim = AppDriver.follow(openFirstPhoto(AppDriver.follow(home, GalleryActivity.class), null), SlimActivity.class);
        View slimView = slim.findViewById(R.id.slim_view);
        // Waits for layout and for the loading cover to hide, since the drag needs a sized view
        // and a loaded photo.
        AppDriver.idleUntil(() -> slimView.getWidth() > 0 && slim.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        closeGuide();
        drag(slimView, slimView.getWidth() / 2f, slimView.getHeight() / 2f, 150, 0);
        AppDriver.idleUntil(() -> slim.findViewById(R.id.edit_save).isEnabled());
        slim.findViewById(R.id.edit_save).performClick();
        AppDriver.idleUntil(() -> shadowOf(slim).peekNextStartedActivity() != null);
        PhotoSaveCompleteActivity done = AppDriver.follow(slim, PhotoSaveCompleteActivity.class);
        // An immutable ARGB_8888 copy of the slim result taken before leaving the screen, so later
        // comparisons use the pixels as they were saved.
        Bitmap saved = PhotoSaveCompleteActivity.mBitmap.copy(Bitmap.Config.ARGB_8888, false);
        done.findViewById(R.id.btn3).performClick();

        SexyActivity sexy = AppDriver.follow(done, SexyActivity.class);
        SexyView view = sexy.findViewById(R.id.sexy_view);
        AppDriver.idleUntil(() -> view.getSrcBitmap() != null && view.getWidth() > 0);
        closeGuide();
        // The sexy editor shows the slim result unchanged, compared over the whole photo.
        assertEquals(0, meanDiff(shown(view), saved, 200, 150, 0, 400), 0);
        release(sexy, 70);
        AppDriver.idleUntil(() -> sexy.findViewById(R.id.edit_save).isEnabled());
        // The photo is 400x300, so (200, 150) is its centre, where the untouched frame sits.
        assertTrue(meanDiff(shown(view), saved, 200, 150, 0, 20) > 40);
    }

    @Test
    public void resetIsOffWhileTheEffectIsWorkedOut() throws Exception {
        SexyActivity sexy = openEditor();
        View reset = sexy.findViewById(R.id.edit_reset);
        release(sexy, 60);
        AppDriver.idleUntil(reset::isEnabled);
        // Until the new amount's result is on screen, nothing can reset, compare or save it.
        release(sexy, 80);
        // Checked right after the second release and before any idling, while the result for 80 is
        // still being computed.
        assertFalse(reset.isEnabled() || sexy.findViewById(R.id.edit_compare).isEnabled() || sexy.findViewById(R.id.edit_save).isEnabled());
        AppDriver.idleUntil(reset::isEnabled);
    }

    @Test
    public void aFailedSaveSaysSoAndKeepsTheEdit() throws Exception {
        SexyActivity sexy = openEditor();
        release(sexy, 60);
        AppDriver.idleUntil(() -> sexy.findViewById(R.id.edit_save).isEnabled());
        AppDriver.assertSaveFails(sexy);
    }

    @Test
    public void exitBeforeThePhotoLoadsClosesQuietly() throws Exception {
        AppDriver.writePhoto(dcim, "a.png", photo, 1000);
        // Filled by openFirstPhoto with the AsyncTasks queued after the tap, so they stay unrun
        // until the test runs them.
        List<Runnable> decode = new ArrayList<>();
        SexyActivity sexy = startEditor(decode);
        // Leaves while the photo decode is still held, so the activity is already finishing when
        // the load completes.
        AppDriver.exitThroughPrompt(sexy);

        // The photo arrives after: the closing screen opens no guide and no banner.
        ShadowPausedAsyncTask.overrideExecutor(null);
        decode.forEach(Runnable::run);
        AppDriver.idleUntil(() -> true);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AllUtils.GifGuideDialog);
        // No ad view was added to the banner container after the late load.
        assertEquals(0, ((ViewGroup) sexy.findViewById(R.id.ad_layout)).getChildCount());
    }

    // ---- helpers ----

    private SexyActivity openEditor() throws Exception {
        AppDriver.writePhoto(dcim, "a.png", photo, 1000);
        SexyActivity sexy = startEditor(null);
        SexyView view = sexy.findViewById(R.id.sexy_view);
        // Waits for both the decoded bitmap and a laid-out view, since callers use the view size
        // to place touches.
        AppDriver.idleUntil(() -> view.getSrcBitmap() != null && view.getWidth() > 0);
        closeGuide();
        return sexy;
    }

    /** From the app's start to the editor; given a list, its background work is held there. */
    private SexyActivity startEditor(List<Runnable> held) {
        MainActivity home = AppDriver.launch();
        home.findViewById(R.id.home_sexy_layout).performClick();
        // held is passed through so any work queued once the tap is made can be deferred.
        return AppDriver.follow(openFirstPhoto(AppDriver.follow(home, GalleryActivity.class), held), SexyActivity.class);
    }

    /** Taps the first photo cell (the row after the folder's header) of the "my album" tab. */
    private static Activity openFirstPhoto(GalleryActivity gallery, List<Runnable> held) {
        RecyclerView list = gallery.findViewById(R.id.rv_album);
        // Child 0 is the folder header, so more than one child means at least one photo cell
        // exists.
        AppDriver.idleUntil(() -> list.getChildCount() > 1);
        if (held != null) {
            // Set only after the album has listed its photos, so the gallery's own loading is not
            // held.
            ShadowPausedAsyncTask.overrideExecutor(held::add);
        }
        list.getChildAt(1).performClick();
        return gallery;
    }

    private static void closeGuide() {
        Dialog guide = ShadowDialog.getLatestDialog();
        // Fails if the first-open guide is missing, so openEditor also checks that the guide
        // appears.
        assertTrue(guide instanceof AllUtils.GifGuideDialog && guide.isShowing());
        guide.findViewById(R.id.guide_button).performClick();
    }

    /** Moves the amount bar as a finger does: press, slide to the value, let go. */
    private static void release(Activity activity, int progress) {
        SeekBar bar = activity.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // setProgress alone reports the change as not from the user; wrapping it in start and stop
        // tracking mirrors a real touch.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // A press, four moves spaced 10 ms apart that each add a quarter of (dx, dy), then a
        // release at the end point; with dx = -200 the moves reach x - 50, x - 100, x - 150 and x
        // - 200.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Lets the view's reaction to the gesture run before the caller checks anything.
        AppDriver.idleUntil(() -> true);
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Position (1, 1) falls inside any view that is at least 2 px on each side; the event time
        // is the current uptime.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Black and white squares of 6 px: any enlargement shows. */
    static Bitmap checker(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The cell index is x/6 + y/6, so (0, 0) is black, (6, 0) white and (6, 6) black
                // again.
                b.setPixel(x, y, (x / 6 + y / 6) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    /** Mean difference of the red channel over the ring r0 <= distance < r1 around (cx, cy). */
    static double meanDiff(Bitmap a, Bitmap b, float cx, float cy, float r0, float r1) {
        double sum = 0;
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                // Distance from the ring centre; both bitmaps must be at least as large as a,
                // because b is read at a's coordinates.
                double d = Math.hypot(x - cx, y - cy);
                if (d >= r0 && d < r1) {
                    sum += Math.abs(Color.red(a.getPixel(x, y)) - Color.red(b.getPixel(x, y)));
                    n++;
                }
            }
        }
        // If no pixel falls in the ring, n is 0 and the result is NaN, which fails every > and <
        // check.
        return sum / n;
    }
}
