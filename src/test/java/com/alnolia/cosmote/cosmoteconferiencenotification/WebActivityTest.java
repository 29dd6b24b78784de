/*
 * Checks the address WebActivity loads from a notification tap. It also checks that SharedData
 * works once the activity has started.
 */
package com.alnolia.cosmote.cosmoteconferiencenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void notificationTapLoadsWebAppWithItsIds() {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("notification_pressed", true)
                .putExtra("qid", "7")
                .putExtra("rid", "3")
                .putExtra("goto", "")
                .putExtra("refresh", Boolean.TRUE);

        WebActivity activity = Robolectric.buildActivity(WebActivity.class, tap).setup().get();

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("http://localhost:8080/?qid=7&rid=3", shadowOf(webView).getLastLoadedUrl());
        // A refresh of true makes the activity clear the WebView cache before loading.
        assertTrue(shadowOf(webView).wasClearCacheCalled());
    }

    @Test
    public void sessionValuesWorkOnceAppStartedAndUuidFallsBackToUdid() {
        // Starting the activity sets SharedData.context, through which SharedData reads its
        // values.
        Robolectric.buildActivity(WebActivity.class).setup();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("udid", "old-device-id").apply();

        SharedData.setConfid("42");

        assertEquals("42", SharedData.getConfid());
        // With only the udid key stored, getUUID is expected to return it.
        assertEquals("old-device-id", SharedData.getUUID());
    }
}
