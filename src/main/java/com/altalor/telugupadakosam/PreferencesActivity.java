package com.altalor.telugupadakosam;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: keyboard mode, Telugu font and reset history, kept in the default preferences.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
