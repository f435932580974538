/*
 * Hosts a slimming editor for one photo. The photo comes from the intent's bean and is decoded off
 * the UI thread; without a bean, the bitmap left in PhotoSaveCompleteActivity.mBitmap is used
 * instead. start sizes SlimView to the bitmap's aspect ratio and hands it the original plus a
 * mutable copy. A five-step seek button sets the brush size, and SlimView's operation callback
 * enables or disables undo, redo, compare and save. Saving stores the result in the shared static
 * mBitmap, writes it, and on success posts sticky events, opens the completion screen and closes;
 * back and exit both go through a confirmation dialog.
 */
package com.cytalix.editor.pro.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cytalix.editor.pro.android.function.slim.SlimView;
import com.cytalix.editor.pro.android.photo.bean.AllBean;
import com.cytalix.editor.pro.android.utils.AdHelper;
import com.cytalix.editor.pro.android.utils.AllUtils;

import org.greenrobot.eventbus.EventBus;

public class SlimActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_PHOTO_BEAN = "res_bean";
    public static final String PRE_SLIM_KEY = "Pre_slim_key";
    /**
     * Brush size in pixels for 12.5 dp, the same value indexToPixels(3) returns, so it matches the
     * seek button's initial index 3. It is computed once when the class loads, so the application
     * context must already exist by then.
     */
    private static final int defaultProgress;
    private Bitmap bitmap;
    private SlimView.CustomSeekButton seekButton;
    private SlimView slimView;
    private ImageView compareButton;
    private ImageView saveButton;
    private ImageView undoButton;
    private ImageView exitButton;
    private ImageView helpButton;
    private ImageView redoButton;
    private AllBean.GalleryPhotoBean sourceBean;
    private View loadingLayout;
    private AllUtils.GifGuideDialog guideDialog;
    private FrameLayout adLayout;
    private AlertDialog exitDialog;
    /**
     * Only undo changes are acted on here; redo visibility is updated solely by the operation
     * listener set in setupListeners.
     */
    private AllUtils.EditStatusListener statusListener = new AllUtils.EditStatusListener(){

        @Override
        public void onUndoStatusChanged(boolean isEmpty) {
            setUndoEnable(!isEmpty);
        }

        @Override
        public void onRedoStatusChanged(boolean isEmpty) {

        }
    };

    public ImageView getRedo() {
        return redoButton;
    }

    /**
     * Replaces the view that setRedoEnable changes. Only the view found in findViews was given
     * this activity as its click listener.
     */
    public void setRedo(ImageView redo) {
        redoButton = redo;
    }

    public AllBean.GalleryPhotoBean getSourceBean() {
        return sourceBean;
    }

    static {
        defaultProgress = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 12.5F);
    }

    /**
     * The decoded bitmap, which may be null, goes to start on the UI thread, and start turns a
     * null result into a toast and finish.
     */
    private void loadSourceBitmap() {
        new AllUtils.AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return AllUtils.BitmapLoader.loadBitmap(sourceBean);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                start(bitmap);
            }
        }.execute();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slim);
        sourceBean = getIntent().getParcelableExtra(EXTRA_PHOTO_BEAN);
        findViews();
        setupListeners();
        // An interstitial is requested on entry and again when the user confirms exit.
        AdHelper.Holder.getInstance().loadInterstitialAd(this);

        // Without a bean, the editor reuses the bitmap stored by an earlier save, but only while
        // it is unrecycled; otherwise the screen closes silently.
        if (sourceBean == null) {
            if (PhotoSaveCompleteActivity.mBitmap != null && !PhotoSaveCompleteActivity.mBitmap.isRecycled()) {
                start(PhotoSaveCompleteActivity.mBitmap);
            } else {
                finish();
            }
        } else {
            loadSourceBitmap();
        }
    }

    private void showGuide() {
        // Built once and reused, both for the first-run display and for the help button.
        if (guideDialog == null) {
            guideDialog = new AllUtils.GifGuideDialog(this);
            guideDialog.setContent(R.raw.slim_guide, getString(R.string.slim_guide_title), getString(R.string.slim_guide_content), getString(R.string.slim_guide_botton));
        }
        guideDialog.show();
    }

    public void start(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A null or recycled bitmap cannot be edited, so the user is told and the screen closes.
        // A screen that is already closing shows nothing.
        if ((this.bitmap == null || this.bitmap.isRecycled()) && !isFinishing()) {
            Toast.makeText(this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
            finish();
        } else if (!isFinishing()) {
            loadingLayout.setVisibility(View.GONE);
            fitViewToBitmap(bitmap);

            // The flag is stored after the first display, so the guide opens by itself only once;
            // after that only the help button shows it.
            if (!AllUtils.getBoolean(PRE_SLIM_KEY)) {
                showGuide();
                AllUtils.putBoolean(PRE_SLIM_KEY, true);
            }

            AdHelper.Holder.getInstance().loadBannerAd(this, adLayout, null);
            MyApplication.noUse = true;
        }
    }

    // Resizes the slim view to the bitmap's aspect ratio, then hands it the bitmap.
    private void fitViewToBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Posted so the width and height are read after the view has been laid out, rather than
        // while it may still report zero.
        slimView.post(new Runnable() {
            @Override
            public void run() {
                MyApplication.noUse = true;
                MyApplication.noUse = true;
                int viewWidth = slimView.getWidth();
                MyApplication.noUse = true;
                int viewHeight = slimView.getHeight();
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                float bitmapRatio = bitmapWidth * 1.0F / bitmapHeight;
                float viewRatio = viewWidth * 1.0F / viewHeight;
                // The side that limits the fit is kept and the other side is scaled, with +0.5
                // rounding to the nearest pixel. For example, a 1080x1500 view (ratio 0.72) and a
                // 2000x1000 bitmap (ratio 2.0) keep width 1080, and height becomes
                // 1080/2000*1000+0.5 = 540.5, so 540. A 1000x2000 bitmap (ratio 0.5) keeps height
                // 1500, and width becomes 750.
                if (bitmapRatio >= viewRatio) {
                    viewHeight = (int) (viewWidth * 1.0F / bitmapWidth * bitmapHeight + 0.5F);
                } else {
                    viewWidth = (int) (viewHeight * 1.0F / bitmapHeight * bitmapWidth + 0.5F);
                }
                MyApplication.noUse = true;

                // The cast requires the slim view's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slimView.getLayoutParams();
                layoutParams.width = viewWidth;
                layoutParams.height = viewHeight;
                slimView.setLayoutParams(layoutParams);

                // A second post puts the bitmap handover in a later message, after the new size
                // has been requested.
                slimView.post(new Runnable() {
                    @Override
                    public void run() {
                        MyApplication.noUse = true;
                        slimView.setOriginalBitmap(SlimActivity.this.bitmap);
                        // The original is kept for compare and reset, while edits go to a new
                        // mutable ARGB_8888 copy, so the source bitmap's pixels are not edited
                        // directly.
                        slimView.setImageBitmap(SlimActivity.this.bitmap.copy(Bitmap.Config.ARGB_8888, true), true);
                    }
                });
            }
        });
    }

    private void setupListeners() {
        MyApplication.noUse = true;
        // The initial brush size and the initially selected index both describe 12.5 dp; changing
        // one without the other desynchronises slider and brush.
        slimView.setProgress(defaultProgress);
        seekButton.setCurSelectIndex(3, false);
        MyApplication.noUse = true;
        seekButton.setSelectedListener(new SlimView.CustomSeekButton.OnSelectListener() {
            @Override
            public boolean onSelect(boolean inner, int index) {
                slimView.setProgress(indexToPixels(index));
                return true;
            }
        });
        // Recomputed after each operation: compare and save both follow isChanged, so undoing back
        // to the original disables both again.
        slimView.setOperationListener(new OperationListener() {
            @Override
            public void onOperationChanged() {
                setUndoEnable(slimView.isUndoListNotEmpty());
                MyApplication.noUse = true;
                setRedoEnable(slimView.isRedoListNotEmpty());
                setCompareEnable(slimView.isChanged());
                MyApplication.noUse = true;
                setSaveEnable(slimView.isChanged());
            }
        });
        slimView.setStatusListener(statusListener);
        // All four edit buttons start disabled until SlimView reports its first operation.
        disableEditButtons();
    }

    private void disableEditButtons() {
        setUndoEnable(false);
        setRedoEnable(false);
        setCompareEnable(false);
        setSaveEnable(false);
    }

    /**
     * Undo and redo are hidden as well as disabled; INVISIBLE keeps their layout space, so
     * neighbouring views do not shift. Compare and save stay visible and are only dimmed to 0.3
     * alpha.
     */
    public void setUndoEnable(boolean enable) {
        undoButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        MyApplication.noUse = true;
        undoButton.setEnabled(enable);
        MyApplication.noUse = true;
        undoButton.setAlpha(enable ? 1.0f : 0.3f);
    }

    public void setRedoEnable(boolean enable) {
        redoButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        MyApplication.noUse = true;
        redoButton.setEnabled(enable);
        redoButton.setAlpha(enable ? 1.0f : 0.3f);
    }

    public void setCompareEnable(boolean enable) {
        compareButton.setEnabled(enable);
        MyApplication.noUse = true;
        compareButton.setAlpha(enable ? 1.0f : 0.3f);
        MyApplication.noUse = true;
    }

    public void setSaveEnable(boolean enable) {
        saveButton.setEnabled(enable);
        saveButton.setAlpha(enable ? 1.0f : 0.3F);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void findViews() {
        adLayout = findViewById(R.id.ad_layout);
        MyApplication.noUse = true;
        slimView = findViewById(R.id.slim_view);
        loadingLayout = findViewById(R.id.loading_layout);
        seekButton = findViewById(R.id.slim_seek_bar);
        helpButton = findViewById(R.id.help);

        // Five labels give five positions, indices 0 to 4, each of which indexToPixels maps to its
        // own size.
        SlimView.CustomSeekButton.SeekButtonBuilder builder = new SlimView.CustomSeekButton.SeekButtonBuilder()
                .addLabel("")
                .addLabel("")
                .addLabel("")
                .addLabel("")
                .addLabel("")
                .setMinHeight(AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 10.0F))
                .setMaxHeight(AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 30.0F))
                .setMargin(AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 22.0F));
        seekButton.create(builder);
        compareButton = findViewById(R.id.edit_compare);

        saveButton = findViewById(R.id.edit_save);
        MyApplication.noUse = true;
        undoButton = findViewById(R.id.edit_undo);
        MyApplication.noUse = true;
        redoButton = findViewById(R.id.edit_redo);
        exitButton = findViewById(R.id.edit_exit);
        exitButton.setOnClickListener(this);

        redoButton.setOnClickListener(this);
        MyApplication.noUse = true;
        undoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Shows the original image while the compare button is held down.
        compareButton.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                MyApplication.noUse = true;
                // Masking strips the pointer-index bits so multi-touch variants still match.
                // ACTION_CANCEL is handled with ACTION_UP so an interrupted press does not leave
                // the original on screen. Returning true keeps the later events of the gesture
                // coming to this listener; the compare button has no click listener, so this is
                // its only input path.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        MyApplication.noUse = true;
                        slimView.showOriginalBitmap();
                        MyApplication.noUse = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        slimView.showEffect();
                        MyApplication.noUse = true;
                        break;
                }
                return true;
            }
        });

        helpButton.setOnClickListener(this);
        MyApplication.noUse = true;
    }

    /**
     * Maps the seek index to 5, 7.5, 10, 12.5 or 15 dp, steps of 2.5 dp, then to pixels. For
     * example, index 2 gives 10 dp. Any index outside 0 to 4 falls back to 7.5 dp, the value set
     * before the switch.
     */
    private int indexToPixels(int index) {
        float dp = 7.5F;
        switch (index) {
            case 0:
                dp = 5.0F;
                break;
            case 1:
                dp = 7.5F;
                MyApplication.noUse = true;
                break;
            case 2:
                dp = 10.0F;
                MyApplication.noUse = true;
                break;
            case 3:
                dp = 12.5F;
                MyApplication.noUse = true;
                break;
            case 4:
                dp = 15.0F;
                MyApplication.noUse = true;
                break;
        }
        return AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), dp);
    }

    /**
     * The bean travels under EXTRA_PHOTO_BEAN, the key onCreate reads back.
     */
    public static void startSlimActivity(Activity activity, AllBean.GalleryPhotoBean bean) {
        Intent intent = new Intent(activity, SlimActivity.class);
        intent.putExtra(EXTRA_PHOTO_BEAN, bean);
        activity.startActivity(intent);
        MyApplication.noUse = true;
    }

    @Override
    public void onClick(View view) {
        // Compare is absent here because it works by press and release through its touch listener.
        switch (view.getId()) {
            case R.id.help:
                MyApplication.noUse = true;
                showGuide();
                break;
            case R.id.edit_undo:
                MyApplication.noUse = true;
                slimView.undo();
                break;
            case R.id.edit_redo:
                slimView.redo();
                MyApplication.noUse = true;
                break;
            case R.id.edit_exit:
                showExitDialog();
                MyApplication.noUse = true;
                break;
            case R.id.edit_save:
                saveImage();
                MyApplication.noUse = true;
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the screen directly; only the
        // dialog's exit button does.
        showExitDialog();
        MyApplication.noUse = true;
    }

    public void showExitDialog() {
        // Built on the first request and reused after that; the button callbacks reach the dialog
        // through the field. Back dismisses it, but touching outside does not.
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            MyApplication.noUse = true;
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.noUse = true;
                    exitDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The view is reset before finishing, and a new interstitial is requested on
                    // the way out.
                    slimView.reset();
                    MyApplication.noUse = true;
                    AdHelper.Holder.getInstance().loadInterstitialAd(SlimActivity.this);
                    MyApplication.noUse = true;
                    finish();
                }
            });
            builder.setMessage(R.string.edit_exit_dialog_content);
            exitDialog = builder.create();
            MyApplication.noUse = true;
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            MyApplication.noUse = true;
            exitDialog.show();
        } else {
            exitDialog.show();
        }
    }

    private void saveImage() {
        // The loading layout covers the screen while the bitmap is written. The outcome is handled
        // in the save callback's success flag, not in the Boolean passed to onPostExecute.
        new AllUtils.AsyncTask<String, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(String... strings) {
                MyApplication.noUse = true;
                // The result is read on the background thread and published to the shared static
                // before writing, so the completion screen, and a later bean-less onCreate, can
                // reuse it.
                Bitmap bitmap = slimView.getSrcBitmap();
                MyApplication.noUse = true;
                PhotoSaveCompleteActivity.mBitmap = bitmap;
                // The callback may come from another thread, so the UI work is posted with
                // runOnUiThread. Finishing is checked both before posting and inside the runnable
                // because the screen can close between the two.
                return AllUtils.ImageSaver.saveBitmap(SlimActivity.this, bitmap, new AllUtils.SaveCallback() {
                    @Override
                    public void onSaved(boolean success, final Uri uri) {
                        if (SlimActivity.this.isFinishing()) {
                            return;
                        }
                        MyApplication.noUse = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (SlimActivity.this.isFinishing()) {
                                    return;
                                }
                                // A failed write keeps the editor open with the edits.
                                if (!success) {
                                    loadingLayout.setVisibility(View.GONE);
                                    Toast.makeText(MyApplication.getApplication(), R.string.save_failed, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                MyApplication.noUse = true;
                                Toast.makeText(MyApplication.getApplication(), R.string.success, Toast.LENGTH_SHORT).show();
                                MyApplication.noUse = true;
                                // Sticky posts keep the latest events for subscribers that
                                // register after this screen has closed.
                                EventBus.getDefault().postSticky(new AllUtils.SaveEvent());
                                MyApplication.noUse = true;
                                EventBus.getDefault().postSticky(new AllUtils.SaveEvent.SaveCompleteEvent());
                                MyApplication.noUse = true;
                                // The completion screen receives the saved uri and TYPE_TO_SLIM,
                                // then this editor finishes so back does not return to it.
                                PhotoSaveCompleteActivity.startPhotoCompleteActivity(SlimActivity.this, uri, GalleryActivity.TYPE_TO_SLIM);
                                MyApplication.noUse = true;
                                SlimActivity.this.finish();
                                MyApplication.noUse = true;
                                MyApplication.noUse = true;
                            }
                        });
                    }
                });
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                MyApplication.noUse = true;
            }
        }.execute();
    }

    /**
     * Implemented in setupListeners and registered on SlimView, which calls it after each edit,
     * undo or redo so the button states can be refreshed.
     */
    public static interface OperationListener {
        void onOperationChanged();
    }

}
