package com.cytalix.editor.pro.android.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalix.editor.pro.android.GalleryActivity;
import com.cytalix.editor.pro.android.MyApplication;
import com.cytalix.editor.pro.android.R;
import com.cytalix.editor.pro.android.function.slim.SlimView;
import com.cytalix.editor.pro.android.photo.bean.AllBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Executor;

/**
 * Helpers shared by the gallery and the three editors: preferences, background work, bitmap
 * loading, warping and saving, dialogs, and the gallery's adapters and holders.
 */
public class AllUtils {
    private static final String PREFS_NAME = "editor_prefs";

    /**
     * A key that was never written reads as false.
     */
    public static boolean getBoolean(String key) {
        return MyApplication.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        MyApplication.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * doInBackground runs off the UI thread and onPostExecute back on it. EXECUTOR also runs plain
     * background jobs that need no result on the UI thread.
     */
    public static abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
        public static final Executor EXECUTOR = THREAD_POOL_EXECUTOR;
    }

    public static class DensityUtils {
        /**
         * Distance in pixels a finger must move before a touch counts as a drag.
         */
        public static final int touchSlop = ViewConfiguration.get(MyApplication.getApplication()).getScaledTouchSlop();

        public static int dp2px(Context context, float dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        public static int sp2px(Context context, float sp) {
            return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
        }
    }

    public static class ScreenSize {
        /**
         * Screen width in pixels, set when a gallery page creates its view.
         */
        public static int width;
    }

    public static class DialogUtils {
        public static ProgressDialog showProgressDialog(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            dialog.show();
            return dialog;
        }
    }

    /**
     * Guide shown over an editor: a picture from a raw GIF, a title, a text and a button that
     * closes it.
     */
    public static class GifGuideDialog extends Dialog {

        public GifGuideDialog(Context context) {
            super(context);
            setContentView(R.layout.dialog_gif_guide);
            findViewById(R.id.guide_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        public void setContent(int gifRes, String title, String content, String button) {
            ((ImageView) findViewById(R.id.guide_image)).setImageBitmap(BitmapFactory.decodeStream(getContext().getResources().openRawResource(gifRes)));
            ((TextView) findViewById(R.id.guide_title)).setText(title);
            ((TextView) findViewById(R.id.guide_content)).setText(content);
            ((TextView) findViewById(R.id.guide_button)).setText(button);
        }
    }

    /**
     * Reports what the editors' views do; each listener overrides the callbacks it needs.
     */
    public static abstract class EditStatusListener {
        public void onUndoStatusChanged(boolean isEmpty) {
        }

        public void onRedoStatusChanged(boolean isEmpty) {
        }

        public void onStatusChanged(boolean show) {
        }

        public void onProcessing(boolean isProcessing) {
        }

        public void onEditChanged(boolean changed) {
        }

        public void onReset(boolean isReset) {
        }
    }

    public static class BitmapLoader {
        /**
         * Decodes the photo scaled down by powers of two until it fits the screen. A missing bean
         * or an unreadable file gives null.
         */
        public static Bitmap loadBitmap(AllBean.GalleryPhotoBean bean) {
            if (bean == null) {
                return null;
            }
            DisplayMetrics metrics = MyApplication.getApplication().getResources().getDisplayMetrics();
            return decode(bean.getPath(), metrics.widthPixels, metrics.heightPixels);
        }

        static Bitmap decode(String path, int maxWidth, int maxHeight) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, options);
        }

        /**
         * Shows a small copy of the photo once it is decoded, unless the view has been given
         * another photo meanwhile.
         */
        static void showThumbnail(final ImageView imageView, final AllBean.GalleryPhotoBean photo) {
            final int size = Math.max(ScreenSize.width / 3, 1);
            imageView.setImageDrawable(null);
            imageView.setTag(photo.getPath());
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    return decode(photo.getPath(), size, size);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (photo.getPath().equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }.executeOnExecutor(AsyncTask.EXECUTOR);
        }
    }

    public static class ImageUtils {
        /**
         * Slim warp: pixels within params.radius of the target move along (deltaX, deltaY), fully
         * at the centre and fading to nothing at the radius.
         */
        public static Bitmap warpBitmap(Context context, Bitmap bitmap, SlimView.WarpParams params) {
            return warp(bitmap, params, 0, false);
        }

        /**
         * Bulge: the content within params.radius of the target is enlarged around it, more for a
         * larger amount (0 to 1); amount 0 changes nothing.
         */
        public static Bitmap warpBitmap(Context context, Bitmap bitmap, SlimView.WarpParams params, double amount) {
            return warp(bitmap, params, amount, true);
        }

