package com.ixlerel.dev352399.app751528;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the radio screen under Robolectric, which starts no service and plays no
 * media by itself: the stations' streams are registered as media, the playback service is the one
 * bound, and every intent the app starts is handed to its service.
 */
class RadioHost {
    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audioService = Robolectric.buildService(AudioService.class).create().get();

    RadioHost() {
        for (String station : app.getResources().getStringArray(R.array.Shoutcastradio_1593673331_3db4468e2e_track_files)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station), new ShadowMediaPlayer.MediaInfo(3600000, 100));
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audioService.onBind(null));
    }

    /** Hands each started intent to its service, until none is left. */
    void runServices() {
        for (Intent intent; (intent = next()) != null; ) {
            String service = intent.getComponent().getClassName();
            if (service.equals(Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.class.getName())) {
                Robolectric.buildService(Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
            } else if (service.equals(AudioService.class.getName())) {
                audioService.onStartCommand(intent, 0, 0);
            }
        }
    }

    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }
}
