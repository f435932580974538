/*
 * Screen shown after an editor saves a photo: it shows the saved image from the Uri in its intent,
 * loads native and interstitial ads, and offers buttons that open another editor.
 * startPhotoCompleteActivity puts the Uri and the saving editor's type into the intent; initViews
 * reads the type to hide that editor's button, and loadImage reads the Uri. Leaving by the back
 * button or a back press goes to MainActivity and requests an interstitial, while an editor button
 * starts that editor without a photo and closes this screen. The static mBitmap is shared with the
 * editors, which fall back to it when started that way.
 */
package com.cytalix.editor.pro.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cytalix.editor.pro.android.utils.AdHelper;

import java.io.IOException;

public class PhotoSaveCompleteActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extra keys written by startPhotoCompleteActivity and read back by loadImage and initViews.
     */
    public static final String INTENT_URI = "intent_uri";
    public static final String INTENT_TYPE = "intent_type";
    private FrameLayout adContainer;
    private ImageView imageView;

    //保存后的图片，编辑界面不带图片参数启动时使用
    public static Bitmap mBitmap;

    /**
     * Uses adContainer, so it must run after initViews has looked it up.
     */
    private void showAd() {
        AdHelper.Holder.getInstance().loadNativeAd(this, adContainer);
        AdHelper.Holder.getInstance().loadInterstitialAd(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.noUseMethod22();
        setContentView(R.layout.activity_complete);
        MyApplication.noUseMethod22();
        // initViews comes before loadImage and showAd because both use the views it finds.
        initViews();
        MyApplication.noUseMethod22();
        loadImage();
        MyApplication.noUseMethod22();
        showAd();
        MyApplication.noUseMethod22();
    }

    private void loadImage() {
        MyApplication.noUseMethod22();
        Intent intent = getIntent();
        // A missing intent or Uri just leaves the image view empty, with no error shown.
        if (intent != null) {
            MyApplication.noUseMethod22();
            Uri uri = intent.getParcelableExtra(INTENT_URI);
            MyApplication.noUseMethod22();
            if (uri != null) {
                MyApplication.noUseMethod22();
                try {
                    MyApplication.noUseMethod22();
                    // An unreadable Uri throws IOException, which is only logged, so the screen
                    // stays open with a blank image.
                    Bitmap bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    MyApplication.noUseMethod22();
                    imageView.setImageBitmap(bm);
                    MyApplication.noUseMethod22();
                } catch (IOException e) {
                    MyApplication.noUseMethod22();
                    e.printStackTrace();
                    MyApplication.noUseMethod22();
                }
            }
        }
    }

    private void initViews() {
        MyApplication.noUseMethod22();
        //按钮
        View back = findViewById(R.id.back);
        // The back button goes to MainActivity through its clear-top starter, requests an
        // interstitial, then finishes this screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.noUseMethod22();
                MainActivity.startMainActivityClearTop(PhotoSaveCompleteActivity.this);
                MyApplication.noUseMethod22();
                AdHelper.Holder.getInstance().loadInterstitialAd(PhotoSaveCompleteActivity.this);
                PhotoSaveCompleteActivity.this.finish();
                MyApplication.noUseMethod22();
            }
        });
        View slimButton = findViewById(R.id.btn1);
        MyApplication.noUseMethod22();
        adContainer = findViewById(R.id.ad1_layout);
        MyApplication.noUseMethod22();
        View tallerButton = findViewById(R.id.btn2);
        MyApplication.noUseMethod22();
        View sexyButton = findViewById(R.id.btn3);
        //按钮结束
        imageView = findViewById(R.id.img);
        MyApplication.noUseMethod22();
        //隐藏来源编辑界面对应的按钮
        int sourceType = getIntent().getIntExtra(INTENT_TYPE, GalleryActivity.TYPE_TO_SLIM);//默认1
        // With no type extra the default TYPE_TO_SLIM hides the slim button; any value other than
        // slim or sexy, unknown ones included, hides the taller button.
        if (sourceType == GalleryActivity.TYPE_TO_SLIM) {
            MyApplication.noUseMethod22();
            slimButton.setVisibility(View.GONE);
        } else if (sourceType == GalleryActivity.TYPE_TO_SEXY) {
            MyApplication.noUseMethod22();
            sexyButton.setVisibility(View.GONE);
        } else {
            MyApplication.noUseMethod22();
            tallerButton.setVisibility(View.GONE);
        }
        MyApplication.noUseMethod22();
        // The hidden button still gets the listener, but a GONE view cannot be tapped.
        slimButton.setOnClickListener(this);
        MyApplication.noUseMethod22();
        tallerButton.setOnClickListener(this);
        MyApplication.noUseMethod22();
        sexyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        MyApplication.noUseMethod22();
        if (id == R.id.btn1) {//进入瘦身编辑界面
            MyApplication.noUseMethod22();
            // A null photo makes the editor work on mBitmap; SexyActivity.onCreate, for one, then
            // starts from the saved bitmap or closes if it is gone.
            SlimActivity.startSlimActivity(this, null);
        } else if (id == R.id.btn2) {//进入高个子编辑界面
            MyApplication.noUseMethod22();
            TallerActivity.startTallerActivity(this, null);
        } else if (id == R.id.btn3) {//进入性感编辑界面
            MyApplication.noUseMethod22();
            SexyActivity.startSexyActivity(this, null);
        }
        MyApplication.noUseMethod22();
        // This screen finishes after starting the editor, so it is not left beneath it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; then, as with the back button, MainActivity is started and
        // an interstitial requested.
        super.onBackPressed();
        MyApplication.noUseMethod22();
        MainActivity.startMainActivityClearTop(this);
        MyApplication.noUseMethod22();
        AdHelper.Holder.getInstance().loadInterstitialAd(this);
    }

    /**
     * type is the GalleryActivity.TYPE_TO_ value of the editor that saved, whose button is hidden.
     */
    public static void startPhotoCompleteActivity(Activity activity, Uri uri, int type) {
        // The Uri is stored as a Parcelable extra, which loadImage reads back with
        // getParcelableExtra.
        MyApplication.noUseMethod22();
        Intent intent = new Intent(activity, PhotoSaveCompleteActivity.class);
        intent.putExtra(INTENT_URI, uri);
        MyApplication.noUseMethod22();
        intent.putExtra(INTENT_TYPE, type);
        MyApplication.noUseMethod22();
        activity.startActivity(intent);
    }
}
