/*
 * Hosts the podcast preferences screen: PodcastPreferencesFragment fills the content area, with a
 * toolbar whose up button closes the activity. A static helper reads the default play mode from
 * the default shared preferences, so other code can query it without opening this screen.
 */
package com.ixlerel.dev352399.app751528;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class PodcastPreferences extends AppCompatActivity {

    /**
     * Returns STREAM when nothing is stored. valueOf throws IllegalArgumentException if the stored
     * string is not the exact name of a PlayerType constant.
     */
    public static PlayerType getDefaultPlayMode(Context context) {
        PlayerType playerType = PlayerType.STREAM;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            String typeName = sharedPreferences.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name());
            playerType = PlayerType.valueOf(typeName);
        }

        return playerType;
    }

    protected Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_preferences_layout);
        // replace is used rather than add, so the content area holds a single preferences
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.podcast_pref_content, new PodcastPreferencesFragment()).commit();

        // toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // setup actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayShowCustomEnabled(false);

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.options_menu_preferences);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases this activity's ad resources each time it leaves the screen.
        AdLoader.release(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up finishes this activity instead of navigating to a parent, returning to whichever
            // screen opened it.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
