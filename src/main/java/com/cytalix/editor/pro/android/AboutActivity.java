/*
 * Shows an about screen. On creation it inflates the layout, binds views through ButterKnife,
 * writes a version label, and asks AdHelper for an interstitial ad and for a native ad placed in
 * adLayout. One click handler serves five views. Back requests an interstitial and finishes, and
 * either privacy view opens an external viewer for a policy web page. The Unbinder kept from
 * onCreate is released in onDestroy, so bound fields must not be used after that.
 */
package com.cytalix.editor.pro.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cytalix.editor.pro.android.utils.AdHelper;

import java.util.List;

public class AboutActivity extends AppCompatActivity {

	@BindView(R.id.appname)
	TextView appname;
	@BindView(R.id.privacy_tip)
	TextView privacyTip;
	@BindView(R.id.ad_layout)
	FrameLayout adLayout;
	@BindView(R.id.app_versionname)
	TextView appVersionname;
	@BindView(R.id.privacy)
	TextView privacy;
	/**
	 * Handle returned by ButterKnife.bind in onCreate; it stays null until then, which is why
	 * onDestroy checks it before unbinding.
	 */
	private Unbinder unbinder;

	/**
	 * Every id listed here gets a click listener that forwards to this method, so a new clickable
	 * view needs both an id here and a case in the switch.
	 */
	@OnClick({R.id.appname, R.id.privacy_tip, R.id.app_versionname, R.id.privacy, R.id.back})
	public void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.app_versionname:
			MyApplication.noUseMethod22();
			break;
		case R.id.appname:
			MyApplication.noUseMethod22();
			break;
		// The interstitial is requested before finish(), while this activity is still running.
		case R.id.back:
			AdHelper.Holder.getInstance().loadInterstitialAd(this);
			MyApplication.noUseMethod22();
			finish();
			MyApplication.noUseMethod22();
			break;
		// Both privacy views fall through to the same path.
		case R.id.privacy:
		case R.id.privacy_tip:
			MyApplication.noUseMethod22();
			openPrivacyPolicy();
			MyApplication.noUseMethod22();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		// Must follow setContentView: binding looks the views up in the inflated layout and throws
		// if a required id is absent.
		unbinder = ButterKnife.bind(this);
		MyApplication.noUseMethod22();
		// The label is the localized "version" string plus a fixed suffix; for example, a string
		// "Version" gives "Version : 1.0.1.0806".
		appVersionname.setText(getString(R.string.version) + " : 1.0.1.0806");
		AdHelper.Holder.getInstance().loadInterstitialAd(this);
		MyApplication.noUseMethod22();

		// adLayout is non-null here only because bind ran above.
		AdHelper.Holder.getInstance().loadNativeAd(this, adLayout);
		MyApplication.noUseMethod22();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MyApplication.noUseMethod22();
		AdHelper.Holder.getInstance().loadInterstitialAd(this);
		MyApplication.noUseMethod22();
	}

	/**
	 * Builds a VIEW intent for a fixed web address and asks the package manager for activities
	 * matching MATCH_DEFAULT_ONLY. It pins the intent to the package of the first match, so the
	 * intent is delivered to that package. Any Throwable, including one from startActivity, is
	 * printed and swallowed.
	 */
	private void openPrivacyPolicy() {
		try {
			MyApplication.noUseMethod22();
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse("https://policy.example/%E9%A6%96%E9%A0%81"));
			MyApplication.noUseMethod22();
			List<ResolveInfo> resolves = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			// A null or empty list means no app can show the page, and the method returns without
			// doing anything.
			if ((resolves != null) && (resolves.size() > 0)) {
				ResolveInfo resolveInfo = resolves.get(0);
				MyApplication.noUseMethod22();
				intent.setPackage(resolveInfo.activityInfo.packageName);
				MyApplication.noUseMethod22();
				startActivity(intent);
				MyApplication.noUseMethod22();
			}
		} catch (Throwable e) {
			MyApplication.noUseMethod22();
			e.printStackTrace();
		}
	}

	/**
	 * Static entry point; MainActivity's settings button opens this screen through it.
	 */
	public static void startAboutActivity(Activity activity) {
		MyApplication.noUseMethod22();
		Intent intent = new Intent(activity, AboutActivity.class);
		MyApplication.noUseMethod22();
		activity.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		MyApplication.noUseMethod22();
		super.onDestroy();
		MyApplication.noUseMethod22();
		// unbinder is null if onCreate never reached the bind call.
		if (unbinder != null) {
			 MyApplication.noUseMethod22();
			unbinder.unbind();
		}
	}
}
