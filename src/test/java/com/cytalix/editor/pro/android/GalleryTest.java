/*
 * Tests the gallery from the home screen: solid-colour photos with set modification times are
 * written under external storage, a home tile opens GalleryActivity, and each page's RecyclerView
 * is read back as strings of headers, thumbnail colours and columns. Colour is recovered from one
 * thumbnail pixel, so solid and colourOf must agree on the COLOURS order. Each opened gallery is
 * kept so the After step can unregister its pages from EventBus and wait for the thumbnail
 * executor to empty. Two tests call the folder scan and the sectioned adapter directly, with no
 * activity.
 */
package com.cytalix.editor.pro.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalix.editor.pro.android.GalleryActivity.TabPagerAdapter.GroupedAlbumAdapter;
import com.cytalix.editor.pro.android.photo.bean.AllBean.GalleryPhotoBean;
import com.cytalix.editor.pro.android.photo.bean.AllBean.PhotoFolder;
import com.cytalix.editor.pro.android.photo.fragment.AllAlbumFragment;
import com.cytalix.editor.pro.android.photo.fragment.MyAlbumFragment;
import com.cytalix.editor.pro.android.utils.AllUtils;
import com.cytalix.editor.pro.android.utils.AllUtils.AlbumAdapters.AlbumAdapterItem;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

