/*
 * Walks from the popup's dots button to SettingsActivity. It then checks that a sync_frequency of
 * 3 makes GcmIntentService post only every third push.
 */
package com.alnolia.cosmote.cosmoteconferiencenotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void everyThirdMessageChosenFromPopupDotsIsAppliedByGcmIntentService() {
        ShowNotifTest.start("CONF-2026").mView.findViewById(R.id.dots).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        // The screen built from pref_settings is expected to hold five preferences.
        assertEquals(5, settings.getPreferenceScreen().getPreferenceCount());

        ((ListPreference) settings.findPreference("sync_frequency")).setValue("3");
        for (int i = 1; i <= 2; i++) {
            GcmIntentServiceTest.handle(GcmIntentServiceTest.push("title", "skipped"));
            assertEquals(0, GcmIntentServiceTest.posted().size());
        }
        GcmIntentServiceTest.handle(GcmIntentServiceTest.push("title", "third"));

        assertEquals(1, GcmIntentServiceTest.posted().size());
        // setValue on the ListPreference writes to the default preferences that the service reads.
        // After the third push posts, count is expected back at 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(settings).getInt("count", 0));
    }
}
