package com.ixlerel.dev352399.app751528;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * The preferences of PodcastPreferences, stored in the default shared preferences.
 */
public class PodcastPreferencesFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.podcast_preferences, rootKey);
    }
}
