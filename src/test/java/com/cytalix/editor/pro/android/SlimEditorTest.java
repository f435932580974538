/*
 * Drives SlimActivity through Robolectric from the home tile and gallery on a striped 300x400
 * photo, and also calls warpBitmap directly. stroke turns photo coordinates into view touches by
 * fit-centre arithmetic, then waits behind the progress dialog until a new source bitmap arrives.
 * flipped and edges compare stripe colours, so warps are measured as stripes moving sideways. The
 * gallery field set by openEditor is reused after a save to check that the album relists. Tests
 * cover loading and downscaling, the first-open guide, brush sizes, undo and redo with a four-step
 * history, compare, saving and its failure, and the save-complete screen's buttons.
 */
package com.cytalix.editor.pro.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalix.editor.pro.android.function.slim.SlimView;
import com.cytalix.editor.pro.android.utils.AllUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SlimEditorTest {
    /**
     * Size of the stripe photo; stroke uses it to map photo points into view points.
     */
    private static final int W = 300, H = 400;

    /** Vertical red/blue stripes 8 px wide: a horizontal warp shows as stripes shifted sideways. */
    private static Bitmap stripes(int w, int h) {
        int[] px = new int[w * h];
        // i % w is the column, so columns 0–7 are red, 8–15 blue, 16–23 red, and so on.
        for (int i = 0; i < px.length; i++) px[i] = (i % w) / 8 % 2 == 0 ? Color.RED : Color.BLUE;
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static File dcim() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM");
    }

    /** Home, Slim tile, the gallery once it lists photos. */
    private static GalleryActivity openGallery() {
        // Granted before launch so the gallery can read external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = AppDriver.launch();
        home.findViewById(R.id.home_slim_layout).performClick();
        GalleryActivity gallery = AppDriver.follow(home, GalleryActivity.class);
        // A header plus at least one photo cell.
        AppDriver.idleUntil(() -> album(gallery).getChildCount() >= 2);
        return gallery;
    }

    private static RecyclerView album(GalleryActivity gallery) {
        return gallery.findViewById(R.id.rv_album);
    }

    /** Taps the photo cell at list position pos (0 is the folder's header) and opens the editor. */
    private static SlimActivity openPhoto(GalleryActivity gallery, int pos) {
        // Child index stands for list position only while the row is laid out and the list is
        // unscrolled.
        album(gallery).getChildAt(pos).performClick();
        return AppDriver.follow(gallery, SlimActivity.class);
    }

    /**
     * Kept from the last openEditor so a test can watch the gallery's list after saving.
     */
    private GalleryActivity gallery;

    /** A photo of stripes, opened in the editor with the guide closed. */
    private SlimActivity openEditor() throws Exception {
        AppDriver.writePhoto(dcim(), "stripes.png", stripes(W, H), 1000);
        gallery = openGallery();
        SlimActivity slim = openPhoto(gallery, 1);
        // The guide is expected on this first open; it is closed by its button, not dismissed.
        AppDriver.idleUntil(() -> slimView(slim).getSrcBitmap() != null && ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_button).performClick();
        return slim;
    }

    private static SlimView slimView(SlimActivity slim) {
        return slim.findViewById(R.id.slim_view);
    }

    /**
     * Drags on the photo from bitmap point (bx, by) by dx view pixels; the warp runs behind a
     * progress dialog, closed with the result.
     */
    private static void stroke(SlimActivity slim, float bx, float by, float dx) {
        SlimView view = slimView(slim);
        Bitmap before = view.getSrcBitmap();
        // Assumes a fit-centred photo: s is the smaller ratio, and the leftover space is split
        // evenly. For a 600x600 view, s = min(2, 1.5) = 1.5 and the left margin is 75, so bx = 150
        // becomes x = 300.
        float s = Math.min(view.getWidth() / (float) W, view.getHeight() / (float) H);
        float x = (view.getWidth() - W * s) / 2 + bx * s, y = (view.getHeight() - H * s) / 2 + by * s;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Only a press and a release 100 ms apart, with no moves between them; the release point
        // gives the stroke's length and direction.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        Dialog progress = ShadowDialog.getLatestDialog();
        // Checked at once, before idling: the progress dialog covers the warp while it runs.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The warp replaces the bitmap object, so a change of reference marks its end.
        AppDriver.idleUntil(() -> view.getSrcBitmap() != before);
        assertFalse(progress.isShowing());
    }

    /** Taps save, which shows the loading cover; returns the intent of the screen it opens. */
    private static Intent save(SlimActivity slim) {
        slim.findViewById(R.id.edit_save).performClick();
        // The loading cover shows as soon as save is tapped, before the save work runs.
        assertEquals(View.VISIBLE, slim.findViewById(R.id.loading_layout).getVisibility());
        AppDriver.idleUntil(() -> shadowOf(slim).peekNextStartedActivity() != null);
        // peek leaves the intent in place, so a later AppDriver.follow can still open it.
        return shadowOf(slim).peekNextStartedActivity();
    }

    private static boolean reddish(int c) {
        // Red against blue separates the two stripe colours even after JPEG compression blurs
        // their edges.
        return Color.red(c) > Color.blue(c);
    }

    /** How many pixels of the rect (l, t)-(r, b) fall on the other stripe colour in a than in b. */
    private static int flipped(Bitmap a, Bitmap b, int l, int t, int r, int bottom) {
        int n = 0;
        for (int y = t; y < bottom; y++)
            for (int x = l; x < r; x++) if (reddish(a.getPixel(x, y)) != reddish(b.getPixel(x, y))) n++;
        return n;
    }

    /** Where the stripe colour changes along row y. */
    private static int[] edges(Bitmap b, int y) {
        // Each result is the x of the first pixel of a new colour; a 300-wide stripe row gives 8,
        // 16, …, 296, that is 37 edges.
        return java.util.stream.IntStream.range(1, b.getWidth())
                .filter(x -> reddish(b.getPixel(x, y)) != reddish(b.getPixel(x - 1, y))).toArray();
    }

    private static Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    private static boolean on(View v) {
        return v.getVisibility() == View.VISIBLE && v.isEnabled();
    }

    @Test
    public void loadsScaledToScreenAndClosesOnUnreadableFile() throws Exception {
        // 1280x960 does not fit the 320x470 px screen: it is decoded at a quarter.
        AppDriver.writePhoto(dcim(), "big.jpg", stripes(1280, 960), 2000);
        File broken = new File(dcim(), "broken.jpg");
        Files.write(broken.toPath(), "not an image".getBytes());
        broken.setLastModified(1000);
        GalleryActivity gallery = openGallery();
        // A header and two photo cells.
        AppDriver.idleUntil(() -> album(gallery).getChildCount() == 3);

        SlimActivity big = openPhoto(gallery, 1);
        AppDriver.idleUntil(() -> slimView(big).getSrcBitmap() != null);
        Bitmap loaded = slimView(big).getSrcBitmap();
        assertTrue(loaded.getWidth() == 320 && loaded.getHeight() == 240);
        assertEquals(View.GONE, big.findViewById(R.id.loading_layout).getVisibility());

        SlimActivity bad = openPhoto(gallery, 2);
        AppDriver.idleUntil(bad::isFinishing);
        assertEquals(bad.getString(R.string.load_image_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideShowsOnFirstOpenOnlyAndHelpReopensIt() throws Exception {
        AppDriver.writePhoto(dcim(), "stripes.png", stripes(W, H), 1000);
        GalleryActivity gallery = openGallery();
        SlimActivity first = openPhoto(gallery, 1);
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof AllUtils.GifGuideDialog && guide.isShowing());
        assertEquals("Slim", text(guide.findViewById(R.id.guide_title)));
        assertEquals(first.getString(R.string.slim_guide_content), text(guide.findViewById(R.id.guide_content)));
        // The picture is the raw slim_guide GIF's first frame.
        assertTrue(shown(guide.findViewById(R.id.guide_image)).sameAs(BitmapFactory.decodeStream(first.getResources().openRawResource(R.raw.slim_guide))));
        assertEquals("Got it", text(guide.findViewById(R.id.guide_button)));
        guide.findViewById(R.id.guide_button).performClick();
        assertFalse(guide.isShowing());
        // The stored flag set by "Got it" is what keeps the guide closed on later opens.
        assertTrue(AllUtils.getBoolean(SlimActivity.PRE_SLIM_KEY));

        // Opened again: the stored flag keeps the guide shut; help still opens it.
        ShadowDialog.reset();
        SlimActivity second = openPhoto(gallery, 1);
        AppDriver.idleUntil(() -> slimView(second).getSrcBitmap() != null);
        assertNull(ShadowDialog.getLatestDialog());
        second.findViewById(R.id.help).performClick();
        guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof AllUtils.GifGuideDialog && guide.isShowing());
    }

    @Test
    public void brushSizeSetsTheWarpedAreaAroundTheStroke() throws Exception {
        SlimActivity slim = openEditor();
        Bitmap original = slimView(slim).getSrcBitmap();
        SlimView.CustomSeekButton sizes = slim.findViewById(R.id.slim_seek_bar);
        int[] rows = new int[2];
        for (int i = 0; i < 2; i++) {
            // Tap the smallest (0), then the largest (4) brush, and drag right at (150, 200).
            float cx = sizes.getRangeRect().get(i * 4).centerX(), cy = sizes.getRangeRect().get(i * 4).centerY();
            long t = SystemClock.uptimeMillis();
            sizes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
            // Press and release at the same spot and time, that is, a tap on that size.
            sizes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx, cy, 0));
            stroke(slim, 150, 200, 60);
            Bitmap warped = slimView(slim).getSrcBitmap();
            // Only rows near the stroke change.
            int top = H, bottom = -1;
            for (int y = 0; y < H; y++)
                if (flipped(warped, original, 0, y, W, y + 1) > 0) {
                    top = Math.min(top, y);
                    bottom = y;
                }
            // Changed rows must straddle row 200 and stay inside 150..250, so the warp is confined
            // to a band around the stroke.
            assertTrue(top + ".." + bottom, top > 150 && bottom < 250 && top < 200 && bottom > 200);
            rows[i] = bottom - top;
            // Dragged right: on the stroke's row every stripe edge stays or moves right.
            int[] from = edges(original, 200), to = edges(warped, 200);
            // Same edge count: the warp shifts stripes without merging or splitting any.
            assertEquals(from.length, to.length);
            int moved = 0;
            for (int e = 0; e < from.length; e++) {
                assertTrue(to[e] >= from[e]);
                moved += to[e] - from[e];
            }
            assertTrue(moved > 0);
            slim.findViewById(R.id.edit_undo).performClick();
            // Undo hands back the exact earlier bitmap object, so each brush size starts from the
            // same original.
            assertSame(original, slimView(slim).getSrcBitmap());
        }
        // 5 dp against 15 dp: the large brush warps a band about three times as tall.
        assertTrue(rows[0] + " vs " + rows[1], rows[1] > 2 * rows[0]);
    }

    @Test
    public void warpMovesPixelsInsideTheRadiusOnly() {
        // Each pixel's colour codes its position: red = 4x, green = 4y.
        int[] px = new int[60 * 60];
        // Pixel (30, 30) is index 30·60 + 30 and gets rgb(120, 120, 0); red/4 and green/4 recover
        // its source column and row.
        for (int i = 0; i < px.length; i++) px[i] = Color.rgb(i % 60 * 4, i / 60 * 4, 0);
        Bitmap source = Bitmap.createBitmap(px, 60, 60, Bitmap.Config.ARGB_8888);
        SlimView.WarpParams p = new SlimView.WarpParams();
        p.targetX = p.targetY = 30;
        p.radius = 12;
        p.radiusSquared = 144;
        p.deltaX = 5;
        p.deltaY = -3;
        // The overload with a context and no amount, unlike the four-argument warpBitmap used by
        // the sexy rules.
        Bitmap result = AllUtils.ImageUtils.warpBitmap(RuntimeEnvironment.getApplication(), source, p);
        assertNotSame(source, result);
        assertTrue(result.getWidth() == 60 && result.getHeight() == 60);
        assertEquals(Color.rgb(120, 120, 0), source.getPixel(30, 30)); // input left alone
        // The centre shows what lay a full delta back: content moved by (5, -3).
        assertEquals(Color.rgb(25 * 4, 33 * 4, 0), result.getPixel(30, 30));
        // Going out from the centre the shift shrinks to nothing at the radius.
        int last = 5;
        for (int y = 30; y <= 42; y++) {
            // Source column = red/4, so shift = 30 - source column; at the centre, content comes
            // from column 25, giving 5.
            int shift = 30 - Color.red(result.getPixel(30, y)) / 4;
            assertTrue("shift " + shift + " at " + y, shift <= last && shift >= 0);
            last = shift;
        }
        // At y = 42 the distance is 12, the radius, so the shift must have fallen to 0.
        assertEquals(0, last);
        for (int y = 0; y < 60; y++)
            for (int x = 0; x < 60; x++)
                if ((x - 30) * (x - 30) + (y - 30) * (y - 30) >= 144)
                    assertEquals(x + "," + y, source.getPixel(x, y), result.getPixel(x, y));
    }

    @Test
    public void undoRedoCompareAndExitFollowTheEdits() throws Exception {
        SlimActivity slim = openEditor();
        SlimView view = slimView(slim);
        Bitmap original = view.getSrcBitmap();
        View undo = slim.findViewById(R.id.edit_undo), redo = slim.findViewById(R.id.edit_redo);
        View compare = slim.findViewById(R.id.edit_compare), save = slim.findViewById(R.id.edit_save);
        // Undo and redo must be visible and enabled to count as on; for compare and save only the
        // enabled state is checked.
        assertFalse(on(undo) || on(redo) || compare.isEnabled() || save.isEnabled());

        stroke(slim, 150, 200, 60);
        Bitmap edited = view.getSrcBitmap();
        assertTrue(on(undo) && !on(redo) && compare.isEnabled() && save.isEnabled());

        // Holding compare shows the original; letting go shows the edit again.
        long t = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Compared by content with freshly made stripes, since the original is not held as an
        // object here.
        assertTrue(shown(view).sameAs(stripes(W, H)));
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // Releasing compare shows the edited bitmap object itself again.
        assertSame(edited, shown(view));

        undo.performClick();
        assertSame(original, view.getSrcBitmap());
        assertTrue(!on(undo) && on(redo) && !compare.isEnabled() && !save.isEnabled());
        redo.performClick();
        // Redo yields a new bitmap later; it must match the first edit by content, not by
        // reference.
        AppDriver.idleUntil(() -> view.getSrcBitmap() != original);
        assertTrue(edited.sameAs(view.getSrcBitmap()));
        assertTrue(on(undo) && !on(redo) && compare.isEnabled() && save.isEnabled());

        AppDriver.exitThroughPrompt(slim);
    }

    @Test
    public void historyKeepsTheLastFourSteps() throws Exception {
        SlimActivity slim = openEditor();
        Bitmap[] steps = new Bitmap[6];
        steps[0] = slimView(slim).getSrcBitmap();
        for (int i = 1; i <= 5; i++) {
            // Five strokes at rows 60, 120, 180, 240 and 300, each to the right.
            stroke(slim, 150, 60 * i, 60);
            steps[i] = slimView(slim).getSrcBitmap();
        }
        View undo = slim.findViewById(R.id.edit_undo);
        // From step 5, four undos reach steps 4, 3, 2 and 1 in turn; step 0 is beyond the kept
        // history.
        for (int i = 4; i >= 1; i--) {
            assertTrue(on(undo));
            undo.performClick();
            assertSame(steps[i], slimView(slim).getSrcBitmap());
        }
        // The first step fell out: undo is off, and the photo still counts as changed.
        assertFalse(on(undo));
        assertSame(steps[1], slimView(slim).getSrcBitmap());
        // Save stays enabled because the bitmap shown still differs from the loaded photo.
        assertTrue(slim.findViewById(R.id.edit_save).isEnabled());
    }

    @Test
    public void twoStrokesUndoRedoSaveWritesTheEditedPhoto() throws Exception {
        SlimActivity slim = openEditor();
        stroke(slim, 150, 100, 60);
        Bitmap first = slimView(slim).getSrcBitmap();
        // A leftward stroke at row 300, which is why its check box below lies left of x = 150.
        stroke(slim, 150, 300, -60);
        Bitmap second = slimView(slim).getSrcBitmap();
        slim.findViewById(R.id.edit_undo).performClick();
        assertSame(first, slimView(slim).getSrcBitmap());
        slim.findViewById(R.id.edit_redo).performClick();
        AppDriver.idleUntil(() -> slimView(slim).getSrcBitmap() != first);
        assertTrue(second.sameAs(slimView(slim).getSrcBitmap()));

        save(slim);
        assertTrue(slim.isFinishing());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // One new JPEG under Pictures, told to the media scanner.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures").listFiles();
        assertEquals(1, saved.length);
        // The saved path was passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap file = BitmapFactory.decodeFile(saved[0].getPath(), options), source = stripes(W, H);
        // outMimeType is filled by decodeFile through the options passed in.
        assertEquals("image/jpeg", options.outMimeType);
        assertTrue(file.getWidth() == W && file.getHeight() == H);
        // Stripes moved around both strokes, and nowhere else.
        assertTrue(flipped(file, source, 140, 90, 190, 110) > 50);
        assertTrue(flipped(file, source, 110, 290, 160, 310) > 50);
        // Bands clear of both strokes (rows 0–50, 170–230 and 360–400) must match the source
        // exactly.
        assertEquals(0, flipped(file, source, 0, 0, W, 50));
        assertEquals(0, flipped(file, source, 0, 170, W, 230));
        assertEquals(0, flipped(file, source, 0, 360, W, H));

        // The save-complete screen shows the file, with the two other editors on offer.
        PhotoSaveCompleteActivity done = AppDriver.follow(slim, PhotoSaveCompleteActivity.class);
        // The save-complete screen shows pixels whose stripe colours match the saved file
        // everywhere.
        assertEquals(0, flipped(file, shown(done.findViewById(R.id.img)), 0, 0, W, H));
        assertEquals(View.GONE, done.findViewById(R.id.btn1).getVisibility());
        assertTrue(on(done.findViewById(R.id.btn2)) && on(done.findViewById(R.id.btn3)));
        // The save event makes the gallery list the new Pictures folder too.
        AppDriver.idleUntil(() -> album(gallery).getAdapter().getItemCount() == 4);
    }

    @Test
    public void aFailedSaveSaysSoAndKeepsTheEdit() throws Exception {
        SlimActivity slim = openEditor();
        stroke(slim, 150, 200, 60);
        Bitmap edited = slimView(slim).getSrcBitmap();
        AppDriver.assertSaveFails(slim);
        assertSame(edited, slimView(slim).getSrcBitmap());
    }

    @Test
    public void saveCompleteOpensTheOtherEditorsOnTheSavedBitmapAndGoesHome() throws Exception {
        SlimActivity slim = openEditor();
        stroke(slim, 150, 200, 60);
        Bitmap edited = slimView(slim).getSrcBitmap();
        Intent screen = save(slim);
        // The save-complete screen's static bitmap is the edited bitmap object itself.
        assertSame(edited, PhotoSaveCompleteActivity.mBitmap);

        // Every way out closes the screen, so each is tried on the screen opened afresh.
        Class<?>[] editors = {TallerActivity.class, SexyActivity.class};
        int[] buttons = {R.id.btn2, R.id.btn3};
        for (int i = 0; i < 2; i++) {
            Activity done = Robolectric.buildActivity(PhotoSaveCompleteActivity.class, screen).setup().get();
            done.findViewById(buttons[i]).performClick();
            assertTrue(done.isFinishing());
            // No photo extra goes to the next editor, so it works from mBitmap.
            assertNull(shadowOf(done).peekNextStartedActivity().getParcelableExtra(SlimActivity.EXTRA_PHOTO_BEAN));
            // With no photo the editor opens on mBitmap instead of closing.
            Activity editor = AppDriver.follow(done, editors[i].asSubclass(Activity.class));
            // Lets the new editor's startup work run, so that closing for lack of a photo would
            // show up.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(editors[i].getSimpleName(), editor.isFinishing());
        }
        Activity done = Robolectric.buildActivity(PhotoSaveCompleteActivity.class, screen).setup().get();
        done.findViewById(R.id.back).performClick();
        assertTrue(done.isFinishing());
        // The back button returns home with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((AppDriver.follow(done, MainActivity.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        done = Robolectric.buildActivity(PhotoSaveCompleteActivity.class, screen).setup().get();
        done.onBackPressed(); // the system back too
        assertTrue(done.isFinishing());
        // getNextStartedActivity removes the intent it returns; only its target class is checked
        // here.
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }
}
