/*
 * Drives the About screen as a user reaches it: storage is granted, home is launched, its settings
 * icon is clicked and the started intent is followed into AboutActivity. The test checks the
 * version label, then shows that the privacy links start nothing until the package manager holds
 * an activity for https VIEW intents, and that back finishes the screen.
 */
package com.cytalix.editor.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The About screen, reached from the home screen's settings icon.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsTheVersionOpensPrivacyOnlyWhenABrowserResolvesItAndBackCloses() throws Exception {
        // Without this grant, launch starts a permission request, and follow would read that
        // intent instead of the About screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = AppDriver.launch();
        home.findViewById(R.id.home_setting).performClick();
        AboutActivity about = AppDriver.follow(home, AboutActivity.class);

        assertEquals("Version : 1.0.1.0806", ((TextView) about.findViewById(R.id.app_versionname)).getText().toString());

        // No browser: nothing opens.
        about.findViewById(R.id.privacy).performClick();
        // Idling the main looper runs any work the click posted before checking that no activity
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(about).getNextStartedActivity());

        // A browser that opens https links.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(about.getPackageManager()).addActivityIfNotPresent(browser);
        // With this VIEW, DEFAULT, https filter registered, an https VIEW intent now resolves, so
        // each click below is expected to start one.
        shadowOf(about.getPackageManager()).addIntentFilterForActivity(browser, filter);
        for (int id : new int[]{R.id.privacy, R.id.privacy_tip}) {
            about.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertTrue(opened.getDataString().startsWith("https://"));
        }

        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }
}