/**
 * The gallery, from the app's start. Rows read "[Folder]" (header), "colour@column" (photo) or
 * "Folder(count) cover-colour@column" (folder tile); each test photo is one colour.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Order encodes colour: an index's bit 4 is red, bit 2 green and bit 1 blue, so magenta at
     * index 5 (binary 101) is red plus blue.
     */
    private static final String[] COLOURS = {"black", "blue", "green", "cyan", "red", "magenta", "yellow", "white"};
    /**
     * Base time in milliseconds; put sets each file's modification time to this plus its minute
     * count.
     */
    private static final long T0 = 1_600_000_000_000L;
    private final List<GalleryActivity> galleries = new ArrayList<>();
    /**
     * Launched on the first open and reused after it; JUnit makes a new instance for each test.
     */
    private MainActivity home;

    @Before
    public void start() throws Exception {
        // Granted before launch so home starts no permission request, leaving the gallery as the
        // next started activity for follow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Galleries are never destroyed here: their pages leave EventBus, and thumbnail loads end. */
    @After
    public void finish() {
        // Pages still registered would stay reachable from the EventBus default instance, which
        // outlives this test.
        for (GalleryActivity gallery : galleries) {
            for (Fragment page : gallery.getSupportFragmentManager().getFragments()) {
                if (EventBus.getDefault().isRegistered(page)) {
                    EventBus.getDefault().unregister(page);
                }
            }
        }
        // The cast lets the test poll the pool's active count and queue; waiting until both are
        // empty keeps a thumbnail load from running into the next test.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AllUtils.AsyncTask.EXECUTOR;
        AppDriver.idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    @Test
    public void myAlbumListsEachFolderWithItsPhotosNewestFirstFourToARow() throws Exception {
        twoFolders();
        GalleryActivity gallery = open(R.id.home_slim_layout);
        // Download's magenta at minute 60 beats Camera's newest, green at 50, so Download comes
        // first; Camera's five photos run 50 down to 10, so the fifth, red, wraps to column 0.
        RecyclerView mine = page(gallery, MyAlbumFragment.class);
        // Download holds the newest photo, so it comes first, though it holds the oldest too
        assertEquals(asList("[Download]", "magenta@0", "blue@1", "white@2",
                "[Camera]", "green@0", "yellow@1", "cyan@2", "black@3", "red@0"), rows(mine, 10, 4));
        // Position 6 counts the Download header, its three photos and the Camera header, landing
        // on yellow.
        mine.getLayoutManager().findViewByPosition(6).performClick();
        assertEquals("yellow.jpeg", startedWith(gallery, SlimActivity.class));
    }

    @Test
    public void allAlbumShowsFolderTilesAndAnOpenedFolderUntilBack() throws Exception {
        twoFolders();
        GalleryActivity gallery = open(R.id.home_sexy_layout);
        tab(gallery, 1);
        RecyclerView all = page(gallery, AllAlbumFragment.class);
        List<String> tiles = asList("Download(3) magenta@0", "Camera(5) green@1");
        // Three tiles to a row; each cover is its folder's newest photo and the count is its
        // number of photos.
        assertEquals(tiles, rows(all, 2, 3));

        // Clicking Camera's cover opens that folder in the same list, replacing the tiles with a
        // header and its photos four to a row.
        all.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_gall).performClick();
        assertEquals(asList("[Camera]", "green@0", "yellow@1", "cyan@2", "black@3", "red@0"), rows(all, 6, 4));
        // Position 3 follows the header, green and yellow, so it is cyan.
        all.getLayoutManager().findViewByPosition(3).performClick();
        assertEquals("cyan.png", startedWith(gallery, SexyActivity.class));
        back(gallery);
        assertFalse("back closed the folder and stays", gallery.isFinishing());
        assertEquals(tiles, rows(all, 2, 3));

        // On "my album" back leaves, though a folder is open on "all album"
        all.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_gall).performClick();
        // Waiting for Download's header and three photos confirms the folder is open before
        // switching tabs.
        rows(all, 4, 4);
        tab(gallery, 0);
        back(gallery);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void pictureSavedByAnEditorIsListedOnBothPages() throws Exception {
        twoFolders();
        GalleryActivity gallery = open(R.id.home_taller_layout);
        RecyclerView mine = page(gallery, MyAlbumFragment.class);
        RecyclerView all = page(gallery, AllAlbumFragment.class);
        rows(all, 2, 3);
        rows(mine, 10, 4);
        mine.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals("magenta.jpg", startedWith(gallery, TallerActivity.class));

        // What the editor does on save: write the picture, then post the sticky event
        assertTrue(AllUtils.ImageSaver.saveBitmap(gallery, solid("red"), (ok, uri) -> { }));
        // Being sticky, the event also reaches a page that registers after it is posted.
        EventBus.getDefault().postSticky(new AllUtils.SaveEvent());

        // Mine grows from 10 to 12 items, a Pictures header and its photo, and all from 2 to 3
        // tiles.
        AppDriver.idleUntil(() -> mine.getAdapter().getItemCount() == 12 && all.getAdapter().getItemCount() == 3);
        assertEquals(asList("[Pictures]", "red@0", "[Download]"), rows(mine, 3, 4));
        tab(gallery, 1);
        // With Pictures leading, Download and Camera shift to columns 1 and 2.
        assertEquals(asList("Pictures(1) red@0", "Download(3) magenta@1", "Camera(5) green@2"), rows(all, 3, 3));
    }

    @Test
    public void emptyStorageShowsEmptyPagesAndBackOnTheTilesLeaves() {
        GalleryActivity gallery = open(R.id.home_slim_layout);
        RecyclerView mine = page(gallery, MyAlbumFragment.class);
        RecyclerView all = page(gallery, AllAlbumFragment.class);
        // The adapters may be set only after the background scan, so wait for both before
        // counting.
        AppDriver.idleUntil(() -> mine.getAdapter() != null && all.getAdapter() != null);
        assertEquals(0, mine.getAdapter().getItemCount());
        assertEquals(0, all.getAdapter().getItemCount());
        tab(gallery, 1);
        back(gallery);
        assertTrue(gallery.isFinishing());
    }

    /** The scan rule: image files by extension, in non-hidden folders at any depth, grouped by folder. */
    @Test
    public void scanFindsImageFilesGroupedByFolderNewestFirst() throws Exception {
        // Each file that must be left out sits at minute 9, newer than every listed one, so any
        // that slipped in would lead the list: the hidden file, the file in a hidden folder, the
        // gif and the txt. B.JPG shows matching ignores case.
        put(false, "top.png:1", "DCIM/a.jpg:2", "DCIM/Camera/B.JPG:5", "DCIM/Camera/c.jpeg:3",
                "DCIM/Camera/.hidden.jpg:9", "DCIM/.thumbnails/e.jpg:9", "Docs/f.gif:9", "Docs/g.txt:9",
                "Docs/h.png/i.png:4"); // the last is in a folder named like a photo
        File root = Environment.getExternalStorageDirectory();
        List<String> found = new ArrayList<>();
        // Folders come ordered by their newest photo: Camera 5, h.png 4, DCIM 2, root 1.
        for (PhotoFolder folder : AlbumAdapterItem.scanFolders(root)) {
            found.add(folder.getName() + ":" + folder.getPhotos().stream()
                    .map(photo -> " " + new File(photo.getPath()).getName()).collect(Collectors.joining()));
        }
        assertEquals(asList("Camera: B.JPG c.jpeg", "h.png: i.png", "DCIM: a.jpg", root.getName() + ": top.png"), found);
        assertTrue("missing storage", AlbumAdapterItem.scanFolders(new File(root, "none")).isEmpty());
    }

    /** Positions map to {folder, photo} (photo -1 for a header); a header spans the row of four. */
    @Test
    public void sectionsMapPositionsToHeadersAndPhotos() {
        ArrayList<PhotoFolder> folders = new ArrayList<>();
        // Sizes 2, 0 and 1 give folders F2, F0 and F1; the empty one still gets a header.
        for (int size : new int[]{2, 0, 1}) {
            ArrayList<GalleryPhotoBean> photos = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                photos.add(new GalleryPhotoBean(new File(i + ".jpg")));
            }
            folders.add(new PhotoFolder("F" + size, photos));
        }
        GroupedAlbumAdapter adapter = new GroupedAlbumAdapter(folders, null);
        List<String> rows = new ArrayList<>();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            int[] at = adapter.getPosition(p);
            boolean header = adapter.getItemViewType(p) == AllUtils.AlbumAdapters.SectionedAdapter.TYPE_HEADER;
            // With four columns a header spans 4 and a photo 1, so each header takes a row of its
            // own.
            rows.add(at[0] + "," + at[1] + (header ? " header " : " photo ") + adapter.getSpanSizeLookup(4).getSpanSize(p));
        }
        assertEquals(asList("0,-1 header 4", "0,0 photo 1", "0,1 photo 1", "1,-1 header 4", "2,-1 header 4", "2,0 photo 1"), rows);
        // Items total six, three headers and three photos, so position 6 is past the end.
        assertThrows(IndexOutOfBoundsException.class, () -> adapter.getPosition(6));
    }

    // ---- helpers ----

    private static void twoFolders() throws Exception {
        // Newest first, Camera reads green 50, yellow 40, cyan 30, black 20, red 10, and Download
        // reads magenta 60, blue 25, white 0.
        put(true, "DCIM/Camera/red.jpg:10", "DCIM/Camera/green.jpg:50", "DCIM/Camera/cyan.png:30",
                "DCIM/Camera/yellow.jpeg:40", "DCIM/Camera/black.jpg:20",
                "Download/blue.png:25", "Download/magenta.jpg:60", "Download/white.png:0");
    }

    /**
     * Puts each "path:minute" under the storage root, modified that many minutes after T0: a photo
     * of the colour it is named after, or else an empty file.
     */
    private static void put(boolean photo, String... files) throws Exception {
        for (String file : files) {
            // The part before the colon is the path relative to the storage root.
            File made = new File(Environment.getExternalStorageDirectory(), file.split(":")[0]);
            made.getParentFile().mkdirs();
            if (photo) {
                // The colour is the name up to its first dot, so yellow.jpeg paints yellow; the
                // time passed here is replaced below.
                AppDriver.writePhoto(made.getParentFile(), made.getName(), solid(made.getName().split("\\.")[0]), 0);
            } else {
                assertTrue(made.createNewFile());
            }
            // The L suffix makes the product a long; red.jpg:10 becomes T0 plus 600000 ms.
            assertTrue(made.setLastModified(T0 + Integer.parseInt(file.split(":")[1]) * 60_000L));
        }
    }

    /** A solid picture; COLOURS[i] has red, green and blue full or off by the bits of i. */
    private static Bitmap solid(String colour) {
        int i = asList(COLOURS).indexOf(colour);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // For magenta, i is 5: red is (5 & 4) * 255 / 4 = 255, green (5 & 2) is 0, blue (5 & 1) *
        // 255 = 255.
        bitmap.eraseColor(Color.rgb((i & 4) * 255 / 4, (i & 2) * 255 / 2, (i & 1) * 255));
        return bitmap;
    }

    private static String colourOf(ImageView view) {
        int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
        // Each channel is thresholded at 127, so values shifted a little by JPEG compression still
        // map back to the colour's index.
        return COLOURS[(Color.red(pixel) > 127 ? 4 : 0) + (Color.green(pixel) > 127 ? 2 : 0) + (Color.blue(pixel) > 127 ? 1 : 0)];
    }

    private GalleryActivity open(int tile) {
        if (home == null) {
            home = AppDriver.launch();
        }
        home.findViewById(tile).performClick();
        GalleryActivity gallery = AppDriver.follow(home, GalleryActivity.class);
        galleries.add(gallery);
        return gallery;
    }

    private static RecyclerView page(GalleryActivity gallery, Class<?> type) {
        // The page fragment's root view is its RecyclerView; get throws if no fragment of the type
        // is attached.
        return (RecyclerView) gallery.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    /** Taps the tab's own view. */
    private static void tab(GalleryActivity gallery, int index) {
        ((ViewGroup) ((TabLayout) gallery.findViewById(R.id.tab_gall)).getChildAt(0)).getChildAt(index).performClick();
    }

    /**
     * Both events are sent because an Activity acts on back when the key comes up after a matching
     * down.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Waits until the first rows are laid out with their thumbnails, then describes them. */
    private static List<String> rows(RecyclerView list, int count, int perRow) {
        AppDriver.idleUntil(() -> {
            for (int i = 0; i < count; i++) {
                View row = list.getLayoutManager() == null ? null : list.getLayoutManager().findViewByPosition(i);
                ImageView image = row == null ? null : row.findViewById(R.id.iv_gall);
                // A header row has no image and is ready once laid out; a photo or tile row waits
                // for its thumbnail drawable.
                if (row == null || image != null && image.getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            ImageView image = row.findViewById(R.id.iv_gall);
            TextView name = row.findViewById(R.id.tv_folder_name);
            if (image == null) {
                assertEquals("a header spans the row", list.getWidth(), row.getWidth());
                rows.add("[" + name.getText() + "]");
                continue;
            }
            // The thumbnail is sized from the screen width, to fill its cell
            assertTrue("thumbnail width " + image.getWidth(), image.getWidth() * perRow >= list.getWidth() * 3 / 4);
            // The column comes from the row's left edge: left 240 in a 480 px list at four to a
            // row gives round(2.0) = 2.
            String cell = colourOf(image) + "@" + Math.round(row.getLeft() * perRow / (float) list.getWidth());
            TextView photos = row.findViewById(R.id.tv_photo_count);
            // Tile rows carry a folder name and photo count; plain photo rows have no folder name
            // view, so name is null.
            rows.add(name == null ? cell : name.getText() + "(" + photos.getText() + ") " + cell);
        }
        return rows;
    }

    /** The photo file an editor was started with, as read back from a Parcel, the way it travels. */
    private static String startedWith(Activity from, Class<?> editor) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        // Writing, then rewinding to position 0 before reading, sends the bean through its
        // Parcelable code as it goes between activities.
        parcel.writeParcelable(intent.getParcelableExtra("res_bean"), 0);
        parcel.setDataPosition(0);
        return new File(parcel.<GalleryPhotoBean>readParcelable(GalleryPhotoBean.class.getClassLoader()).getPath()).getName();
    }
}
