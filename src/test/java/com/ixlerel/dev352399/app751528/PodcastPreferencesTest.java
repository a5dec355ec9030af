/*
 * Opens the podcast preferences activity and checks two things: that picking an entry of the
 * DEFAULT_PLAY_MODE list preference changes what getDefaultPlayMode returns afterwards, and that
 * the up button finishes the screen.
 */
package com.ixlerel.dev352399.app751528;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    @Test
    public void choosingThePlayModeStoresItForGetDefaultPlayMode() {
        PodcastPreferences screen = Robolectric.setupActivity(PodcastPreferences.class);
        // Before any choice is made, the default play mode is STREAM.
        assertEquals(PlayerType.STREAM, PodcastPreferences.getDefaultPlayMode(screen));
        assertEquals("Preferences", screen.getSupportActionBar().getTitle().toString());

        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                screen.getSupportFragmentManager().findFragmentById(R.id.podcast_pref_content);
        ListPreference playMode = (ListPreference) fragment.findPreference("DEFAULT_PLAY_MODE");
        playMode.performClick();
        // The main looper is idled so that the choice dialog is actually showing before
        // getLatestDialog fetches it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // The second entry (position 1) is expected to map to DOWNLOAD_AND_PLAY. Idling again lets
        // the click's handling run before the mode is read.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PlayerType.DOWNLOAD_AND_PLAY, PodcastPreferences.getDefaultPlayMode(screen));
    }

    @Test
    public void upClosesTheScreen() {
        PodcastPreferences screen = Robolectric.setupActivity(PodcastPreferences.class);
        // A RoboMenuItem with android.R.id.home stands for the action bar's up arrow.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }
}
