/*
 * Tests home under Robolectric. A launch without the grant makes home start a permission request
 * intent; deny answers it with names and results arrays, and the rationale flag set on the shadow
 * package manager decides which dialog follows, each found as the latest dialog by its message.
 * Other tests cover the delayed ad view, the tiles' extra_type, and two exit activities whose
 * result codes are handed back to home by hand.
 */
package com.cytalix.editor.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Start, the storage permission and its two dialogs, the home tiles, and the exit prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Matches STORAGE index for index: its one permission is denied.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    @Test
    public void startShowsHomeAsksForStorageAndLoadsTheAdAfterTwoSeconds() {
        MainActivity home = AppDriver.launch();

        assertTrue(home.findViewById(R.id.home_slim_layout).isShown());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(MainActivity.STORAGE_PERMISSON_REQUESTCODE, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        ViewGroup adLayout = home.findViewById(R.id.ad_layout);
        // After 1900 ms there is no ad, and after 2100 ms there is one, so the ad is added between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, adLayout.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Ad", ((TextView) adLayout.getChildAt(0)).getText().toString());
    }

    @Test
    public void aGrantedPermissionIsNotAskedFor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertEquals(null, shadowOf(AppDriver.launch()).getLastRequestedPermission());
    }

    @Test
    public void aDenialThatMayBeAskedAgainShowsTheRationale() {
        // A true rationale flag makes a denial show the home_check_app_per dialog rather than the
        // settings one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        MainActivity home = AppDriver.launch();
        ShadowActivity.PermissionsRequest first = shadowOf(home).getLastRequestedPermission();

        deny(home);
        AlertDialog rationale = latestAlertDialog(home.getString(R.string.home_check_app_per));
        // Its open button asks again.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new request object shows home asked a second time.
        assertNotSame(first, shadowOf(home).getLastRequestedPermission());
        assertEquals(STORAGE[0], shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(home.isFinishing());

        // Denied again: its close button closes the app.
        deny(home);
        // The second denial brings the same dialog back; its negative button finishes home.
        latestAlertDialog(home.getString(R.string.home_check_app_per)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aDenialForGoodShowsTheSettingsDialog() {
        // A false rationale flag stands for a denial for good, so the settings dialog is expected.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        MainActivity home = AppDriver.launch();
        deny(home);
        latestAlertDialog(home.getString(R.string.home_open_setting)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The package URI points the settings screen at this app.
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
        assertTrue(home.isFinishing());

        // Its back button only closes the app.
        MainActivity again = AppDriver.launch();
        deny(again);
        // Clearing leftover started intents lets the null check below see only what the back
        // button starts.
        shadowOf(again).clearNextStartedActivities();
        latestAlertDialog(again.getString(R.string.home_open_setting)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void anInterruptedRequestIsLeftAsACancel() {
        MainActivity home = AppDriver.launch();
        // Android answers an interrupted request with no data, so both arrays are empty.
        Intent request = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null);
        // Robolectric resets the latest dialog between tests, so null here means this launch
        // showed none.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(home.isFinishing());
    }

    @Test
    public void tilesOpenTheGalleryInTheirModeAndSettingsOpensAbout() {
        MainActivity home = AppDriver.launch();
        int[] tiles = {R.id.home_slim_layout, R.id.home_sexy_layout, R.id.home_taller_layout};
        // Tile i sends extra_type i + 1, so slim, sexy and taller are 1, 2 and 3.
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // ButterKnife's listener takes the next click once the main thread has run again.
            shadowOf(Looper.getMainLooper()).idle();
            Intent gallery = shadowOf(home).getNextStartedActivity();
            assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
            assertEquals(i + 1, gallery.getIntExtra("extra_type", 0));
        }
        home.findViewById(R.id.home_setting).performClick();
        // follow asserts the started intent names AboutActivity.
        AppDriver.follow(home, AboutActivity.class);
    }

    @Test
    public void backAsksToExitAndOnlyYesClosesHome() {
        // Each pass launches a new home and leaves ExitActivity one way: yes, no or the back key.
        String[] answers = {"yes", "no", "back"};
        for (String answer : answers) {
            MainActivity home = AppDriver.launch();
            home.onBackPressed();
            // Home starts ExitActivity for a result, so its result code is handed back below
            // through receiveResult.
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(ExitActivity.class.getName(), started.intent.getComponent().getClassName());
            ExitActivity exit = org.robolectric.Robolectric.buildActivity(ExitActivity.class, started.intent).setup().get();
            if (answer.equals("yes")) {
                exit.findViewById(R.id.yes).performClick();
            } else if (answer.equals("no")) {
                exit.findViewById(R.id.no).performClick();
            } else {
                exit.onBackPressed();
            }
            assertTrue(exit.isFinishing());
            shadowOf(home).receiveResult(started.intent, shadowOf(exit).getResultCode(), null);
            // Only yes finishes home; the answer serves as the failure message.
            assertEquals(answer, answer.equals("yes"), home.isFinishing());
        }
    }

    @Test
    public void exitConfirmReturnsOkOnlyForExit() {
        // 0 marks the back-key case; results line up with buttons index for index.
        int[] buttons = {R.id.exit, R.id.cancel, 0};
        int[] results = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_CANCELED};
        for (int i = 0; i < buttons.length; i++) {
            MainActivity home = AppDriver.launch();
            ExitConfirmActivity.startExitConfirmActivity(home, 7);
            // peek leaves the intent queued so follow can still take it; 7 shows the request code
            // is passed through.
            assertEquals(7, shadowOf(home).peekNextStartedActivityForResult().requestCode);
            ExitConfirmActivity confirm = AppDriver.follow(home, ExitConfirmActivity.class);
            if (buttons[i] == 0) {
                confirm.onBackPressed();
            } else {
                confirm.findViewById(buttons[i]).performClick();
            }
            assertTrue(confirm.isFinishing());
            assertEquals(results[i], shadowOf(confirm).getResultCode());
        }
    }

    /**
     * Answers the last permission request with a denial, the way Android delivers it.
     */
    private static void deny(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        // Home's request arrives as a started intent with the permission request action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, DENIED);
        // RESULT_OK with the names and results extras is how a finished request comes back.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static AlertDialog latestAlertDialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Dialogs are told apart by the text in the platform's message view.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }
}
