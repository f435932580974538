/*
 * Home screen. Three layouts open GalleryActivity with a mode constant, the settings icon opens
 * AboutActivity, and back launches ExitActivity for a result; an OK result finishes this activity.
 * On creation it requests external storage write access on API 23 and up, binds views, and
 * schedules a native ad load after 2000 ms. A refused permission leads to one of two
 * non-cancelable dialogs. One gives a rationale and requests again; the other, used when the
 * system won't prompt again, sends the user to the app's settings, and both finish the activity
 * from their negative buttons.
 */
package com.cytalix.editor.pro.android;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cytalix.editor.pro.android.utils.AdHelper;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {
	/**
	 * Request code for ExitActivity, checked in onActivityResult. It has the same value as the
	 * storage request code, but permission results and activity results arrive through separate
	 * callbacks.
	 */
	public static final int REQUEST_CODE = 1;
	@BindView(R.id.home_setting)
	ImageView homeSetting;
	@BindView(R.id.home_slim_layout)
	LinearLayout homeSlimLayout;
	@BindView(R.id.home_sexy_layout)
	LinearLayout homeSexyLayout;
	@BindView(R.id.home_taller_layout)
	LinearLayout homeTallerLayout;
	@BindView(R.id.ad_layout)
	FrameLayout adLayout;
	/**
	 * Holds one entry; the permission check and the rationale test both read index 0.
	 */
	String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Set when the settings dialog is shown and cleared by its dismiss listener; it blocks a
	 * second show while one is up.
	 */
	private boolean settingsDialogShowing;
	public static final int STORAGE_PERMISSON_REQUESTCODE = 1;
	/**
	 * Kept so that showDialog(List) can skip when a rationale dialog is already on screen.
	 */
	private AlertDialog permissionDialog;
	private AlertDialog settingsDialog;

	@Override
	public void onBackPressed() {
		// No super call, so back never finishes this activity directly; that happens only through
		// onActivityResult.
		ExitActivity.startExitActivity(this, REQUEST_CODE);
		AdHelper.Holder.getInstance().loadInterstitialAd(this);
	}

	@OnClick({R.id.home_setting, R.id.home_sexy_layout, R.id.home_slim_layout, R.id.home_taller_layout})
	public void onViewClicked(View view) {
		MyApplication.noUse = true;
		int mode;
		switch (view.getId()) {
		case R.id.home_slim_layout:
			MyApplication.noUse = true;
			mode = GalleryActivity.TYPE_TO_SLIM;
			break;
		case R.id.home_sexy_layout:
			mode = GalleryActivity.TYPE_TO_SEXY;
			MyApplication.noUse = true;
			break;
		case R.id.home_taller_layout:
			mode = GalleryActivity.TYPE_TO_TALLER;
			MyApplication.noUse = true;
			break;
		// Settings returns early and never reaches the gallery launch.
		case R.id.home_setting:
			AboutActivity.startAboutActivity(this);
			MyApplication.noUse = true;
			return;
		default:
			mode = -1;
			break;
		}
		MyApplication.noUse = true;
		GalleryActivity.startGalleryActivity(this, mode);
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP removes the activities above an existing MainActivity in the task
	 * and hands it the intent instead of creating a new instance.
	 */
	public static void startMainActivityClearTop(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		MyApplication.noUse = true;
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		MyApplication.noUse = true;
		activity.startActivity(intent);
	}

	public void noUseMethod1() {
		MyApplication.noUse = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.noUse = true;
		MyApplication.noUseMethod22();
		setContentView(R.layout.activity_main);
		MyApplication.noUseMethod22();

		// Requested before binding; the answer arrives later in onRequestPermissionsResult.
		requestStoragePermission();
		MyApplication.noUse = true;
		MyApplication.noUseMethod22();
		MyApplication.noUseMethod22();
		// bind
		ButterKnife.bind(this);
		MyApplication.noUseMethod22();
		MyApplication.noUseMethod22();

		// The native ad loads 2000 ms after onCreate; adLayout has been bound before this is
		// scheduled.
		MyApplication.postDelayedRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyApplication.noUse = true;
				MyApplication.noUseMethod22();
				AdHelper.Holder.getInstance().loadNativeAd(MainActivity.this, adLayout);
				MyApplication.noUseMethod22();
			}
		}, 2000);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		MyApplication.noUseMethod22();
		if (requestCode == STORAGE_PERMISSON_REQUESTCODE) {
			MyApplication.noUse = true;
			MyApplication.noUseMethod22();

			MyApplication.noUseMethod22();
			// Before API 23 permissions are granted at install, so no result is examined. An
			// interrupted request delivers empty arrays, which count as a cancel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
				MyApplication.noUseMethod22();
				MyApplication.noUse = true;
				// Only index 0 is read, since only one permission is ever requested.
				int writePermission = grantResults[0];
				MyApplication.noUseMethod22();

				if (writePermission != PackageManager.PERMISSION_GRANTED) {
					MyApplication.noUseMethod22();
					MyApplication.noUse = true;
					MyApplication.noUseMethod22();
					// True when the user refused without choosing never ask again, so a rationale
					// with a retry is offered. False after a permanent refusal, when only the
					// settings screen can grant access.
					if (shouldShowRequestPermissionRationale(storagePermissions[0])) {
						MyApplication.noUseMethod22();
						showDialog(Arrays.asList(storagePermissions));
						MyApplication.noUseMethod22();
					} else {
						MyApplication.noUse = true;
						MyApplication.noUseMethod22();
						showSettingsDialog(Arrays.asList(storagePermissions));
						MyApplication.noUseMethod22();
						MyApplication.noUse = true;
					}
				} else {
					MyApplication.noUseMethod22();
					MyApplication.noUse = true;
					MyApplication.noUseMethod22();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the exit screen closes the home screen; a cancel keeps it open.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * Skips when a rationale dialog is already showing or the activity is finishing, so dialogs
	 * don't stack.
	 */
	public void showDialog(List<String> list) {
		MyApplication.noUse = true;
		MyApplication.noUseMethod22();
		if ((permissionDialog != null && permissionDialog.isShowing()) || isFinishing()) {
			MyApplication.noUse = true;
			return;
		}
		MyApplication.noUseMethod22();
		permissionDialog = showDialog(list, this);
	}

	/**
	 * Builds the settings dialog once and reuses it on later calls. The guard above and
	 * settingsDialogShowing both stop a second show.
	 */
	private void showSettingsDialog(List<String> list) {
		MyApplication.noUseMethod22();
		if ((settingsDialog != null && settingsDialog.isShowing()) || isFinishing()) {
			return;
		}
		MyApplication.noUseMethod22();
		if (settingsDialog == null) {
			MyApplication.noUseMethod22();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			MyApplication.noUse = true;

			builder.setPositiveButton(getResources().getString(R.string.open_permission), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.noUseMethod22();
					try {
						MyApplication.noUseMethod22();
						// Opens the system details page for this app. If that throws, the general
						// settings screen opens instead, and the activity finishes either way.
						startActivity(getAppDetailsSettingsIntent(getPackageName()));
						MyApplication.noUse = true;
						MyApplication.noUseMethod22();
					} catch (Exception e) {
						MyApplication.noUseMethod22();
						MyApplication.noUse = true;
						e.printStackTrace();
						MyApplication.noUse = true;
						MyApplication.noUseMethod22();
						startActivity(getSettingIntent());
					}
					finish();
					MyApplication.noUseMethod22();
					dialog.dismiss();
				}
			});


			builder.setNegativeButton(getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {


					finish();
					MyApplication.noUseMethod22();
					MyApplication.noUseMethod22();
					dialog.dismiss();
					MyApplication.noUseMethod22();
				}
			});


			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					MyApplication.noUseMethod22();
					MyApplication.noUseMethod22();
					MyApplication.noUseMethod22();
					settingsDialogShowing = false;
					MyApplication.noUseMethod22();
					MyApplication.noUseMethod22();
				}
			});


			MyApplication.noUseMethod22();
			settingsDialog = builder.create();
			MyApplication.noUseMethod22();
		}


		MyApplication.noUseMethod22();
		if (!settingsDialogShowing) {
			MyApplication.noUseMethod22();
			// For example, list.toString() gives "[android.permission.WRITE_EXTERNAL_STORAGE]",
			// which contains the substring, so the message is set. Any other list leaves the
			// dialog without this message.
			if (list.toString().contains("WRITE_EXTERNAL_STORAGE")) {
				settingsDialog.setMessage(getResources().getString(R.string.home_open_setting));

			}
			MyApplication.noUseMethod22();
			// Non-cancelable, so the dialog closes only through its two buttons, and both finish
			// the activity.
			settingsDialog.setCancelable(false);
			settingsDialog.show();
			MyApplication.noUseMethod22();
			settingsDialogShowing = true;
		}
	}

	/**
	 * Builds an intent for the system app-details screen; for a package named com.example.app the
	 * data is "package:com.example.app". NEW_TASK lets the intent start from any context.
	 */
	public static Intent getAppDetailsSettingsIntent(String packageName) {
		MyApplication.noUse = true;
		MyApplication.noUseMethod22();
		return new Intent()
				.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
				.setData(Uri.parse("package:" + packageName))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	private void requestStoragePermission() {
		MyApplication.noUseMethod22();
		// Below API 23 nothing is requested, because permissions are granted at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			MyApplication.noUse = true;
			MyApplication.noUseMethod22();
			if (ContextCompat.checkSelfPermission(this, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
				MyApplication.noUse = true;
				MyApplication.noUseMethod22();
				ActivityCompat.requestPermissions(this, storagePermissions, STORAGE_PERMISSON_REQUESTCODE);
				MyApplication.noUseMethod22();
			} else {
				MyApplication.noUseMethod22();
				MyApplication.noUseMethod22();
			}
		}

	}

	/**
	 * Builds and shows a non-cancelable rationale dialog on hostActivity, with texts taken from
	 * the application context. If the list mentions write storage, the negative button finishes
	 * hostActivity; otherwise it dismisses the dialog and finishes this activity. Returns the
	 * shown dialog so the caller can track it.
	 */
	public AlertDialog showDialog(final List<String> permissionList, final Activity hostActivity) {
		MyApplication.noUseMethod22();
		AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
		MyApplication.noUseMethod22();
		MyApplication.noUseMethod22();
		builder.setMessage(MyApplication.getApplication().getText(R.string.home_check_app_per));
		MyApplication.noUse = true;
		builder.setPositiveButton(MyApplication.getApplication().getText(R.string.home_open_per), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MyApplication.noUseMethod22();
				// The new result returns to onRequestPermissionsResult.
				ActivityCompat.requestPermissions(hostActivity, permissionList.toArray(new String[permissionList.size()]), STORAGE_PERMISSON_REQUESTCODE);
				MyApplication.noUseMethod22();
			}
		});
		MyApplication.noUseMethod22();
		if (permissionList.toString().contains("WRITE_EXTERNAL_STORAGE")) {
			builder.setNegativeButton(MyApplication.getApplication().getText(R.string.home_close_app), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.noUseMethod22();
					hostActivity.finish();
					MyApplication.noUseMethod22();
				}
			});
		} else {
			MyApplication.noUseMethod22();
			builder.setNegativeButton(MyApplication.getApplication().getText(R.string.back), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.noUseMethod22();
					dialog.dismiss();
					MyApplication.noUseMethod22();
					finish();
				}
			});
		}
		AlertDialog localAlertDialog = builder.create();
		localAlertDialog.setCancelable(false);
		MyApplication.noUseMethod22();
		localAlertDialog.show();
		MyApplication.noUseMethod22();
		return localAlertDialog;
	}

	/**
	 * Fallback intent for the top-level system settings screen, used when the app-details intent
	 * fails to start.
	 */
	public static Intent getSettingIntent() {
		MyApplication.noUseMethod22();
		return new Intent()
				.setAction("android.settings.SETTINGS")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
