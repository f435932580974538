/*
 * Runs an image editing screen: it gets a bitmap, passes it to a TallerView, links a NumberSeekBar
 * to that view in both directions, and saves the result. The image comes from a photo bean decoded
 * on a background task. If the launching intent has no bean, it comes from the static bitmap in
 * PhotoSaveCompleteActivity, which saveImage also writes. bindViews must run before start, because
 * start hides the loading overlay and feeds the view. User drags flow from the bar to the view,
 * and the view reports progress back to the bar programmatically. The reset, compare and save
 * buttons stay disabled until the view reports a change.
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
import android.widget.SeekBar;
import android.widget.Toast;

import com.cytalix.editor.pro.android.function.NumberSeekBar;
import com.cytalix.editor.pro.android.function.taller.TallerView;
import com.cytalix.editor.pro.android.photo.bean.AllBean;
import com.cytalix.editor.pro.android.utils.AdHelper;
import com.cytalix.editor.pro.android.utils.AllUtils;
import com.mopub.ads.normal.special.bean.AdBannerNode;
import com.mopub.ads.normal.special.bean.AriesAdError;
import com.mopub.ads.normal.special.listener.IBannerListener;

import org.greenrobot.eventbus.EventBus;

public class TallerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Intent key for the parcelable photo bean. startTallerActivity writes it and onCreate reads
     * it back.
     */
    public static final String EXTRA_PHOTO_BEAN = "res_bean";

    private TallerView tallerView;
    private FrameLayout adLayout;
    private View loadingLayout;
    private NumberSeekBar seekBar;
    private ImageView resetButton, compareButton, saveButton, exitButton;
    /**
     * The bitmap last handed to start. It is assigned even when null or recycled, in which case
     * the screen closes.
     */
    private Bitmap bitmap;

    private AllBean.GalleryPhotoBean photoBean;
    /**
     * Built lazily on the first showExitDialog call and reused on every later call.
     */
    private AlertDialog exitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_taller);

        // Null when the activity was started without the extra; the branch below then falls back
        // to the shared static bitmap.
        photoBean = getIntent().getParcelableExtra(EXTRA_PHOTO_BEAN);

        MyApplication.noUseMethod22();
        // Views must be bound before either start path runs, since start touches loadingLayout,
        // tallerView and adLayout.
        bindViews();

        MyApplication.noUseMethod22();
        AdHelper.Holder.getInstance().loadInterstitialAd(this);

        MyApplication.noUseMethod22();
        if (photoBean == null) {
            MyApplication.noUseMethod22();
            // Reuses the bitmap that saveImage stored in PhotoSaveCompleteActivity. A missing or
            // recycled one closes the screen before anything is shown.
            if (PhotoSaveCompleteActivity.mBitmap != null && !PhotoSaveCompleteActivity.mBitmap.isRecycled()) {
                start(PhotoSaveCompleteActivity.mBitmap);

            } else {
                MyApplication.noUseMethod22();
                finish();
            }
            return;
        }

        MyApplication.noUseMethod22();
        loadPhoto();

        MyApplication.noUseMethod22();
    }

    private void loadPhoto() {
        MyApplication.noUseMethod22();
        // Decoding runs off the UI thread, and start is called from onPostExecute, so views are
        // touched on the UI thread even when loading returned null.
        new AllUtils.AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                MyApplication.noUseMethod22();
                Bitmap bitmap = AllUtils.BitmapLoader.loadBitmap(photoBean);

                MyApplication.noUseMethod22();
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                MyApplication.noUseMethod22();
                start(bitmap);

                MyApplication.noUseMethod22();
            }
        }.execute();
    }

    public void start(Bitmap loadedBitmap) {
        bitmap = loadedBitmap;

        MyApplication.noUseMethod22();
        if (bitmap == null || bitmap.isRecycled()) {
            MyApplication.noUseMethod22();
            // On a failed load, shows a toast and closes; if the activity is already finishing, it
            // just returns.
            if (!isFinishing()) {
                Toast.makeText(this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                finish();

                MyApplication.noUseMethod22();
            }
            return;
        }

        loadingLayout.setVisibility(View.GONE);

        MyApplication.noUseMethod22();
        tallerView.setImageBitmap(bitmap);

        // The banner is requested only after the image is shown, so a failed load never requests
        // one.
        AdHelper.Holder.getInstance().loadBannerAd(this, adLayout, new IBannerListener() {
            @Override
            public void onAdLoaded(final Object bannerAd) {
                showBanner((AdBannerNode) bannerAd);
            }

            @Override
            public void onAdError(final Object error) {
                handleAdError((AriesAdError) error);
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClose() {
            }

            private void showBanner(AdBannerNode bannerAd) {
                if (adLayout != null) {
                    adLayout.setVisibility(View.VISIBLE);
                    adLayout.removeAllViews();
                    bannerAd.show(adLayout);

                    if (tallerView != null) {
                        // Adding the banner changes the space around tallerView. reInit is queued
                        // with post so it runs later on the UI thread, outside this callback.
                        tallerView.post(new Runnable() {
                            @Override
                            public void run() {
                                tallerView.reInit();
                            }
                        });
                    }
                }
            }

            // Ad errors are swallowed, and adLayout keeps whatever visibility the layout gave it.
            private void handleAdError(AriesAdError error) {
            }
        });

        MyApplication.noUseMethod22();
    }

    /**
     * Called at start and after a programmatic reset. That reset never reaches onProgressChanged
     * with fromUser set, so the buttons must be disabled here directly.
     */
    private void disableEditButtons() {
        MyApplication.noUseMethod22();
        setResetEnable(false);

        MyApplication.noUseMethod22();
        setCompareEnable(false);

        MyApplication.noUseMethod22();
        setSaveEnable(false);

        MyApplication.noUseMethod22();
    }

    public void setResetEnable(boolean enable) {
        MyApplication.noUseMethod22();
        // Unlike compare and save, reset is also hidden when disabled; INVISIBLE still keeps its
        // layout space.
        resetButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        resetButton.setEnabled(enable);

        MyApplication.noUseMethod22();
        // 0.3 alpha is the dimmed look all three buttons use when disabled.
        resetButton.setAlpha(enable ? 1f : 0.3f);

        MyApplication.noUseMethod22();
    }

    public void setCompareEnable(boolean enable) {
        compareButton.setEnabled(enable);

        MyApplication.noUseMethod22();
        compareButton.setAlpha(enable ? 1f : 0.3f);

        MyApplication.noUseMethod22();
    }

    public void setSaveEnable(boolean enable) {
        saveButton.setEnabled(enable);

        MyApplication.noUseMethod22();
        saveButton.setAlpha(enable ? 1f : 0.3f);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        adLayout = findViewById(R.id.ad_layout);
        MyApplication.noUseMethod22();
        tallerView = findViewById(R.id.taller_view);
        loadingLayout = findViewById(R.id.loading_layout);
        seekBar = findViewById(R.id.number_seekbar);
        MyApplication.noUseMethod22();
        compareButton = findViewById(R.id.edit_compare);
        MyApplication.noUseMethod22();
        saveButton = findViewById(R.id.edit_save);
        resetButton = findViewById(R.id.edit_reset);
        MyApplication.noUseMethod22();
        exitButton = findViewById(R.id.edit_exit);
        MyApplication.noUseMethod22();

        exitButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        MyApplication.noUseMethod22();
        // Compare works by press and hold, not click: down shows the original bitmap, and up or
        // cancel restores the effect. Returning true claims the whole gesture so that up and
        // cancel arrive here. ACTION_MASK strips pointer index bits so the switch sees the bare
        // action code.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MyApplication.noUseMethod22();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        MyApplication.noUseMethod22();
                        tallerView.showOriginalBitmap();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        MyApplication.noUseMethod22();
                        tallerView.showEffect();
                        break;
                }

                MyApplication.noUseMethod22();
                return true;
            }
        });

        seekBar.setOnSeekbarChangeListener(this);
        MyApplication.noUseMethod22();
        // Starts the bar at 50, after the listener is attached. The call arrives with fromUser
        // false, so this activity's onProgressChanged leaves tallerView and the buttons alone,
        // while the label still updates.
        seekBar.setProgress(50);

        // The view's own progress changes are mirrored onto the bar. Being programmatic, they do
        // not loop back into tallerView.setProgress.
        tallerView.setProgressListener(new TallerView.ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                seekBar.setProgress(progress);
            }
        });
        // All three buttons start disabled until the first user change.
        disableEditButtons();
    }

    /**
     * Launch helper; the bean travels as a parcelable extra that onCreate reads back.
     */
    public static void startTallerActivity(Activity activity, AllBean.GalleryPhotoBean photoBean) {
        Intent tallerIntent = new Intent(activity, TallerActivity.class);
        MyApplication.noUseMethod22();
        tallerIntent.putExtra(TallerActivity.EXTRA_PHOTO_BEAN, photoBean);
        MyApplication.noUseMethod22();
        activity.startActivity(tallerIntent);
        MyApplication.noUseMethod22();
    }

    @Override
    public void onClick(View view) {
        MyApplication.noUseMethod22();
        // Compare has no click listener; only the touch listener in bindViews drives it.
        switch (view.getId()) {
            case R.id.edit_exit:
                showExitDialog();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                break;
            case R.id.edit_reset:
                MyApplication.noUseMethod22();
                tallerView.reset();

                MyApplication.noUseMethod22();
                // Back to 50, the unchanged height. Set programmatically, it does not call
                // onProgressChanged with fromUser, so tallerView is not driven again.
                seekBar.setProgress(50);

                MyApplication.noUseMethod22();
                disableEditButtons();
                break;
            case R.id.edit_save:
                MyApplication.noUseMethod22();
                saveImage();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it always goes through the confirmation dialog.
        showExitDialog();
    }

    public void showExitDialog() {
        if (exitDialog == null) {
            MyApplication.noUseMethod22();
            AlertDialog.Builder exitDialogBuilder = new AlertDialog.Builder(this);

            MyApplication.noUseMethod22();
            exitDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // exitDialog is already assigned here, since this listener can only fire after
                    // create and show.
                    exitDialog.dismiss();
                }
            });

            MyApplication.noUseMethod22();
            exitDialogBuilder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Exit resets the view, requests an interstitial, then finishes without
                    // saving.
                    tallerView.reset();
                    AdHelper.Holder.getInstance().loadInterstitialAd(TallerActivity.this);
                    finish();

                    MyApplication.noUseMethod22();
                }
            });

            MyApplication.noUseMethod22();
            exitDialogBuilder.setMessage(R.string.edit_exit_dialog_content);

            exitDialog = exitDialogBuilder.create();
            MyApplication.noUseMethod22();
            // Back dismisses the dialog, but a touch outside it does not.
            exitDialog.setCancelable(true);

            MyApplication.noUseMethod22();
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();

            MyApplication.noUseMethod22();
        } else {
            exitDialog.show();
        }
    }

    private void saveImage() {
        new AllUtils.AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                // The overlay stays up during the save. On success it is never hidden, because the
                // activity finishes.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                // The result is also stored in the static PhotoSaveCompleteActivity.mBitmap, the
                // same field onCreate falls back to when no bean is given. The returned Boolean
                // goes to onPostExecute, which ignores it, so all outcome handling lives in
                // onSaved.
                Bitmap resultBitmap = PhotoSaveCompleteActivity.mBitmap = tallerView.getCurBitmap(true);
                return AllUtils.ImageSaver.saveBitmap(TallerActivity.this, resultBitmap, new AllUtils.SaveCallback() {
                    @Override
                    public void onSaved(boolean success, final Uri uri) {
                        // UI work is posted with runOnUiThread. Finishing is checked both before
                        // posting and again when the runnable runs, since the activity can finish
                        // in between.
                        if (isFinishing()) {
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                // A failed write keeps the editor open with the edits.
                                if (!success) {
                                    // The save baked the stretch without moving the bar to 50;
                                    // this call, on the UI thread, does that now.
                                    tallerView.getCurBitmap(false);
                                    loadingLayout.setVisibility(View.GONE);
                                    Toast.makeText(MyApplication.getApplication(), R.string.save_failed, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                Toast.makeText(MyApplication.getApplication(), R.string.success, Toast.LENGTH_SHORT).show();
                                // Both events are sticky, so subscribers that register later still
                                // receive the latest one.
                                EventBus.getDefault().postSticky(new AllUtils.SaveEvent());
                                EventBus.getDefault().postSticky(new AllUtils.SaveEvent.SaveCompleteEvent());
                                // Passes the saved uri to the completion screen, tagged with this
                                // editor's type.
                                PhotoSaveCompleteActivity.startPhotoCompleteActivity(TallerActivity.this, uri, GalleryActivity.TYPE_TO_TALLER);
                                finish();
                            }
                        });
                    }
                });
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
            }
        }.execute();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user drive the view. Programmatic sets from reset, bindViews or the
        // view's listener are ignored here.
        if (fromUser) {
            int resultProgress = tallerView.setProgress(progress);
            // tallerView.setProgress can return a different value than asked. If a drag to 90
            // returns 80, the bar moves to 80. That set is programmatic, so it re-enters here with
            // fromUser false and stops.
            if (resultProgress != progress) {
                seekBar.setProgress(resultProgress);
            }

            // All three buttons follow isChanged, so they enable and disable together with the
            // view's changed state.
            setSaveEnable(tallerView.isChanged());
            setCompareEnable(tallerView.isChanged());
            setResetEnable(tallerView.isChanged());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
