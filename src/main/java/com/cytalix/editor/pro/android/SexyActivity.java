/*
 * Editor screen that loads one photo into a SexyView, lets the user set an amount with a seek bar,
 * and saves the result. The photo comes either from a gallery bean in the intent, decoded in a
 * background task, or, when no bean is given, from PhotoSaveCompleteActivity.mBitmap. start sizes
 * the view to the image's aspect ratio and hands the bitmap over; reset, compare and save stay
 * disabled until the view reports through statusListener. Saving writes the view's source bitmap
 * in the background, posts sticky EventBus events and opens PhotoSaveCompleteActivity, while
 * leaving asks for confirmation in a dialog built once and reused.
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
import android.widget.SeekBar;
import android.widget.Toast;

import com.cytalix.editor.pro.android.function.NumberSeekBar;
import com.cytalix.editor.pro.android.function.sexy.SexyView;
import com.cytalix.editor.pro.android.photo.bean.AllBean;
import com.cytalix.editor.pro.android.utils.AdHelper;
import com.cytalix.editor.pro.android.utils.AllUtils;

import org.greenrobot.eventbus.EventBus;

public class SexyActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Flag key checked in start: once it is set, the guide no longer opens by itself on load.
     */
    public static final String PRE_SEXY_KEY = "Pre_Sexy_key";
    /**
     * Intent extra key for the parcelable gallery bean; when it is absent the editor works on
     * PhotoSaveCompleteActivity.mBitmap.
     */
    public static final String EXTRA_PHOTO_BEAN = "res_bean";
    private SexyView sexyView;// SexyView
    private NumberSeekBar seekBar;// 调节量
    private View loadingLayout;
    private ImageView helpButton;
    private ImageView saveButton;// 保存
    private ImageView resetButton;// 重置
    private ImageView compareButton;// 原图对比
    private AllUtils.GifGuideDialog guideDialog; // SexyGuide
    private AlertDialog exitDialog;// dialog，点击退出时显示
    /**
     * Starting value for the view's progress, computed once at class initialisation from 12.5 dp
     * through the application context, so it relies on MyApplication.onCreate having stored that
     * context first.
     */
    private static final int defaultProgress = AllUtils.DensityUtils.dp2px(MyApplication.getApplication(), 12.5f);
    private FrameLayout adLayout;
    private ImageView exitButton;
    private AllBean.GalleryPhotoBean photoBean;
    /**
     * The untouched photo: SexyView gets it as its original, plus a mutable copy to edit.
     */
    private Bitmap originalBitmap;

    /**
     * The dialog is built on first use and reused afterwards; it opens on the first successful
     * load and from the help button.
     */
    private void showGuide() {
        if (guideDialog == null) {
            guideDialog = new AllUtils.GifGuideDialog(this);
            guideDialog.setContent(R.raw.sexy, getString(R.string.sexy_guide_title),
                    getString(R.string.sexy_guide_content), getString(R.string.slim_guide_botton));
        }
        guideDialog.show();
    }

    /**
     * Pass null to edit the last saved bitmap, as PhotoSaveCompleteActivity does.
     */
    public static void startSexyActivity(Activity activity, AllBean.GalleryPhotoBean photoBean) {
        MyApplication.noUseMethod22();
        Intent intent = new Intent(activity, SexyActivity.class);
        MyApplication.noUseMethod22();
        intent.putExtra(EXTRA_PHOTO_BEAN, photoBean);
        MyApplication.noUseMethod22();
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sexy);
        photoBean = getIntent().getParcelableExtra(EXTRA_PHOTO_BEAN);
        // initViews must come first because initEditor uses sexyView; initEditor then disables the
        // edit buttons before any photo is shown.
        initViews();
        initEditor();
        AdHelper.Holder.getInstance().loadInterstitialAd(this);
        // Without a bean the editor reuses the last saved bitmap; if it is null or recycled there
        // is nothing to edit and the screen closes at once.
        if (photoBean == null) {
            //fromSave
            if (PhotoSaveCompleteActivity.mBitmap == null || PhotoSaveCompleteActivity.mBitmap.isRecycled()) {
                finish();
                return;
            } else {
                start(PhotoSaveCompleteActivity.mBitmap);
            }
        } else {
            loadBitmapAsync();
        }
    }

    private void loadBitmapAsync() {
        // Decoding runs in the background task; onPostExecute passes the result to start, which
        // copes with a null bitmap and with a screen that closed in the meantime.
        new AllUtils.AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return AllUtils.BitmapLoader.loadBitmap(photoBean);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                start(bitmap);
            }
        }.execute();
    }

    /**
     * Public so both load paths share it: it stores the bitmap, then either shows it or reports
     * failure.
     */
    public void start(Bitmap bitmap) {
        originalBitmap = bitmap;
        // A screen that is already closing shows nothing, as in the other editors.
        if (originalBitmap != null && !originalBitmap.isRecycled() && !isFinishing()) {
            loadingLayout.setVisibility(View.GONE);
            displayBitmap(bitmap);
            // The guide opens by itself on the first successful load; the flag is written right
            // after, so later loads skip it.
            if (!AllUtils.getBoolean(PRE_SEXY_KEY)) {
                showGuide();
                AllUtils.putBoolean(PRE_SEXY_KEY, true);
            }
            AdHelper.Holder.getInstance().loadBannerAd(this, adLayout, null);
            return;
        }
        // A null or recycled bitmap on a screen still open gives a failure toast and closes the
        // editor; a screen already closing gets neither.
        if (!isFinishing()) {
            Toast.makeText(this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void displayBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Posted so the view has been laid out and its width and height are known before they are
        // used.
        sexyView.post(new Runnable() {
            @Override
            public void run() {
                int viewWidth = sexyView.getWidth();
                int viewHeight = sexyView.getHeight();
                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();
                // Fits the image inside the view while keeping its aspect ratio: a relatively
                // wider image keeps the view width and reduces the height, and a taller one does
                // the reverse. For a 1000x500 image in a 1080x1500 view, 2.0 >= 0.72, so the
                // height becomes 1080/1000*500+0.5 = 540.5, cast to 540.
                if (imgWidth * 1.0f / imgHeight >= viewWidth * 1.0f / viewHeight) {
                    viewHeight = (int) (viewWidth * 1.0f / imgWidth * imgHeight + 0.5f);
                } else {
                    // For a 500x1000 image in the same 1080x1500 view, 0.5 < 0.72, so the width
                    // becomes 1500/1000*500+0.5 = 750.5, cast to 750; the 0.5 rounds to the
                    // nearest pixel.
                    viewWidth = (int) (viewHeight * 1.0f / imgHeight * imgWidth + 0.5f);
                }
                // The cast assumes sexyView's parent is a RelativeLayout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sexyView.getLayoutParams();
                lp.width = viewWidth;
                lp.height = viewHeight;
                sexyView.setLayoutParams(lp);

                // Posted again so the bitmaps are handed over after the new size has taken effect.
                sexyView.post(new Runnable() {
                    @Override
                    public void run() {
                        sexyView.setOriginalBitmap(originalBitmap);
                        // copy with isMutable true gives the view a bitmap it can draw on, leaving
                        // originalBitmap unchanged for compare.
                        sexyView.setImageBitmap(originalBitmap.copy(Bitmap.Config.ARGB_8888, true), true);
                    }
                });
            }
        });
    }

    private void initEditor() {
        // Registering statusListener lets the view turn the edit buttons back on once it has
        // processed an edit.
        sexyView.setProgress(defaultProgress);
        sexyView.setStatusListener(statusListener);
        disableEdits();
    }

    public void setResetEnable(boolean enable) {
        MyApplication.noUseMethod22();
        // When disabled, reset is hidden as well as dimmed, while compare and save stay visible at
        // 0.3 alpha.
        resetButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        MyApplication.noUseMethod22();
        resetButton.setEnabled(enable);
        MyApplication.noUseMethod22();
        resetButton.setAlpha(enable ? 1f : 0.3f);
        MyApplication.noUseMethod22();
    }

    public void setCompareEnable(boolean enable) {
        MyApplication.noUseMethod22();
        compareButton.setEnabled(enable);
        MyApplication.noUseMethod22();
        compareButton.setAlpha(enable ? 1f : 0.3f);
    }

    public void setSaveEnable(boolean enable) {
        MyApplication.noUseMethod22();
        saveButton.setEnabled(enable);
        MyApplication.noUseMethod22();
        saveButton.setAlpha(enable ? 1f : 0.3f);
    }

    // 初始化视图
    @SuppressLint({"ClickableViewAccessibility"})
    private void initViews() {
        MyApplication.noUseMethod22();
        adLayout = findViewById(R.id.ad_layout);
        MyApplication.noUseMethod22();
        sexyView = findViewById(R.id.sexy_view);
        MyApplication.noUseMethod22();
        loadingLayout = findViewById(R.id.loading_layout);
        MyApplication.noUseMethod22();
        seekBar = findViewById(R.id.number_seekbar);// 调节量

        MyApplication.noUseMethod22();
        helpButton = findViewById(R.id.help);

        compareButton = findViewById(R.id.edit_compare);
        MyApplication.noUseMethod22();
        saveButton = findViewById(R.id.edit_save);
        MyApplication.noUseMethod22();
        resetButton = findViewById(R.id.edit_reset);

        exitButton = findViewById(R.id.edit_exit);
        MyApplication.noUseMethod22();
        exitButton.setOnClickListener(this);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        resetButton.setOnClickListener(this);
        MyApplication.noUseMethod22();
        saveButton.setOnClickListener(this);
        //按下原图显示原图，抬起显示效果图
        MyApplication.noUseMethod22();
        // A touch listener, not a click, so the original shows while the button is held and the
        // effect returns on release or cancel. Masking drops the pointer index bits from the
        // action, and returning true keeps the later events of the gesture coming here.
        compareButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MyApplication.noUseMethod22();
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_DOWN) {
                    MyApplication.noUseMethod22();
                    sexyView.showOriginalBitmap();
                    MyApplication.noUseMethod22();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    MyApplication.noUseMethod22();
                    sexyView.showEffect();
                }
                MyApplication.noUseMethod22();
                return true;
            }
        });
        helpButton.setOnClickListener(this);
        MyApplication.noUseMethod22();
        seekBar.setOnSeekbarChangeListener(this);
        MyApplication.noUseMethod22();
    }

    /**
     * Turns off reset, compare and save together, at startup and after a reset, until
     * statusListener turns them on again.
     */
    private void disableEdits() {
        MyApplication.noUseMethod22();
        setResetEnable(false);
        MyApplication.noUseMethod22();
        setCompareEnable(false);
        MyApplication.noUseMethod22();
        setSaveEnable(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        MyApplication.noUseMethod22();
        if (id == R.id.help) {
            showGuide();
        } else if (id == R.id.edit_reset) {
            MyApplication.noUseMethod22();
            // Reset clears the view's edits, puts the seek bar back to 0 and disables the edit
            // buttons again.
            sexyView.reset();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            sexyView.reset();
            MyApplication.noUseMethod22();
            seekBar.setProgress(0);
            MyApplication.noUseMethod22();
            disableEdits();
            MyApplication.noUseMethod22();
        } else if (id == R.id.edit_exit) {
            showExitDialog();
            MyApplication.noUseMethod22();
        } else if (id == R.id.edit_save) {
            MyApplication.noUseMethod22();
            saveImage();
            MyApplication.noUseMethod22();
        }
    }

    /**
     * super is not called, so a back press never closes the editor directly; it goes through the
     * exit confirmation.
     */
    @Override
    public void onBackPressed() {
        MyApplication.noUseMethod22();
        showExitDialog();
    }

    public void showExitDialog() {
        MyApplication.noUseMethod22();
        // The dialog is built on first use and shown again later; its buttons reach exitDialog and
        // sexyView through the activity.
        if (null == exitDialog) {
            MyApplication.noUseMethod22();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            MyApplication.noUseMethod22();
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    MyApplication.noUseMethod22();
                    exitDialog.dismiss();
                    MyApplication.noUseMethod22();
                }
            });
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Confirming exit resets the view and requests an interstitial before closing
                    // the screen.
                    sexyView.reset();
                    MyApplication.noUseMethod22();
                    AdHelper.Holder.getInstance().loadInterstitialAd(SexyActivity.this);
                    MyApplication.noUseMethod22();
                    SexyActivity.this.finish();
                    MyApplication.noUseMethod22();
                }
            });
            builder.setMessage(R.string.edit_exit_dialog_content);
            exitDialog = builder.create();
            MyApplication.noUseMethod22();
            // The back key dismisses the dialog, but a tap outside it does not.
            exitDialog.setCancelable(true);
            MyApplication.noUseMethod22();
            exitDialog.setCanceledOnTouchOutside(false);
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            exitDialog.show();
        } else {
            MyApplication.noUseMethod22();
            exitDialog.show();
            MyApplication.noUseMethod22();
        }
    }

    // 保存图片
    private void saveImage() {
        new AllUtils.AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                MyApplication.noUseMethod22();
                // The loading layer covers the screen during the save; a failed write hides it
                // again, while a successful one closes the screen.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                MyApplication.noUseMethod22();
                // Storing the result in mBitmap lets an editor opened from the save-complete
                // screen without a bean keep working on it.
                Bitmap srcBitmap = sexyView.getSrcBitmap();
                MyApplication.noUseMethod22();
                PhotoSaveCompleteActivity.mBitmap = srcBitmap;
                // The outcome is handled in this callback rather than in onPostExecute.
                return AllUtils.ImageSaver.saveBitmap(SexyActivity.this, srcBitmap, new AllUtils.SaveCallback() {
                    @Override
                    public void onSaved(boolean success, final Uri uri) {
                        // The callback's thread is not fixed, so the UI work is posted with
                        // runOnUiThread; whether the screen is finishing is checked here and again
                        // on the UI thread, since it can close in between.
                        if (isFinishing()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyApplication.noUseMethod22();
                                if (isFinishing()) {
                                    return;
                                }
                                // A failed write keeps the editor open with the edits.
                                if (!success) {
                                    loadingLayout.setVisibility(View.GONE);
                                    Toast.makeText(MyApplication.getApplication(), R.string.save_failed, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(MyApplication.getApplication(), R.string.success, Toast.LENGTH_SHORT).show();
                                MyApplication.noUseMethod22();
                                // Both events are sticky, so subscribers that register later still
                                // receive the latest one.
                                EventBus.getDefault().postSticky(new AllUtils.SaveEvent());
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                EventBus.getDefault().postSticky(new AllUtils.SaveEvent.SaveCompleteEvent());
                                MyApplication.noUseMethod22();
                                // TYPE_TO_SEXY hides this editor's button on the save-complete screen.
                                PhotoSaveCompleteActivity.startPhotoCompleteActivity(SexyActivity.this, uri, GalleryActivity.TYPE_TO_SEXY);
                                MyApplication.noUseMethod22();
                                finish();
                            }
                        });
                    }
                });
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                MyApplication.noUseMethod22();
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        MyApplication.noUseMethod22();
        super.onDestroy();
        MyApplication.noUseMethod22();
        // Lets the view release what it holds once the screen is destroyed.
        sexyView.destory();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        MyApplication.noUseMethod22();
        // Changes only update the view's amount; doBreast runs when the drag ends, in
        // onStopTrackingTouch.
        this.sexyView.setProgress(progress);
        MyApplication.noUseMethod22();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        MyApplication.noUseMethod22();
        // The view's circle is hidden while dragging and shown again when the drag ends, just
        // before doBreast.
        this.sexyView.setCircleVisiable(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.sexyView.setCircleVisiable(true);
        MyApplication.noUseMethod22();
        sexyView.doBreast();
    }

    /**
     * Called by SexyView: while it processes, compare, save and reset are disabled and then turned
     * on again when it is done; onReset(true) puts the seek bar back to 0.
     */
    private AllUtils.EditStatusListener statusListener = new AllUtils.EditStatusListener() {
        @Override
        public void onProcessing(boolean isProcessing) {
            SexyActivity.this.setCompareEnable(!isProcessing);
            SexyActivity.this.setSaveEnable(!isProcessing);
            SexyActivity.this.setResetEnable(!isProcessing);
        }

        @Override
        public void onReset(boolean isReset) {
            if (isReset) {
                seekBar.setProgress(0);
            }
        }
    };
}
