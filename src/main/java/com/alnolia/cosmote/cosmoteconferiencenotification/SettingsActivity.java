package com.alnolia.cosmote.cosmoteconferiencenotification;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that GcmIntentService reads from the default SharedPreferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_settings);
    }
}
