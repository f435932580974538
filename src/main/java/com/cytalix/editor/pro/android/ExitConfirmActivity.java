/*
 * Exit prompt with its own layout, started for a result. Cancel and back return RESULT_CANCELED
 * and request an interstitial. Exit returns RESULT_OK and finishes with no ad request. A native ad
 * fills the ad_layout container on creation.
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

public class ExitConfirmActivity extends AppCompatActivity {
	LinearLayout adContainer;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_confirm_activity);
		// Container for the native ad requested at the end of onCreate.
		adContainer = findViewById(R.id.ad_layout);
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
				AdHelper.Holder.getInstance().loadInterstitialAd(ExitConfirmActivity.this);
			}
		});
		findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The exit path requests no interstitial, unlike cancel and back.
				setResult(RESULT_OK);
				finish();
			}
		});
		AdHelper.Holder.getInstance().loadNativeAd(this, adContainer);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
		AdHelper.Holder.getInstance().loadInterstitialAd(this);
	}

	/**
	 * requestCode comes back in the caller's onActivityResult.
	 */
	public static void startExitConfirmActivity(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ExitConfirmActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
}
