/*
 * Exit prompt started for a result. Yes returns RESULT_OK, while no and back return
 * RESULT_CANCELED, and every path finishes and then asks AdHelper for an interstitial. A native ad
 * is loaded into the ad_layout container when the screen is created. MainActivity finishes itself
 * when this returns RESULT_OK under its REQUEST_CODE.
 */
package com.cytalix.editor.pro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.cytalix.editor.pro.android.utils.AdHelper;

public class ExitActivity extends AppCompatActivity {
  /**
   * Found in onCreate and handed to the native ad loader.
   */
  LinearLayout adContainer;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.exit_activity);
    adContainer = findViewById(R.id.ad_layout);
    findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // setResult comes before finish so that the caller's onActivityResult receives this code.
        setResult(RESULT_OK);
        finish();
        AdHelper.Holder.getInstance().loadInterstitialAd(ExitActivity.this);
      }
    });
    findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
        AdHelper.Holder.getInstance().loadInterstitialAd(ExitActivity.this);
      }
    });
    AdHelper.Holder.getInstance().loadNativeAd(this, adContainer);
  }

  @Override
  public void onBackPressed() {
    // Does not call super: it sets the cancel result itself and finishes, the same as the no
    // button.
    setResult(RESULT_CANCELED);
    finish();
    AdHelper.Holder.getInstance().loadInterstitialAd(this);
  }

  /**
   * requestCode comes back in the caller's onActivityResult.
   */
  public static void startExitActivity(Activity activity, int requestCode) {
    Intent intent = new Intent(activity, ExitActivity.class);
    activity.startActivityForResult(intent, requestCode);
  }
}