        /**
         * Each pixel inside the circle takes the colour of the source pixel its position maps back
         * to; pixels outside keep theirs. The result is a new bitmap of the same size.
         */
        private static Bitmap warp(Bitmap bitmap, SlimView.WarpParams params, double amount, boolean bulge) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] source = new int[width * height];
            bitmap.getPixels(source, 0, width, 0, 0, width, height);
            int[] result = source.clone();
            int left = Math.max(0, (int) Math.floor(params.targetX - params.radius));
            int right = Math.min(width - 1, (int) Math.ceil(params.targetX + params.radius));
            int top = Math.max(0, (int) Math.floor(params.targetY - params.radius));
            int bottom = Math.min(height - 1, (int) Math.ceil(params.targetY + params.radius));
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    double dx = x - params.targetX;
                    double dy = y - params.targetY;
                    double distanceSquared = dx * dx + dy * dy;
                    if (distanceSquared >= params.radiusSquared) {
                        continue;
                    }
                    // 1 at the centre, falling smoothly to 0 at the radius.
                    double weight = 1 - distanceSquared / params.radiusSquared;
                    weight *= weight;
                    double sourceX;
                    double sourceY;
                    if (bulge) {
                        double scale = 1 - amount * weight / 2;
                        sourceX = params.targetX + dx * scale;
                        sourceY = params.targetY + dy * scale;
                    } else {
                        sourceX = x - weight * params.deltaX;
                        sourceY = y - weight * params.deltaY;
                    }
                    int sx = Math.min(width - 1, Math.max(0, (int) Math.round(sourceX)));
                    int sy = Math.min(height - 1, Math.max(0, (int) Math.round(sourceY)));
                    result[y * width + x] = source[sy * width + sx];
                }
            }
            Bitmap warped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            warped.setPixels(result, 0, width, 0, 0, width, height);
            return warped;
        }
    }

    public interface SaveCallback {
        void onSaved(boolean success, Uri uri);
    }

    public static class ImageSaver {
        /**
         * Writes the bitmap as a new JPEG in the external storage's Pictures directory, where the
         * gallery's scan finds it, tells the media scanner and reports the file's uri, or null on
         * failure, to the callback.
         */
        public static boolean saveBitmap(Context context, Bitmap bitmap, SaveCallback callback) {
            File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            boolean success = false;
            if (bitmap != null && !bitmap.isRecycled() && (dir.isDirectory() || dir.mkdirs())) {
                try (OutputStream out = new FileOutputStream(file)) {
                    success = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (success) {
                MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
            }
            callback.onSaved(success, success ? Uri.fromFile(file) : null);
            return success;
        }
    }

    /**
     * Posted sticky by an editor after a save, so the gallery pages reload.
     */
    public static class SaveEvent {
        public static class SaveCompleteEvent {
        }
    }

    public static class AlbumAdapters {

        /**
         * A gallery page: a list of the photos found on storage, loaded off the UI thread when the
         * page is created and again after an editor saves a picture.
         */
        public static abstract class AlbumAdapterItem extends Fragment {
            protected GalleryActivity galleryActivity;
            protected RecyclerView recyclerView;

            public void setActivity(GalleryActivity activity) {
                galleryActivity = activity;
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
                ScreenSize.width = getResources().getDisplayMetrics().widthPixels;
                View view = inflater.inflate(R.layout.fragment_album, container, false);
                recyclerView = view.findViewById(R.id.rv_album);
                EventBus.getDefault().register(this);
                loadFolders();
                return view;
            }

            @Override
            public void onDestroyView() {
                EventBus.getDefault().unregister(this);
                super.onDestroyView();
            }

            @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
            public void onSaveEvent(SaveEvent event) {
                EventBus.getDefault().removeStickyEvent(event);
                loadFolders();
            }

            private void loadFolders() {
                new AsyncTask<Void, Void, ArrayList<AllBean.PhotoFolder>>() {
                    @Override
                    protected ArrayList<AllBean.PhotoFolder> doInBackground(Void... voids) {
                        return scanFolders(Environment.getExternalStorageDirectory());
                    }

                    @Override
                    protected void onPostExecute(ArrayList<AllBean.PhotoFolder> folders) {
                        if (recyclerView != null) {
                            showFolders(folders);
                        }
                    }
                }.executeOnExecutor(AsyncTask.EXECUTOR);
            }

            protected abstract void showFolders(ArrayList<AllBean.PhotoFolder> folders);

            /**
             * Shows the folders as header rows with their photos four to a row.
             */
            protected void showGrouped(ArrayList<AllBean.PhotoFolder> folders) {
                GalleryActivity.TabPagerAdapter.GroupedAlbumAdapter adapter = new GalleryActivity.TabPagerAdapter.GroupedAlbumAdapter(folders, galleryActivity);
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
                layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup(4));
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            }

            /**
             * Every folder under root that holds jpg, jpeg or png files, hidden folders skipped.
             * Photos are newest first, and so are the folders, by their newest photo.
             */
            public static ArrayList<AllBean.PhotoFolder> scanFolders(File root) {
                ArrayList<AllBean.PhotoFolder> folders = new ArrayList<>();
                collect(root, folders);
                Collections.sort(folders, new Comparator<AllBean.PhotoFolder>() {
                    @Override
                    public int compare(AllBean.PhotoFolder a, AllBean.PhotoFolder b) {
                        return Long.compare(b.getPhotos().get(0).getModified(), a.getPhotos().get(0).getModified());
                    }
                });
                return folders;
            }

            private static void collect(File dir, ArrayList<AllBean.PhotoFolder> folders) {
                File[] files = dir.listFiles();
                if (files == null) {
                    return;
                }
                ArrayList<AllBean.GalleryPhotoBean> photos = new ArrayList<>();
                for (File file : files) {
                    String name = file.getName().toLowerCase();
                    if (name.startsWith(".")) {
                        continue;
                    }
                    if (file.isDirectory()) {
                        collect(file, folders);
                    } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                        photos.add(new AllBean.GalleryPhotoBean(file));
                    }
                }
                if (!photos.isEmpty()) {
                    Collections.sort(photos, new Comparator<AllBean.GalleryPhotoBean>() {
                        @Override
                        public int compare(AllBean.GalleryPhotoBean a, AllBean.GalleryPhotoBean b) {
                            return Long.compare(b.getModified(), a.getModified());
                        }
                    });
                    folders.add(new AllBean.PhotoFolder(dir.getName(), photos));
                }
            }
        }

        /**
         * A list of groups, each shown as a header row followed by its child rows. Subclasses
         * give the counts and the holders; this class maps list positions to groups and children.
         */
        public static abstract class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            public static final int TYPE_HEADER = 0;
            public static final int TYPE_CHILD = 1;

            public abstract int getGroupCount();

            public abstract int getChildCount(int groupPos);

            public abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType);

            public abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType);

            public abstract void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPos);

            public abstract void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPos, int childPos);

            /**
             * Returns {group, child} for a list position; child is -1 for the group's header.
             */
            public int[] getPosition(int position) {
                int groupCount = getGroupCount();
                for (int group = 0; group < groupCount; group++) {
                    if (position == 0) {
                        return new int[]{group, -1};
                    }
                    position--;
                    int childCount = getChildCount(group);
                    if (position < childCount) {
                        return new int[]{group, position};
                    }
                    position -= childCount;
                }
                throw new IndexOutOfBoundsException("No row at this position");
            }

            /**
             * Lets a header take the whole row of a grid with spanCount columns.
             */
            public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(final int spanCount) {
                return new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return getItemViewType(position) == TYPE_HEADER ? spanCount : 1;
                    }
                };
            }

            @Override
            public int getItemCount() {
                int count = 0;
                for (int group = 0; group < getGroupCount(); group++) {
                    count += 1 + getChildCount(group);
                }
                return count;
            }

            @Override
            public int getItemViewType(int position) {
                return getPosition(position)[1] < 0 ? TYPE_HEADER : TYPE_CHILD;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return viewType == TYPE_HEADER ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                int[] groupAndChild = getPosition(position);
                if (groupAndChild[1] < 0) {
                    onBindGroupViewHolder(holder, groupAndChild[0]);
                } else {
                    onBindChildViewHolder(holder, groupAndChild[0], groupAndChild[1]);
                }
            }
        }
    }

    /**
     * A folder tile: its cover, name and photo count.
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        public AlbumViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(Context context, AllBean.AlbumInfo info) {
            BitmapLoader.showThumbnail(itemView.findViewById(R.id.iv_gall), info.getCover());
            ((TextView) itemView.findViewById(R.id.tv_folder_name)).setText(info.getName());
            ((TextView) itemView.findViewById(R.id.tv_photo_count)).setText(String.valueOf(info.getCount()));
        }

        public static class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }

            public void bind(GalleryActivity activity, int groupPos, AllBean.PhotoFolder folder) {
                ((TextView) itemView.findViewById(R.id.tv_folder_name)).setText(folder.getName());
            }
        }

        public static class PhotoViewHolder extends RecyclerView.ViewHolder {

            public PhotoViewHolder(View itemView) {
                super(itemView);
            }

            public void bind(GalleryActivity activity, AllBean.GalleryPhotoBean photo) {
                BitmapLoader.showThumbnail(itemView.findViewById(R.id.iv_gall), photo);
            }
        }
    }
}
