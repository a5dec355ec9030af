/*
 * Shows a radio playlist in a RecyclerView, plays it through a bound AudioService, and has a
 * playlist manager service load, expand and save the playlist as a JSON file. onCreate picks the
 * source. An expandable playlist is requested from the manager, and PlaylistManagerReceiver later
 * takes the result from the manager's static current playlist. Any other playlist is built at once
 * from four parallel resource string arrays. Button, list and menu actions go to AudioService as
 * intents, and its local broadcasts come back to AudioServiceReceiver, which updates the title,
 * elapsed time, play/pause buttons and blinking. onStart binds the service and registers the
 * receivers, and onStop saves the playlist, unbinds and unregisters. The playlist and audioService
 * fields, the pendingPerm pair for setting sounds and the trackInfo fields for the info dialog are
 * shared across these paths.
 */
package com.ixlerel.dev352399.app751528;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ObjectsCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Shoutcastradio_1593673331_3db4468e2e extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Set in onCreate and used in onStart and onStop to register and unregister the three
     * receivers. They therefore hear only broadcasts sent inside this process through
     * LocalBroadcastManager.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Context menu group ids. onCreateItemContextMenu passes one as the groupId of each entry and
     * the list position as its item id. onContextItemSelected switches on the group id alone, so
     * each value must differ from every other group id here.
     */
    private static final int CONTEXT_MENU_RINGTONE_GROUP_ID = 1;

    private static final int CONTEXT_MENU_NOTIFICATION_SOUND_GROUP_ID = 2;

    private static final int CONTEXT_MENU_ALARM_SOUND_GROUP_ID = 3;

    private static final int CONTEXT_MENU_SHARE_GROUP_ID = 4;

    /**
     * Ids 11 to 19 pick the download, cache and playback actions in onContextItemSelected. They
     * share one numbering with the ids 1 to 4 and 6 above.
     */
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP_ID = 11;

    private static final int CONTEXT_MENU_DOWNLOAD_GROUP_ID = 12;

    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP_ID = 13;

    private static final int CONTEXT_MENU_PLAY_GROUP_ID = 14;

    private static final int CONTEXT_MENU_STREAM_GROUP_ID = 15;

    private static final int CONTEXT_MENU_PAUSE_GROUP_ID = 16;

    private static final int CONTEXT_MENU_STOP_GROUP_ID = 17;

    private static final int CONTEXT_MENU_MARK_PLAYED_GROUP_ID = 18;

    private static final int CONTEXT_MENU_DELETE_GROUP_ID = 19;

    /**
     * This group is tested before the switch in onContextItemSelected. It starts a track-info
     * lookup instead of an action.
     */
    private static final int CONTEXT_MENU_TRACK_INFO_GROUP_ID = 6;

    /**
     * Ids for the managed-dialog API (showDialog, onCreateDialog, onPrepareDialog). They are a
     * separate numbering from the context menu groups, so sharing the value 2 with a group id does
     * not clash.
     */
    private static final int DIALOG_TRACK_INFO_ID = 2;

    /**
     * The indeterminate "getting track info" dialog. Preparing it starts the lookup, and the
     * lookup's result replaces it with DIALOG_TRACK_INFO_ID.
     */
    private static final int PROGRESS_DIALOG_ID = 3;

    /**
     * Request code for the system write-settings screen, handled in onActivityResult. It is kept
     * apart from the REQUEST_SET_ codes 1 to 3, which go to requestPermissions and return through
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_SYSTEM_SETTINGS = 50;

    /**
     * The REQUEST_SET_ codes are used three ways: as permission request codes, as the value parked
     * in pendingPermRequest, and as the switch keys that choose the RingtoneManager type. -1 in
     * pendingPermRequest means no request is pending.
     */
    private static final int REQUEST_SET_RINGTONE = 1;

    private static final int REQUEST_SET_NOTIFICATION = 2;

    private static final int REQUEST_SET_ALARM = 3;

    /**
     * Actions sent to the playlist manager service. LOAD reads the saved JSON file, SAVE writes
     * it, and EXPAND rebuilds the item list from resource arrays.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.action.LOAD";

    private static final String ACTION_SAVE = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.action.SAVE";

    private static final String ACTION_EXPAND = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.action.EXPAND";

    /**
     * Action on the intent used to bind AudioService in onStart.
     */
    private static final String ACTION_START = "com.ixlerel.dev352399.app751528.audio.action.START";

    /**
     * Extras for the playlist manager. FILENAME names the JSON file. MAX_AGE_MILLISECS goes with
     * LOAD. The four _RES_ID extras carry the resource array ids that EXPAND turns into items.
     * SAVE_AFTER_EXPANDING asks the manager to save once expansion finishes.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Read from BROADCAST_PLAYLIST_ERROR and parsed with ExpandStatus.valueOf.
     */
    private static final String EXTRA_STATUS = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.STATUS";

    /**
     * Extras exchanged with AudioService. TRACK_INDEX and PLAYER_TYPE go out on play intents.
     * STATE, SEEK_POSITION, NOW_PLAYING_TEXT and ERROR_MESSAGE come back on its broadcasts.
     */
    private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev352399.app751528.extra.TRACK_INDEX";

    private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev352399.app751528.extra.PLAYER_TYPE";

    private static final String EXTRA_STATE = "com.ixlerel.dev352399.app751528.extra.STATE";

    private static final String EXTRA_SEEK_POSITION = "com.ixlerel.dev352399.app751528.extra.SEEK_POSITION";

    private static final String EXTRA_NOW_PLAYING_TEXT = "com.ixlerel.dev352399.app751528.extra.NOW_PLAYING_TEXT";

    private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev352399.app751528.extra.ERROR_MESSAGE";

    /**
     * Extras sent to SetRingtoneService by setAsSound: the parcelable item, the playlist's audio
     * folder and a RingtoneManager type.
     */
    private static final String EXTRA_AUDIO_ITEM = "com.ixlerel.dev352399.app751528.SetRingtoneService.AUDIO_ITEM";

    private static final String EXTRA_AUDIO_FOLDER = "com.ixlerel.dev352399.app751528.SetRingtoneService.AUDIO_FOLDER";

    private static final String EXTRA_RINGTONE_TYPE = "com.ixlerel.dev352399.app751528.SetRingtoneService.RINGTONE_TYPE";

    /**
     * Result broadcasts from SetRingtoneService, heard by SetRingtoneReceiver.
     */
    private static final String ACTION_RINGTONE_SET = "com.ixlerel.dev352399.app751528.SetRingtoneService.RINGTONE_SET";

    private static final String ACTION_RINGTONE_ERROR = "com.ixlerel.dev352399.app751528.SetRingtoneService.ERROR";

    /**
     * Both are read from the launching intent in onCreate. AutoPlayTrack is a list index, with -1
     * when absent. fromNotification suppresses auto-play of the first track.
     */
    private static final String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";

    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    /**
     * Broadcasts from AudioService, all registered together in onStart for AudioServiceReceiver.
     */
    private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev352399.app751528.broadcast.STATE_CHANGED";

    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev352399.app751528.broadcast.NOW_PLAYING_TEXT_CHANGED";

    private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev352399.app751528.broadcast.POSITION_CHANGED";

    private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev352399.app751528.broadcast.TRACK_CHANGED";

    private static final String BROADCAST_ERROR = "com.ixlerel.dev352399.app751528.broadcast.ERROR";

    /**
     * Broadcasts from the playlist manager, registered in onStart for PlaylistManagerReceiver.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_ERROR = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.broadcast.ERROR";

    /**
     * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingConfig;

    /**
     * -1 means not yet read. onCreate fills it from AppConfig, and it is later passed to
     * AppConfig.getAppName to build fallback share text.
     */
    int themeColor = -1;

    /**
     * Status bar color handed to onToolbarSwatchReady, which also paints the music controls
     * background with it.
     */
    private int toolbarSwatchColor;

    private static boolean defaultFlag = true;

    /**
     * Static, so one checker is shared by every instance of this activity. isParentReachable
     * queries it with the fixed view mode "material".
     */
    private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

    private int pendingPermRequest = -1;

    private int pendingPermPosition = -1;

    /**
     * Track index requested by the launching intent. It is used once, by refreshPlaylistAdapter or
     * onServiceConnected, whichever first has both a playlist and a service, and then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Reloaded from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Views are cached here and looked up again when null. trackTitleView is cleared on purpose in
     * playTrackAt and onStop, because updateNowPlayingUi reads a null view as a sign that the
     * title must be refreshed from the service.
     */
    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    private TextView trackTitleView;

    /**
     * The last text passed to setTrackTitle. It is saved in instance state and compared with the
     * no_track placeholder when playback stops.
     */
    private String statusText;

    /**
     * The playlist shown by this screen. It is replaced when the manager broadcasts a loaded or
     * expanded playlist, and by the service's own instance when onServiceConnected finds the
     * service already on the same playlist.
     */
    private Playlist playlist;

    private TextView timeCurrentView;

    private SeekBar seekBar;

    /**
     * Created once by showToast and reused, so a new message replaces the text of the visible
     * toast instead of queueing another toast.
     */
    private Toast toast = null;

    /**
     * -1 - 536870912 evaluates to 0xDFFFFFFF as an int. applyThemeColor overwrites both values,
     * and toolbarColor keeps this starting value only if no toolbar theme is found and no color is
     * given.
     */
    private int toolbarColor = -1 - 536870912;

    private int toolbarAccent = -1 - 536870912;

    /**
     * serviceBound is set by the connection callback. bindRequested is set as soon as bindService
     * is called, so onStart does not bind a second time while a connection is still pending.
     * onStop clears both after unbinding.
     */
    private boolean serviceBound = false;

    private boolean bindRequested = false;

    /**
     * Taken from the binder's reference in onServiceConnected and cleared only in onDestroy. It
     * can still be non-null after onStop unbinds, and it can be null before the first connection,
     * so callers check it.
     */
    private AudioService audioService;

    /**
     * Set by cacheConnection. When it is null, the download, delete and cancel paths either fall
     * back to starting AudioCacheService with an intent or do nothing.
     */
    private AudioCacheService audioCacheService;

    private AudioCacheService cacheSession;

    private boolean audioCacheBound;

    /**
     * A non-null receiver means it is registered. onStart registers only null ones, and onStop
     * unregisters them and sets them back to null, so no receiver is registered twice.
     */
    private AudioServiceReceiver audioReceiver;

    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Feature switches that decide which context menu entries are added and honoured.
     * shareMenuAllowed also decides whether the share action stays in the options menu.
     */
    private boolean ringtoneAllowed = false;

    private boolean notificationAllowed = false;

    private boolean alarmAllowed = false;

    private boolean shareAllowed = true;

    private boolean shareMenuAllowed = true;

    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    /**
     * Non-null only while the menu has a refresh item, which happens when needRefreshAction is
     * true. startRefreshSpinner puts a ProgressBar in its action view.
     */
    private MenuItem refreshMenuItem;

    /**
     * True when a spinner was requested before the menu item existed. It is saved in instance
     * state so the spinner survives recreation.
     */
    private boolean spinnerPending;

    /**
     * True for expandable playlists. onCreateOptionsMenu uses it to keep or remove the refresh
     * item.
     */
    private boolean needRefreshAction;

    private boolean playlistExpandable;

    /**
     * True only on a fresh creation that did not come from the notification. It asks for track 0
     * to start if the service is idle, and it is cleared after the first check that has both a
     * playlist and a service.
     */
    private boolean autoPlayPending;

    /**
     * Toggled by each blinkTimer run to alternate the visibility of the time text.
     */
    private boolean timeVisible = false;

    /**
     * Created on the thread that builds the activity. Loader callbacks post their dialog and UI
     * work through it.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Sets a list item as ringtone, notification or alarm sound once WRITE_EXTERNAL_STORAGE is
     * granted. requestCode is one of the REQUEST_SET_ values and position is the list index. Both
     * are parked in pendingPermRequest and pendingPermPosition so the dialog, the permission result or
     * the settings result can finish the job. They are reset to -1 when it ends.
     */
    private void setAsSoundWithPermission(final int requestCode, int position) {
        pendingPermRequest = requestCode;
        pendingPermPosition = position;
        // The write-settings grant was checked by the caller. Storage permission is checked here,
        // and with it already granted the sound is set at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The system asks for an explanation first. The request is made only after the user
            // confirms the dialog, and it uses the code still parked in pendingPermRequest.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1593673331_3db4468e2e.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermRequest);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermRequest = -1;
                                pendingPermPosition = -1;
                                break;
                        }
                    }
                };
                final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermRequest = -1;
                        pendingPermPosition = -1;
                    }
                };
                // Returning leaves the pending fields set. The dialog buttons,
                // onRequestPermissionsResult or a cancel will finish or clear them.
                showConfirmDialog(getString(R.string.file_save_permission_request), saveListener, cancelListener);
                return;
            }
            // With no explanation needed, the request goes straight out. The result arrives in
            // onRequestPermissionsResult, which reads the position from pendingPermPosition.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
            return;
        }
        // Permission is already held. An unknown requestCode matches no case, sets nothing, and
        // still has its pending fields cleared below.
        switch(requestCode) {
            case REQUEST_SET_RINGTONE:
                setAsSound(pendingPermPosition, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_SET_NOTIFICATION:
                setAsSound(pendingPermPosition, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_SET_ALARM:
                setAsSound(pendingPermPosition, RingtoneManager.TYPE_ALARM);
                break;
        }
        pendingPermRequest = -1;
        pendingPermPosition = -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes are the REQUEST_SET_ values passed to requestPermissions. Only a grant in
        // the first result starts setAsSound, using the position parked in pendingPermPosition.
        switch(requestCode) {
            case REQUEST_SET_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_SET_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_SET_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending pair is cleared whatever the outcome, including for codes handed to super.
        pendingPermRequest = -1;
        pendingPermPosition = -1;
    }

    /**
     * Asks through a confirm dialog for the user to open the system write-settings page for this
     * package. The choice comes back in onActivityResult with REQUEST_CODE_SYSTEM_SETTINGS, which
     * retries setAsSoundWithPermission with the values parked here. Negative, back and outside
     * taps clear them.
     */
    private void requestWriteSettingsPermission(int requestCode, int position) {
        pendingPermRequest = requestCode;
        pendingPermPosition = position;
        final DialogInterface.OnClickListener requestListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: uri opens the settings entry for this app's own package
                        // instead of the general list.
                        writeSettingsIntent.setData(Uri.parse("package:com.ixlerel.dev352399.app751528"));
                        startActivityForResult(writeSettingsIntent, REQUEST_CODE_SYSTEM_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermRequest = -1;
                        pendingPermPosition = -1;
                        break;
                }
            }
        };
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermRequest = -1;
                pendingPermPosition = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), requestListener, cancelListener);
    }

    /**
     * Only the write-settings screen is handled here. The grant is judged by calling
     * canWriteSettings again, not by resultCode, and super is called for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_CODE_SYSTEM_SETTINGS:
                if (canWriteSettings()) {
                    // Both fields must still hold values. A -1 means a dialog was dismissed or an
                    // earlier result already cleared them.
                    if (pendingPermRequest != -1 && pendingPermPosition != -1) {
                        setAsSoundWithPermission(pendingPermRequest, pendingPermPosition);
                    }
                } else {
                    pendingPermRequest = -1;
                    pendingPermPosition = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Below API 23 there is no runtime write-settings grant, so the check passes.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE. A missing
     * manager counts as available. False blocks setting a ringtone and hides the ringtone menu
     * entry.
     */
    private boolean isCellularAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only MEDIA_MOUNTED counts, so a read-only mount fails this check. CacheSyncTask accepts
     * read-only as well.
     */
    private static boolean isExternalStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(externalStorageState);
    }

    /**
     * Guards run in order: storage mounted, playlist present, index valid, item not a live stream,
     * and for ringtones a phone present. A request passing all of them is handed to
     * SetRingtoneService, which reports back through ACTION_RINGTONE_SET or ACTION_RINGTONE_ERROR.
     * Each failed guard shows a long toast instead.
     */
    private void setAsSound(int position, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            // getRingtoneTypeName throws for any type other than ringtone, notification or alarm.
            // Callers pass only those three.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem soundItem = null;
            // An out-of-range position leaves soundItem null, which leads to the
            // could-not-get-selected-item toast below.
            if (playlist.isValidIndex(position)) {
                soundItem = playlist.getItem(position);
            }
            if (soundItem != null) {
                if (soundItem.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }
                if (!isCellularAvailable()) {
                    if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                serviceIntent.putExtra(EXTRA_AUDIO_ITEM, soundItem);
                serviceIntent.putExtra(EXTRA_AUDIO_FOLDER, playlist.audioFolder);
                serviceIntent.putExtra(EXTRA_RINGTONE_TYPE, ringtoneType);
                startService(serviceIntent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Produces "radio_event" by lower-casing the activity type and adding the suffix.
     */
    private static String getAnalyticsEvent() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * The view is found lazily and cached. If the layout has no time_current view, the call does
     * nothing.
     */
    private void setTimeText(String time) {
        TextView view = timeCurrentView;
        if (view == null) {
            view = (TextView) findViewById(R.id.time_current);
            timeCurrentView = view;
        }
        if (view != null) {
            view.setText(time);
        }
    }

    /**
     * Moves the local playlist's current index first, then looks the item up through the adapter,
     * so trackIndex is an adapter position. When the item exists and a service is held, the
     * playlist is handed to the service and a play intent carries the index. Without a service the
     * index still moves but nothing plays.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            // The same player type 3 is written to the service field and to EXTRA_PLAYER_TYPE on
            // every play request in this class.
            audioService.playerType = 3;
            audioService.setResumeOnLoad(false);
            final Intent playIntent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1593673331_3db4468e2e.this, audioService.getClass());
            playIntent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
            startService(playIntent);
            // Clearing the cached title view makes the next updateNowPlayingUi pull a fresh
            // now-playing text from the service.
            trackTitleView = null;
            // If not yet bound, binding with the same play intent lets onServiceConnected refresh
            // the UI later. Once bound, the refresh happens now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlayingUi();
            }
        }
    }

    /**
     * statusText is recorded even when the view is missing, so the text still goes into saved
     * state.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        TextView view = trackTitleView;
        if (view == null) {
            view = (TextView) findViewById(R.id.track_title);
            trackTitleView = view;
        }
        if (view != null) {
            view.setText(title);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Creates the adapter on first use, with this activity as both its click and context-menu
     * listener, and afterwards only swaps the playlist in. It then restores the scroll position
     * and handles one auto-play request. An explicit autoPlayTrack wins over autoPlayPending.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSamePlaylist = playlist.isSame(audioService.getPlaylist());
                // && binds tighter than ||, so the test is "stopped, or paused on another
                // playlist". A session paused on this same playlist is left alone, and so is one
                // that is playing.
                if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no explicit track and no pending auto-play there is nothing more to do.
                if (!autoPlayPending) {
                    return;
                }
                boolean isSamePlaylist = playlist.isSame(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) {
                    playTrackAt(0);
                }
            }
            // Reached only when both playlist and service exist. Otherwise the flag stays set for
            // onServiceConnected to handle.
            autoPlayPending = false;
        }
    }

    /**
     * Named preference file holding PLAYLIST_MODE and REPEAT_MODE. It is separate from the
     * activity-private file used for the scroll position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev352399.app751528.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Precedence: the saved preference, then the current playlist, then the service, then
     * SEQUENTIAL. valueOf throws IllegalArgumentException if the saved name is not a PlaybackOrder
     * constant.
     */
    private Playlist.PlaybackOrder getPlaylistMode() {
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
        Playlist.PlaybackOrder playbackOrder = (savedMode != null) ? Playlist.PlaybackOrder.valueOf(savedMode) : null;
        if (playbackOrder == null) {
            if (playlist != null) {
                playbackOrder = playlist.playbackOrder;
            } else {
                if (audioService != null) {
                    playbackOrder = audioService.getPlaybackOrder();
                } else {
                    playbackOrder = Playlist.PlaybackOrder.SEQUENTIAL;
                }
            }
        }
        return playbackOrder;
    }

    /**
     * Reads listIndex from the activity's own preferences, defaulting to 0, and jumps the list
     * there without animation.
     */
    private void restoreScrollPosition() {
        int position = 0;
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first completely visible row. NO_POSITION, returned for an empty list or when no
     * row is fully visible, is saved as 0. When a playlist exists, its state name and current
     * index are saved too. commit writes synchronously before returning.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service holds a playlist that isSame as the one shown here. The broadcast
     * receiver and the play/pause and prev/next logic all depend on it.
     */
    private boolean isServiceOnThisPlaylist() {
        return (audioService != null) && (playlist != null) && (playlist.isSame(audioService.getPlaylist()));
    }

    /**
     * -1 means use the toolbar theme's text color. Any other value is used as the color directly.
     * The chosen color tints the play, pause and stop icons and colors the title and time text.
     * The accent is worked out from the toolbar theme, and when there is no toolbar theme the
     * accent falls back to the chosen color.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            int toolbarThemeId = DisplayUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                toolbarColor = DisplayUtils.getTextColor(DisplayUtils.getThemedContext(this, toolbarThemeId));
            }
        } else {
            toolbarColor = color;
        }
        toolbarAccent = toolbarColor;
        int toolbarThemeId = DisplayUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            toolbarAccent = DisplayUtils.getAccentColor(DisplayUtils.getThemedContext(this, toolbarThemeId), toolbarColor);
        }
        ImageView img = (ImageView) findViewById(R.id.play);
        if (img != null) {
            img.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        img = (ImageView) findViewById(R.id.pause);
        if (img != null) {
            img.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(toolbarColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(toolbarColor);
        }
        img = (ImageView) findViewById(R.id.stop);
        if (img != null) {
            img.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Builds an empty playlist with the name, AUTOMATIC type, current shuffle mode, repeat OFF and
     * owner class, and publishes it as the manager's current playlist. The manager fills it from
     * the resource arrays named in the extras and saves it after. The local variable hides the
     * field, so the shown playlist does not change until BROADCAST_PLAYLIST_EXPANDED arrives.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent(ACTION_EXPAND, null, getApplicationContext(), Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.class);
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.name = "Shoutcastradio_1593673331_3db4468e2e/radio_playlist_7";
        builder.type = Playlist.PlaylistType.AUTOMATIC;
        builder.playbackOrder = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Playlist playlist = builder.build();
        Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.setCurrentPlaylist(playlist);
        expandIntent.putExtra(EXTRA_FILES_RES_ID, R.array.Shoutcastradio_1593673331_3db4468e2e_track_files);
        expandIntent.putExtra(EXTRA_TITLES_RES_ID, R.array.Shoutcastradio_1593673331_3db4468e2e_track_titles);
        expandIntent.putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Shoutcastradio_1593673331_3db4468e2e_track_descriptions);
        expandIntent.putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Shoutcastradio_1593673331_3db4468e2e_track_types);
        expandIntent.putExtra(EXTRA_FILENAME, "Shoutcastradio_1593673331_3db4468e2e_playlist.json");
        expandIntent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
        startService(expandIntent);
        // The spinner runs until the expanded or ERROR_EXPANDING broadcast, or until onStop.
        startRefreshSpinner();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1593673331_3db4468e2e_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * The manager saves its static current playlist, so setCurrentPlaylist must come before
     * startService or a different playlist would be written.
     */
    private void savePlaylist() {
        final Intent saveIntent = new Intent(ACTION_SAVE, null, this, Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.class);
        saveIntent.putExtra(EXTRA_FILENAME, "Shoutcastradio_1593673331_3db4468e2e_playlist.json");
        Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * The same handler serves both buttons and tells them apart by BUTTON_POSITIVE or
     * BUTTON_NEGATIVE. Back and outside taps reach only the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickHandler, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickHandler).setNegativeButton(android.R.string.cancel, clickHandler).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int titleId = 0;
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                titleId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                titleId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                titleId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(titleId);
    }

    /**
     * The steps run in order: toolbar title, inflate the radio controls into the stub, wire the
     * play, pause and stop buttons, set up the list, restore saved dialog and flag state, read the
     * launch extras, and finally choose the playlist source.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        boolean retainedInstanceState;
        setToolbarTitle(R.string.Shoutcastradio_1593673331_3db4468e2e_activity_title);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the id declared on the root of radio_controls instead of giving the
            // inflated view a new one.
            viewStub.setInflatedId(View.NO_ID);
            View inflatedView = viewStub.inflate();
            if (inflatedView == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // The audio_main layout must contain R.id.recycler. A null view here would make
        // setHasFixedSize throw.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeColor == -1) {
            themeColor = AppConfig.getThemeColor(this);
        }
        retainedInstanceState = false;
        // A saved pendingTrackItem means a track-info lookup was in progress.
        // retainedInstanceState then forces the playlist reload below to use a zero max age.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(TRACK_INFO_VISIBLE);
            lastBadStreamUri = savedInstanceState.getString(LAST_BAD_HTML);
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(TRACK_INFO_GETTING);
            if (pendingTrackItem != null) {
                retainedInstanceState = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            spinnerPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        Intent firstIntent = getIntent();
        boolean fromNotification = false;
        if (firstIntent != null) {
            autoPlayTrack = firstIntent.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1);
            fromNotification = firstIntent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        }
        // Example: a first launch from the launcher gives true. A launch from the notification, or
        // any recreation with saved state, gives false.
        autoPlayPending = (savedInstanceState == null) && !fromNotification;
        // If the manager is already busy, no new request is sent and the result arrives by
        // broadcast. The expandable flags are recomputed only on a fresh start, and otherwise the
        // restored values stand. The spinner is shown only while the manager is expanding, not
        // while it is loading.
        if (Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 ms while track info is shown or being fetched, and otherwise DAY_IN_MILLIS,
                // which is 86,400,000 ms. The manager receives this as EXTRA_MAX_AGE_MILLISECS,
                // and a NOT_LOADED reply leads to expandPlaylist.
                long maxAgeMillis = (showingTrackInfo || retainedInstanceState) ? 0L : DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAgeMillis);
            } else {
                // For a non-expandable playlist, the items are built synchronously here from the
                // same four resource arrays that expandPlaylist sends to the manager, and the list
                // is shown without any broadcast.
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.name = "Shoutcastradio_1593673331_3db4468e2e/radio_playlist_7";
                builder.expanderState = Playlist.Builder.ExpanderState.STARTED;
                Resources res = getResources();
                String[] files = res.getStringArray(R.array.Shoutcastradio_1593673331_3db4468e2e_track_files);
                String[] titles = res.getStringArray(R.array.Shoutcastradio_1593673331_3db4468e2e_track_titles);
                String[] descriptions = res.getStringArray(R.array.Shoutcastradio_1593673331_3db4468e2e_track_descriptions);
                String[] typeStrings = res.getStringArray(R.array.Shoutcastradio_1593673331_3db4468e2e_track_types);
                builder.items = null;
                builder.expanderState = Playlist.Builder.ExpanderState.STARTED;
                // All four arrays must exist and have equal length. Otherwise builder.items stays
                // null and the playlist is built with no items. For example, 5 files with 4 titles
                // gives no items.
                boolean isValid =
                        (files != null) &&
                        (titles != null) &&
                        (descriptions != null) &&
                        (typeStrings != null) &&
                        (files.length == titles.length) &&
                        (files.length == descriptions.length) &&
                        (files.length == typeStrings.length);
                boolean cancelled = false;
                if (isValid) {
                    builder.items = new ArrayList<>(files.length);
                    for (int index = 0, size = files.length; index < size; index++) {
                        if (builder.expanderState == Playlist.Builder.ExpanderState.CANCELLED) {
                            cancelled = true;
                            break;
                        }
                        String fileName = files[index];
                        // Each type string must exactly match an AudioItemType constant name, or
                        // valueOf throws and onCreate fails.
                        AudioItem.AudioItemType type = AudioItem.AudioItemType.valueOf(typeStrings[index]);
                        AudioItem.AudioItemBuilder itemBuilder = new AudioItem.AudioItemBuilder();
                        itemBuilder.file = fileName;
                        itemBuilder.title = titles[index];
                        itemBuilder.description = descriptions[index];
                        itemBuilder.type = type;
                        AudioItem item = itemBuilder.build();
                        builder.items.add(item);
                    }
                }
                // a cancelled build keeps neither timestamp nor finished state
                if (!cancelled) {
                    builder.timestamp = System.currentTimeMillis();
                    builder.expanderState = Playlist.Builder.ExpanderState.FINISHED;
                }
                builder.type = Playlist.PlaylistType.AUTOMATIC;
                builder.playbackOrder = getPlaylistMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshPlaylistAdapter();
            }
        }
        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The rotation is recorded when the activity is created.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 applies the toolbar theme's text color until onToolbarSwatchReady supplies a color.
        applyThemeColor(-1);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The fixed view mode passed to the shared static checker.
        String viewMode = "material";
        return reachabilityChecker.isReachable(this, viewMode);
    }

    /**
     * A statusBarColor of -1 leaves the controls background unchanged. The accent is always passed
     * on, and applyThemeColor in turn treats -1 as a request for the theme text color.
     */
    @Override
    protected void onToolbarSwatchReady(int statusBarColor, int toolbarAccentColor) {
        if (statusBarColor != -1) {
            toolbarSwatchColor = statusBarColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyThemeColor(toolbarAccentColor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share item is pinned as an action with its icon when sharing is allowed, and removed
        // otherwise.
        if (shareMenuAllowed) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item exists only for expandable playlists. If a spinner was asked for before
        // the menu existed, spinnerPending is true and it starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (spinnerPending) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Delegates to the base class's three-argument variant with the same inflater and false.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The shuffle items leave out as false, so super also receives them. The repeat items report
     * handled only when a playlist exists. Stop, goto, refresh and share always report handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean out = false;
        switch(item.getItemId()) {
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.PlaybackOrder.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.PlaybackOrder.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    out = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    out = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    out = true;
                }
                break;
            // The stop request goes to the service even when it is playing a different playlist.
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1593673331_3db4468e2e.this, audioService.getClass());
                    startService(stopIntent);
                }
                out = true;
                break;
            // Only shows a no-current-track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                out = true;
                break;
            // Saving the scroll position first lets refreshPlaylistAdapter restore it once the
            // expanded playlist arrives.
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                out = true;
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;
            // Text precedence: the service's now-playing title while it is started, with the uri
            // added for remote items; otherwise the playlist's current item through
            // describeNowPlaying; otherwise the app name. Example: title "Song" on a remote item
            // with uri "u" gives listening_to("Song") followed by " u".
            case R.id.share: {
                String nowPlayingText = "";
                if (audioService != null && audioService.isStarted()) {
                    String title = audioService.getNowPlayingText();
                    // The no_track placeholder is not treated as a real title.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText = nowPlayingText + " ";
                        }
                        nowPlayingText = nowPlayingText + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    nowPlayingText = describeNowPlaying(currentItem);
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, AppConfig.getAppName(this, themeColor));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(shareIntent);
                out = true;
            }
            break;
        }
        return out || super.onOptionsItemSelected(item);
    }

    /**
     * Binds AudioService once per start with ACTION_START and player type 3. The three receivers
     * are registered only when null, so a start after stop re-registers them and repeated calls do
     * not double them.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent(ACTION_START, null, Shoutcastradio_1593673331_3db4468e2e.this, AudioService.class);
            startIntent.putExtra(EXTRA_PLAYER_TYPE, 3);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
            filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(BROADCAST_POSITION_CHANGED);
            filter.addAction(BROADCAST_TRACK_CHANGED);
            filter.addAction(BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(ACTION_RINGTONE_SET);
            filter.addAction(ACTION_RINGTONE_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_SAVED);
            filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            filter.addAction(BROADCAST_PLAYLIST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // If audioService is still held from an earlier connection, the UI refreshes now.
        // Otherwise onServiceConnected does it once the bind completes.
        updateNowPlayingUi();
    }

    /**
     * Filled from the default display in onCreate. -1 means no display was available.
     */
    private int displayRotation = -1;

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The scroll position is saved on every pause, so restoreScrollPosition sees the latest row
     * after the activity returns or is rebuilt.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingConfig = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * For expandable playlists, fetches again according to the manager's last status: EXPANDED
     * expands again, and SAVED reloads with a one-day max age. Other statuses trigger nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.onActivityRestart();
            ExpandStatus status =  Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.getStatus(this);
            if (status == ExpandStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == ExpandStatus.SAVED) {
                long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // The manager is not asked to save while it is still saving or expanding.
            if (!Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding clears both flags so the next onStart binds again. The audioService reference
        // itself is kept until onDestroy.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so they are found again after restart, and the spinner is
        // stopped with its pending flag cleared.
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    /**
     * Cancels any running track-info lookup and drops references before the base class is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. The receiver answers
     * NOT_LOADED by expanding.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, Shoutcastradio_1593673331_3db4468e2e.this, Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, "Shoutcastradio_1593673331_3db4468e2e_playlist.json");
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Applies the order to the shown playlist and to the service's playlist, which may be the same
     * object, and stores the name under PLAYLIST_MODE so getPlaylistMode finds it first next time.
     * The options menu passes a null message and so shows no toast.
     */
    private void setPlaylistMode(Playlist.PlaybackOrder newPlaylistMode, String message) {
        if (playlist != null) {
            playlist.playbackOrder = newPlaylistMode;
        }
        Playlist memPlaylist = null;
        if (audioService != null) {
            memPlaylist = audioService.getPlaylist();
        }
        if (memPlaylist != null) {
            memPlaylist.playbackOrder = newPlaylistMode;
        }
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                String playlistMode = newPlaylistMode.name();
                editor.putString("PLAYLIST_MODE", playlistMode);
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies the mode through the service's setter and to the shown playlist, then stores its
     * name under REPEAT_MODE. The toast appears only for a non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode newRepeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newRepeatMode;
        }
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                String repeatMode = newRepeatMode.name();
                editor.putString("REPEAT_MODE", repeatMode);
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows pause only when playing and the service is on this playlist. Playback of another
     * playlist leaves play visible here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isServiceOnThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only when the service is on this playlist. The title is pulled from the service only
     * when the cached title view is null. A position of -1 shows "0:00". While playing,
     * progressUpdater is scheduled 1000 ms later on the time view and keeps ticking from there.
     */
    private void updateNowPlayingUi() {
        if (audioService != null && isServiceOnThisPlaylist()) {
            boolean isStarted = audioService.isStarted();
            String timeText;
            if (isStarted) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentTime = audioService.getPosition();
                if (currentTime != -1) {
                    timeText = TimeFormatter.format(currentTime);
                } else {
                    timeText = "0:00";
                }
                setTimeText(timeText);
                boolean updateProgress = audioService.isPlaying();
                if (updateProgress && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Handles the play, pause and stop buttons, prev and next, and the shuffle and repeat
     * indicators. A null view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch(v.getId()) {
                // Hands the whole playlist to the service and plays its current index, or index 0
                // when there is no playlist.
                case R.id.play: {
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1593673331_3db4468e2e.this, audioService.getClass());
                        int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                        serviceIntent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
                        serviceIntent.putExtra(EXTRA_PLAYER_TYPE, 3);
                        startService(serviceIntent);
                        getAnalyticsEvent();
                        getActivityTitleForAnalytics();
                    }
                }
                break;
                case R.id.pause: {
                    if (audioService != null) {
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Shoutcastradio_1593673331_3db4468e2e.this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
                case R.id.stop: {
                    if (audioService != null) {
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1593673331_3db4468e2e.this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
                // When the service is on this playlist, prev and next become rewind and skip
                // service actions. Otherwise only the local current index moves and the list is
                // repainted.
                case R.id.prev: {
                    if (isServiceOnThisPlaylist()) {
                        Intent prevIntent = new Intent(audioService.getRewindAction(), null, Shoutcastradio_1593673331_3db4468e2e.this, audioService.getClass());
                        startService(prevIntent);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case R.id.next: {
                    if (isServiceOnThisPlaylist()) {
                        Intent nextIntent = new Intent(audioService.getSkipAction(), null, Shoutcastradio_1593673331_3db4468e2e.this, audioService.getClass());
                        startService(nextIntent);
                    } else if (playlist != null) {
                        playlist.next(Playlist.Advance.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
                // Toggles between SEQUENTIAL and SHUFFLE. Any mode other than SEQUENTIAL counts as
                // on, and the toast says which mode results.
                case R.id.indicator_shuffle: {
                    Playlist.PlaybackOrder currentPlaylistMode = getPlaylistMode();
                    if (currentPlaylistMode == Playlist.PlaybackOrder.SEQUENTIAL) {
                        String msg = getString(R.string.audio_shuffle_is_on);
                        setPlaylistMode(Playlist.PlaybackOrder.SHUFFLE, msg);
                    } else {
                        String msg = getString(R.string.audio_shuffle_is_off);
                        setPlaylistMode(Playlist.PlaybackOrder.SEQUENTIAL, msg);
                    }
                }
                break;
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the
                // current mode counts as OFF, so the first tap sets ONE_TRACK on the service.
                case R.id.indicator_repeat: {
                    Playlist.RepeatMode currentRepeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                    switch(currentRepeatMode) {
                        case OFF: {
                            String msg = getString(R.string.repeating_current_song);
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, msg);
                        }
                        break;
                        case ONE_TRACK: {
                            String msg = getString(R.string.repeating_all_songs);
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, msg);
                        }
                        break;
                        case ALL_TRACKS: {
                            String msg = getString(R.string.repeat_is_off);
                            setRepeatMode(Playlist.RepeatMode.OFF, msg);
                        }
                    }
                }
                break;
            }
        }
    }

    // blinks the elapsed time while playback is paused
    private DelayedToggle blinkTimer = new DelayedToggle(new Runnable() {

        // Does nothing until timeCurrentView has been cached, so the flag flips only once the view
        // exists.
        @Override
        public void run() {
            if (timeCurrentView != null) {
                // The first run, with timeVisible false, hides the text. Each run flips the flag,
                // so successive runs alternate.
                if (timeVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * The running flag keeps a second call from scheduling another tick. The first tick comes
     * after the timer's delayMillis.
     */
    private void startBlinking() {
        if (blinkTimer != null) {
            DelayedToggle timer = blinkTimer;
            if (!timer.running) {
                timer.handler.postDelayed(timer.runnable, timer.delayMillis);
                timer.running = true;
            }
        }
    }

    /**
     * Removes pending ticks and forces the time text visible so it is not left hidden. With no
     * cached time view nothing changes, and running keeps its value.
     */
    private void stopBlinking() {
        if (blinkTimer != null && timeCurrentView != null) {
            DelayedToggle timer = blinkTimer;
            timer.handler.removeCallbacks(timer.runnable);
            timer.running = false;
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the seek bar, when the layout has one, and the time text to zero.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * An invalid position adds nothing. For a valid one, each entry carries the position as its
     * item id and the action as its group. The ringtone entry also needs a phone to be present,
     * and track info is offered only when the item exists.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(CONTEXT_MENU_TRACK_INFO_GROUP_ID, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed) {
                if (isCellularAvailable()) {
                    menu.add(CONTEXT_MENU_RINGTONE_GROUP_ID, position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationAllowed) {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND_GROUP_ID, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(CONTEXT_MENU_ALARM_SOUND_GROUP_ID, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(CONTEXT_MENU_SHARE_GROUP_ID, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Formats an item for sharing. With no title it uses the uri. With a title and any of artist,
     * album or year it gives "title (artist, album, year)", skipping the missing parts. Remote
     * items get the uri added. Example: title "T", album "A", year "1999" and no artist give "T
     * (A, 1999)". The result is always wrapped in listening_to.
     */
    private String describeNowPlaying(AudioItem nowPlaying) {
        String desc = "";
        if (nowPlaying != null) {
            String title = nowPlaying.title;
            if (title == null || title.length() <= 0) {
                String url = nowPlaying.uri;
                if (url != null && url.length() > 0) {
                    desc = nowPlaying.uri;
                }
            } else {
                String artist = nowPlaying.artist;
                String album = nowPlaying.album;
                String year = nowPlaying.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    desc = title + " (";
                    if (hasArtist) {
                        desc += artist;
                        if (hasAlbum) {
                            desc += ", " + album;
                        }
                        if (hasYear) {
                            desc += ", " + year;
                        }
                    } else if (hasAlbum) {
                        desc += album;
                        if (hasYear) {
                            desc += ", " + year;
                        }
                    } else if (hasYear) {
                        desc += year;
                    }
                    desc += ")";
                } else {
                    desc = title;
                }
                if (nowPlaying.isRemote()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += nowPlaying.uri;
                }
            }
        }
        return getString(R.string.listening_to, desc);
    }

    /**
     * The item id is the list position, and -1 goes to super. The track-info group parks the item
     * in pendingTrackItem and shows the progress dialog, whose onPrepareDialog starts the lookup.
     * Every other known group is handled in the switch and reports true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemIndex = item.getItemId();
        if (itemIndex != -1) {
            int groupId = item.getGroupId();
            if (groupId != CONTEXT_MENU_TRACK_INFO_GROUP_ID) {
                Intent shareIntent = null;
                switch(groupId) {
                    case CONTEXT_MENU_RINGTONE_GROUP_ID:
                        if (ringtoneAllowed) {
                            // Write-settings access is checked first. Without it, the user is sent
                            // to the settings screen and onActivityResult resumes the flow. With
                            // it, the storage permission step follows.
                            if (canWriteSettings()) {
                                setAsSoundWithPermission(REQUEST_SET_RINGTONE, itemIndex);
                            } else {
                                requestWriteSettingsPermission(REQUEST_SET_RINGTONE, itemIndex);
                            }
                        }
                        break;
                    case CONTEXT_MENU_NOTIFICATION_SOUND_GROUP_ID:
                        if (notificationAllowed) {
                            if (canWriteSettings()) {
                                setAsSoundWithPermission(REQUEST_SET_NOTIFICATION, itemIndex);
                            } else {
                                requestWriteSettingsPermission(REQUEST_SET_NOTIFICATION, itemIndex);
                            }
                        }
                        break;
                    case CONTEXT_MENU_ALARM_SOUND_GROUP_ID:
                        if (alarmAllowed) {
                            if (canWriteSettings()) {
                                setAsSoundWithPermission(REQUEST_SET_ALARM, itemIndex);
                            } else {
                                requestWriteSettingsPermission(REQUEST_SET_ALARM, itemIndex);
                            }
                        }
                        break;
                    case CONTEXT_MENU_SHARE_GROUP_ID:
                        if (shareAllowed) {
                            if (playlist != null) {
                                AudioItem selectedItem = playlist.getItem(itemIndex);
                                if (selectedItem != null) {
                                    String desc = describeNowPlaying(selectedItem);
                                    if (desc.length() == 0) {
                                        desc = getString(R.string.listening_to, AppConfig.getAppName(this, themeColor));
                                    }
                                    shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }
                        break;
                    // Builds a PendingIntent that later asks AudioService to play this index. It
                    // carries the playlist id, the manager's action prefix, the title, and a
                    // PendingIntent that reloads this playlist's JSON. Live streams and items that
                    // are not downloadable are skipped.
                    case CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP_ID:
                        if (playlist != null) {
                            AudioItem downloadItem = playlist.getItem(itemIndex);
                            if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream()) {
                                // Each PendingIntent gets its own code from RequestCodes.next().
                                // With flags 0, a PendingIntent matching an earlier one would be
                                // returned with its old extras, and a fresh code avoids that
                                // match.
                                int requestCode = RequestCodes.next();
                                Playlist currentPlaylist = playlist;
                                String title = downloadItem.title;
                                Intent playIntent = new Intent("com.ixlerel.dev352399.app751528.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra(EXTRA_TRACK_INDEX, itemIndex);
                                playIntent.putExtra(EXTRA_PLAYER_TYPE, 3);
                                if (currentPlaylist != null) {
                                    playIntent.putExtra("com.ixlerel.dev352399.app751528.extra.PLAYLIST_ID", currentPlaylist.id);
                                }
                                playIntent.putExtra("com.ixlerel.dev352399.app751528.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.ixlerel.dev352399.app751528.extra.TITLE", title);
                                }
                                Intent loadIntent = Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1593673331_3db4468e2e_playlist.json");
                                playIntent.putExtra("com.ixlerel.dev352399.app751528.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (autoplayIntent != null) {
                                    // A bound cache service is called directly. Otherwise
                                    // AudioCacheService is started with the same uri, autoplay
                                    // flag and PendingIntent as extras.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(downloadItem.uri, false, true, autoplayIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("com.ixlerel.dev352399.app751528.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.ixlerel.dev352399.app751528.extra.FROM_URI", downloadItem.uri);
                                        downloadIntent.putExtra("com.ixlerel.dev352399.app751528.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.ixlerel.dev352399.app751528.extra.AUTOPLAY_INTENT", autoplayIntent);
                                        startService(downloadIntent);
                                    }
                                    getAnalyticsEvent();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    // Plain download without autoplay, through the bound service or through a
                    // started-service intent.
                    case CONTEXT_MENU_DOWNLOAD_GROUP_ID:
                        if (playlist != null) {
                            AudioItem downloadItem = playlist.getItem(itemIndex);
                            if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream()) {
                                if (audioCacheService == null) {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev352399.app751528.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev352399.app751528.extra.FROM_URI", downloadItem.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev352399.app751528.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                } else {
                                    audioCacheService.downloadItem(downloadItem.uri);
                                }
                            }
                        }
                        break;
                    // Only entries the cache map reports as QUEUED or DOWNLOADING are cancelled.
                    // The cancel goes to FileDownloader with the uri, the current time and the
                    // cache file name, and it requires a bound cache service.
                    case CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP_ID:
                        if (playlist != null && audioCacheService != null) {
                            AudioItem downloadItem = playlist.getItem(itemIndex);
                            if (downloadItem != null) {
                                AudioCacheService cacheService = audioCacheService;
                                String uri = downloadItem.uri;
                                if (cacheService.cacheMap != null && uri != null && uri.length() > 0) {
                                    CacheItem.CacheState cacheState = cacheService.cacheMap.getState(uri);
                                    if (cacheState == CacheItem.CacheState.QUEUED || cacheState == CacheItem.CacheState.DOWNLOADING) {
                                        Intent cancelIntent = new Intent("com.ixlerel.dev352399.app751528.FileDownloader.action.CANCEL", null, cacheService.getApplicationContext(), FileDownloader.class);
                                        cancelIntent.putExtra("com.ixlerel.dev352399.app751528.extra.FROM_URI", uri);
                                        cancelIntent.putExtra("com.ixlerel.dev352399.app751528.extra.TIMESTAMP", System.currentTimeMillis());
                                        cancelIntent.putExtra("com.ixlerel.dev352399.app751528.extra.AUDIO_CACHE_FILENAME", cacheService.currentFile);
                                        cacheService.startService(cancelIntent);
                                    }
                                }
                            }
                        }
                        break;
                    case CONTEXT_MENU_PLAY_GROUP_ID:
                    case CONTEXT_MENU_STREAM_GROUP_ID:
                        playTrackAt(itemIndex);
                        getAnalyticsEvent();
                        getActivityTitleForAnalytics();
                        break;
                    // Pause and stop act only on the item that is the service's current track on
                    // this same playlist.
                    case CONTEXT_MENU_PAUSE_GROUP_ID: {
                        boolean canControl = audioService != null &&
                                playlist != null &&
                                playlist.isSame(audioService.getPlaylist()) &&
                                playlist.isCurrent(itemIndex);
                        if (canControl) {
                            audioService.playerType = 3;
                            audioService.setResumeOnLoad(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Shoutcastradio_1593673331_3db4468e2e.this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                    case CONTEXT_MENU_STOP_GROUP_ID: {
                        boolean canControl = audioService != null &&
                                playlist != null &&
                                playlist.isSame(audioService.getPlaylist()) &&
                                playlist.isCurrent(itemIndex);
                        if (canControl) {
                            audioService.playerType = 3;
                            audioService.setResumeOnLoad(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1593673331_3db4468e2e.this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                    // For the service's current track, the playback position is cleared too. In
                    // every case the cached progress for the uri is reset to 0 when a cache
                    // service is bound, and the list is repainted only when something was changed.
                    case CONTEXT_MENU_MARK_PLAYED_GROUP_ID: {
                        boolean needRefresh = false;
                        if (audioService != null && playlist != null) {
                            boolean canControl = playlist.isSame(audioService.getPlaylist()) && playlist.isCurrent(itemIndex);
                            if (canControl) {
                                audioService.playerType = 3;
                                audioService.setResumeOnLoad(false);
                                audioService.clearPosition();
                                if (audioCacheService != null) {
                                    audioCacheService.setItemProgress(playlist.getUri(itemIndex), 0);
                                }
                                needRefresh = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setItemProgress(playlist.getUri(itemIndex), 0);
                                needRefresh = true;
                            }
                        }
                        if (needRefresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                    case CONTEXT_MENU_DELETE_GROUP_ID:
                        if (playlist != null) {
                            AudioItem deleteItem = playlist.getItem(itemIndex);
                            if (deleteItem != null) {
                                if (audioCacheService == null) {
                                    Intent deleteIntent = new Intent("com.ixlerel.dev352399.app751528.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.ixlerel.dev352399.app751528.extra.FROM_URI", deleteItem.uri);
                                    startService(deleteIntent);
                                } else {
                                    audioCacheService.deleteItem(deleteItem.uri);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
            } else if (playlist != null) {
                AudioItem selectedItem = playlist.getItem(itemIndex);
                if (selectedItem != null) {
                    pendingTrackItem = selectedItem;
                    showDialog(PROGRESS_DIALOG_ID);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Managed dialogs. The track-info view is kept in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can reach it. OK and cancel both clear showingTrackInfo so the dialog is
     * not restored later.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_TRACK_INFO_ID:
                trackInfoView = (LayoutInflater.from(this)).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Shoutcastradio_1593673331_3db4468e2e.this);
                builder.setTitle(R.string.track_info_dialog_title);
                dialog = builder.setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
                break;
            case PROGRESS_DIALOG_ID:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling aborts the running lookup and removes the dialog, so the next
                // showDialog builds a fresh one. Nothing happens when no loader is running.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoLoader != null) {
                            trackInfoLoader.cancel(true);
                            trackInfoLoader = null;
                            pendingTrackItem = null;
                            removeDialog(PROGRESS_DIALOG_ID);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The track-info case fills the title, using a fallback text when empty. The artist, album,
     * year, stream-stats and description rows, each made of a heading, a line and a text, are
     * shown or hidden by whether their string is non-empty. The progress case starts a lookup
     * chosen by the kind of item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
            case DIALOG_TRACK_INFO_ID:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (view != null) {
                        String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
                        view.setText(title);
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    view = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoArtist);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    view = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoAlbum);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    view = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoYear);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoShoutcast);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    view = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoDescription);
                            view.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after layout. An earlier call would
                            // scroll content that has no height yet, and trackInfoScrollY would be
                            // lost.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case PROGRESS_DIALOG_ID:
                // A live stream fetches its stats. An asset reads tags from its file descriptor.
                // Anything else reads tags from its uri. Each path ends by removing the progress
                // dialog and showing the info dialog on the main thread.
                final AudioItem itemForInfo = pendingTrackItem;
                if (itemForInfo != null) {
                    boolean isStream = itemForInfo.type.isLiveStream();
                    if (isStream) {
                        final String streamUri = itemForInfo.uri;
                        // A stream uri that failed last time (lastBadStreamUri) skips the check and
                        // shows the item without stats.
                        if (shouldCheckStream(streamUri)) {
                            pendingTrackItem = itemForInfo;
                            final StreamStatsListener statsListener = new StreamStatsListener() {
                                @Override
                                public void onStatsLoaded(ShoutcastStats stats) {
                                    // A null result, or the empty sentinel compared by identity,
                                    // marks this uri as bad, so the next request for it skips the
                                    // check.
                                    if (stats == null || stats == ShoutcastStats.empty()) {
                                        lastBadStreamUri = streamUri;
                                    }
                                    showTrackInfo(itemForInfo, stats);
                                }
                            };
                            StreamCheckTask streamCheckTask = new StreamCheckTask(statsListener);
                            trackInfoLoader = streamCheckTask;
                            streamCheckTask.execute(new String[]{streamUri});
                            return;
                        }
                        // The stream check is skipped for a null uri or the last bad uri, and the
                        // item is shown without stats.
                        showTrackInfo(itemForInfo, ShoutcastStats.empty());
                        return;
                    }
                    pendingTrackItem = itemForInfo;
                    final TrackTagsListener tagsListener = new TrackTagsListener() {
                        @Override
                        public void onTagsLoaded(final String title, final String album, final String artist, final String year) {
                            trackInfoLoader = null;
                            pendingTrackItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(PROGRESS_DIALOG_ID);
                                        // The title comes from the tags when they have one, and
                                        // otherwise from the item. Album, artist and year come
                                        // straight from the tags, and the stream-stats text is
                                        // emptied.
                                        trackInfoTitle = title != null && title.length() > 0 ? title : itemForInfo.title;
                                        trackInfoAlbum = album;
                                        trackInfoArtist = artist;
                                        trackInfoYear = year;
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = itemForInfo.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO_ID);
                                    }
                                });
                            }
                        }
                    };
                    if (itemForInfo.isAsset()) {
                        AssetTrackInfoLoader assetTrackInfoLoader = new AssetTrackInfoLoader(tagsListener);
                        trackInfoLoader = assetTrackInfoLoader;
                        try {
                            String assetName = itemForInfo.uri;
                            String audioFolder = playlist.audioFolder;
                            // Example: folder "audio" and name "a.mp3" give "audio/a.mp3". A null
                            // or empty folder uses the name alone. The playlist must be non-null
                            // here.
                            String assetPath = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + assetName : assetName;
                            assetTrackInfoLoader.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrackItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(PROGRESS_DIALOG_ID);
                                        fillTrackInfo(itemForInfo, null);
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO_ID);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    RemoteTrackInfoLoader remoteTrackInfoLoader = new RemoteTrackInfoLoader(tagsListener);
                    trackInfoLoader = remoteTrackInfoLoader;
                    remoteTrackInfoLoader.execute(new String[]{itemForInfo.uri});
                    return;
                }
                // With no pending item, the progress dialog is simply removed.
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(PROGRESS_DIALOG_ID);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Clears the loader and pending item before the UI work, so a state save in between does not
     * store a finished lookup as still running. The dialog swap is posted to the main handler.
     */
    private void showTrackInfo(final AudioItem itemInfo, final ShoutcastStats shoutcastInfo) {
        trackInfoLoader = null;
        pendingTrackItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(PROGRESS_DIALOG_ID);
                    fillTrackInfo(itemInfo, shoutcastInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO_ID);
                    shouldCheckStream(itemInfo.uri);
                }
            });
        }
    }

    /**
     * With real stats, the title becomes the item title, two line separators and the stream title,
     * or just the item title when the stream title is empty. The stats text lists the status
     * (online when status is not 0), current and unique listeners, peak, max and bitrate, one per
     * line. Artist, album and year are always cleared.
     */
    private void fillTrackInfo(AudioItem itemInfo, ShoutcastStats shoutcastInfo) {
        String shoutcastInfoText;
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastStats.empty()) {
            String sep = System.getProperty("line.separator");
            trackInfoTitle = shoutcastInfo.getTitle().length() > 0 ? itemInfo.title + sep + sep + shoutcastInfo.getTitle() : itemInfo.title;
            String onlineStatusText = getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            shoutcastInfoText = onlineStatusText + sep +
                getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + sep +
                getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + sep +
                getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + sep +
                getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
        } else {
            trackInfoTitle = itemInfo.title;
            shoutcastInfoText = "";
        }
        trackInfoShoutcast = shoutcastInfoText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = itemInfo.description;
    }

    /**
     * The item whose info is being fetched. It is saved as a parcelable, and finding it after
     * recreation forces a zero-age playlist reload.
     */
    AudioItem pendingTrackItem;

    /**
     * The running lookup task. It is cancelled by the progress dialog's cancel and in onDestroy,
     * and cleared when a result arrives.
     */
    TrackInfoLoader trackInfoLoader;

    /**
     * Only one bad uri is remembered. volatile makes a write on one thread visible to reads on
     * another, and the value is saved in instance state.
     */
    volatile String lastBadStreamUri;

    private View trackInfoView;

    /**
     * Vertical scroll of the info dialog, saved on recreation and reapplied by a post in
     * onPrepareDialog.
     */
    int trackInfoScrollY;

    /**
     * Texts for the info dialog. They are saved and restored with the instance state so the dialog
     * can be rebuilt with the same content.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Keys for the saved instance state bundle, written in onSaveInstanceState and read in
     * onCreate.
     */
    final static String TRACK_INFO_VISIBLE = "ShowingTrackInfo";

    final static String TRACK_INFO_GETTING = "GettingTrackInfo";

    final static String TRACK_INFO_TITLE = "TrackInfoTitle";

    final static String TRACK_INFO_ALBUM = "TrackInfoAlbum";

    final static String TRACK_INFO_ARTIST = "TrackInfoArtist";

    final static String TRACK_INFO_YEAR = "TrackInfoYear";

    final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

    final static String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    final static String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    final static String LAST_BAD_HTML = "LastBad7Html";

    final static String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";

    final static String NEED_REFRESH_ACTION = "NeedRefreshAction";

    final static String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    final static String STATUS_TEXT = "StatusText";

    /**
     * True while the info dialog should be visible. It is saved, and it forces a zero-age playlist
     * reload on recreation.
     */
    boolean showingTrackInfo;

    /**
     * False for a null uri or the one uri remembered as bad. Any other uri is checked again.
     */
    private boolean shouldCheckStream(String uri) {
        return uri != null && !uri.equals(lastBadStreamUri);
    }

    /**
     * Needs a bound cache service and a non-empty name, and then checks the resolved path on disk.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The dialog's scroll position is read from the live view only while the dialog is showing.
     * Otherwise the last stored value is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable(TRACK_INFO_GETTING, pendingTrackItem);
        }
        outState.putString(LAST_BAD_HTML, lastBadStreamUri);
        outState.putBoolean(TRACK_INFO_VISIBLE, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, spinnerPending);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Without a menu item yet, spinnerPending is left true so onCreateOptionsMenu starts the
     * spinner once the item exists. With the item present, the spinner starts now and the flag is
     * false.
     */
    private void startRefreshSpinner() {
        boolean pending = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, new ProgressBar(this));
            pending = false;
        }
        spinnerPending = pending;
    }

    /**
     * Always leaves spinnerPending false, so a later menu rebuild does not restart the spinner.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        spinnerPending = false;
    }

    private ServiceConnection audioConnection = new ServiceConnection() {

        // Takes the service from the binder's reference, refreshes the UI, and starts blinking
        // when the service is paused on this playlist. Then the playlists are reconciled. A
        // service holding a non-empty same playlist lends its instance to this screen, and an
        // empty service is given ours. Finally one auto-play request is handled.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).reference.get();
            serviceBound = true;
            isTimeDisplayEnabled();
            updateNowPlayingUi();
            if (audioService != null && isServiceOnThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() != 0) {
                    boolean isSamePlaylist = playlist.isSame(serviceList);
                    if (isSamePlaylist) {
                        // Using the service's instance keeps the current index and state in one
                        // object shared by the list and the player.
                        playlist = serviceList;
                        audioService.playerType = 3;
                        audioService.setResumeOnLoad(isCacheSyncEnabled());
                        isCacheSyncEnabled();
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    // Also reached when the service holds a different non-empty playlist? No: this
                    // branch runs only when the service's playlist is null or empty, and then this
                    // screen's playlist is handed over.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setResumeOnLoad(isCacheSyncEnabled());
                }
                isCacheSyncEnabled();
                // An explicit track wins over auto-play, and both requests are cleared so a later
                // reconnect does not replay them.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                if (autoPlayPending) {
                    // Same test as in refreshPlaylistAdapter: a session that plays, or is paused
                    // on this playlist, goes on.
                    if (audioService.isStopped() || audioService.isPaused() && !playlist.isSame(audioService.getPlaylist())) {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        // Only the bound flag is cleared. audioService stays set until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        // Makes "audio_cache.dat" the service's active cache. If another non-empty file is active,
        // it is saved and closed first. Then a per-activity cache file is merged in and deleted
        // through AudioCacheLoader, unless preferences mark it not found or it is already the
        // current file.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).reference.get();
            audioCacheBound = true;
            AudioCacheService activeService = audioCacheService;
            String activeCacheName = "audio_cache.dat";
            boolean notFound = false;
            if (activeCacheName.length() > 0) {
                if (activeService.cacheMap != null) {
                    if (!activeCacheName.equals(activeService.currentFile)) {
                        if (activeService.currentFile == null || activeService.currentFile.length() <= 0) {
                            activeService.setActiveCache(activeCacheName, true);
                        } else {
                            AudioCacheService.saveCache(activeService.currentFile, activeService.cacheMap);
                            activeService.closeCache(activeService.currentFile);
                            activeService.setActiveCache(activeCacheName, false);
                        }
                    }
                } else {
                    activeService.setActiveCache(activeCacheName, false);
                }
            }
            AudioCacheService mergeService = audioCacheService;
            String mergeCacheName = "Shoutcastradio_1593673331_3db4468e2e_cache.dat";
            if (mergeCacheName.length() > 0) {
                SharedPreferences cachePrefs = mergeService.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (cachePrefs != null) {
                    // The key is "notfound_" followed by the cache file name, read from the
                    // service's AudioCacheService preferences.
                    notFound = cachePrefs.getBoolean("notfound_" + mergeCacheName, false);
                }
                if (!notFound && !mergeCacheName.equals(mergeService.currentFile)) {
                    Intent mergeIntent = new Intent(mergeService, AudioCacheLoader.class);
                    mergeIntent.putExtra("com.ixlerel.dev352399.app751528.extra.FILENAME", mergeCacheName);
                    mergeIntent.putExtra("com.ixlerel.dev352399.app751528.extra.MERGE_AND_DELETE", true);
                    mergeService.startService(mergeIntent);
                }
            }
            isCacheSyncEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            audioCacheBound = false;
            cacheSession = null;
            isCacheSyncEnabled();
        }
    };

    /**
     * Background pass that checks each cache entry against the files on storage and against the
     * service's playback state. It returns true when anything changed, and onPostExecute then
     * repaints the list. activity must be set before execute, and the loops stop early when the
     * task is cancelled.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1593673331_3db4468e2e activity;

        @Override
        protected final Object doInBackground(Object[] args) {
            Playlist currentPlaylist = activity.playlist;
            boolean hasChanges = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                String extStorageState = Environment.getExternalStorageState();
                // Unlike isExternalStorageMounted, a read-only mount counts here, because files
                // only need to be found.
                boolean isExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(extStorageState) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
                boolean cachingEnabled = FlagUtils.isEnabled();
                if (activity.audioService != null) {
                    boolean isSamePlaylist = activity.playlist.isSame(activity.audioService.getPlaylist());
                    // When the service is on another playlist, the empty item is used, so no entry
                    // matches as current.
                    AudioItem currentItem = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    for (int index = 0; index < trackCount && !isCancelled(); index++) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentKey;
                            if (currentItem != null && item.uri != null && currentItem.uri != null) {
                                // Items match the current track by comparing their keys without
                                // regard to case.
                                isCurrentKey = AudioItem.getKey(item.uri).equalsIgnoreCase(AudioItem.getKey(currentItem.uri));
                            } else {
                                isCurrentKey = false;
                            }
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // Entry flagged as downloaded but with its file missing or storage
                                // unavailable is marked not downloaded.
                                if (cacheItem.downloaded) {
                                    if (!(isExternalStorageAvailable && activity.cachedFileExists(cacheItem.filename))) {
                                        activity.audioCacheService.setItemDownloaded(uri, false);
                                        hasChanges = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (isExternalStorageAvailable && activity.cachedFileExists(cacheItem.filename)) {
                                        activity.audioCacheService.setItemDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    hasChanges = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued items resume downloading only while caching is enabled.
                                // Entries still marked playing or streaming but no longer current
                                // are set to STOPPED.
                                if (cachingEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadItem(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!isSamePlaylist || !isCurrentKey)) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    hasChanges = true;
                                }
                            }
                            // The current item takes STREAMING or PLAYING while the service plays,
                            // and PAUSED while it is paused. In any other service state it is left
                            // unchanged.
                            if (isSamePlaylist && isCurrentKey) {
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemStatus(uri, newState);
                                hasChanges = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run. An entry whose state already
                    // matches its file is skipped without counting as a change.
                    int trackCount = activity.playlist.size();
                    for (int index = 0; index < trackCount && !isCancelled(); index++) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (isExternalStorageAvailable && activity.cachedFileExists(cacheItem.filename)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (isExternalStorageAvailable && activity.cachedFileExists(cacheItem.filename)) {
                                        activity.audioCacheService.setItemDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                hasChanges = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return hasChanges;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is the Boolean from doInBackground. The list is repainted only when the
            // task was not cancelled and something changed.
            Boolean hasChanges = (Boolean) result;
            if (!isCancelled() && hasChanges && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // hands the loaded playlist to the service, keeping the service's current track if it is in the new list
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Compares this screen's playlist with the service's field by field. If they differ and
        // the service's playlist is not the same as newPlaylist, the method returns without
        // handing it over. Otherwise the service's current track is located in newPlaylist, the
        // service's state is copied, and the playlist is handed to the service.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                Playlist current = playlist;
                boolean isEqual = true;
                if (current != servicePlaylist) {
                    if (current != null) {
                        if (!ObjectsCompat.equals(servicePlaylist.title, current.title) || !ObjectsCompat.equals(servicePlaylist.id, current.id)
                                || !ObjectsCompat.equals(servicePlaylist.type, current.type) || !ObjectsCompat.equals(servicePlaylist.audioFolder, current.audioFolder)
                                || !ObjectsCompat.equals(servicePlaylist.playbackOrder, current.playbackOrder) || !ObjectsCompat.equals(servicePlaylist.timestamp, current.timestamp)
                                || !ObjectsCompat.equals(servicePlaylist.repeatMode, current.repeatMode) || !ObjectsCompat.equals(servicePlaylist.description, current.description)
                                || !ObjectsCompat.equals(servicePlaylist.items, current.items) || !ObjectsCompat.equals(servicePlaylist.name, current.name)) {
                            isEqual = false;
                        }
                    } else {
                        isEqual = false;
                    }
                }
                if (!isEqual) {
                    if (!servicePlaylist.isSame(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when it still points at the service's current
                    // item. Otherwise the item is searched in newPlaylist, first by equals and
                    // then by uri ignoring case. Example: the current item sits at index 4 in the
                    // old list and index 2 in the new one, so the index becomes 2.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem serviceCurrentItem = audioService.getCurrentItem();
                        index = -1;
                        if (serviceCurrentItem != null) {
                            if (newPlaylist.items != null) {
                                int size = newPlaylist.items.size();
                                for (int i = 0; i < size; i++) {
                                    if (serviceCurrentItem.equals(newPlaylist.items.get(i))) {
                                        index = i;
                                        break;
                                    }
                                }
                            }
                            if (index == -1) {
                                String keyToFind = serviceCurrentItem.uri;
                                if (newPlaylist.items != null && keyToFind != null) {
                                    int size = newPlaylist.items.size();
                                    for (int i = 0; i < size; i++) {
                                        if (keyToFind.equalsIgnoreCase(newPlaylist.items.get(i).uri)) {
                                            index = i;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // An index left at -1 fails isValidIndex, and newPlaylist keeps its own
                    // current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied whenever the service held a playlist, even when the
                // two were equal.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * LOADED and EXPANDED both take the manager's static current playlist, reset repeat to OFF,
     * apply the current shuffle mode, sync it into the service and refresh the adapter. LOADED
     * also saves it back and refreshes the now-playing UI. NOT_LOADED starts an expansion.
     * ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isOnSameAudioPlaylist;
            if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
                // Worked out against the previous playlist, before it is replaced. It is also true
                // when the service has no playlist at all.
                isOnSameAudioPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSame(playlist));
                Playlist.RepeatMode currentRepeat = Playlist.RepeatMode.OFF;
                Playlist.PlaybackOrder currentShuffle = getPlaylistMode();
                Playlist onDiskPlaylist = Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.getCurrentPlaylist();
                if (onDiskPlaylist != null) {
                    playlist = onDiskPlaylist;
                    playlist.repeatMode = currentRepeat;
                    playlist.playbackOrder = currentShuffle;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    savePlaylist();
                    if (isOnSameAudioPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isSeekBarEnabled();
                    isTimeDisplayEnabled();
                    updateNowPlayingUi();
                    if (audioService != null && isServiceOnThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                    isCacheSyncEnabled();
                }
            } else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                expandPlaylist();
            } else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                isOnSameAudioPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSame(playlist));
                Playlist.RepeatMode currentRepeat = Playlist.RepeatMode.OFF;
                Playlist.PlaybackOrder currentShuffle = getPlaylistMode();
                Playlist onDiskPlaylist = Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.getCurrentPlaylist();
                if (onDiskPlaylist != null) {
                    playlist = onDiskPlaylist;
                    playlist.repeatMode = currentRepeat;
                    playlist.playbackOrder = currentShuffle;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    if (isOnSameAudioPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isCacheSyncEnabled();
                }
                stopRefreshSpinner();
            } else if (BROADCAST_PLAYLIST_SAVED.equals(action)) {
            } else if (BROADCAST_PLAYLIST_ERROR.equals(action)) {
                String statusName = intent.getStringExtra(EXTRA_STATUS);
                if (statusName != null) {
                    // The status name must match an ExpandStatus constant, or valueOf throws.
                    ExpandStatus status = ExpandStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // refreshes the seek bar and elapsed time once a second while playing
    private Runnable progressUpdater = new Runnable() {

        // Runs every 1000 ms while the service reports playing, posting itself on the seek bar
        // when there is one and on timeCurrentView otherwise. The first run after playback ends
        // does not reschedule, which ends the chain. The no-seek-bar path needs timeCurrentView to
        // be set when it posts.
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    boolean isPlaying = audioService.isPlaying();
                    if (isPlaying) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    isTimeDisplayEnabled();
                    int initialPosition = audioService.getPosition();
                    if (initialPosition != -1) {
                        setTimeText(TimeFormatter.format(initialPosition));
                    } else {
                        setTimeText("0:00");
                    }
                    boolean isPlaying = audioService.isPlaying();
                    if (isPlaying) {
                        timeCurrentView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Null or empty messages are ignored. The single toast is created on first use.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Fixed feature switches: cache sync off, time display on, seek bar off, now-playing text on.
     */
    private static boolean isCacheSyncEnabled() {
        return false;
    }

    private static boolean isTimeDisplayEnabled() {
        return true;
    }

    private static boolean isSeekBarEnabled() {
        return false;
    }

    private static boolean isNowPlayingTextEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Registered in onStart for ACTION_RINGTONE_SET and ACTION_RINGTONE_ERROR from
     * SetRingtoneService. It matches both actions and takes no action on either.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_RINGTONE_SET.equals(action)) {
            } else if (ACTION_RINGTONE_ERROR.equals(action)) {
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Broadcasts are ignored unless the service is on this playlist. STATE_CHANGED updates the
         * buttons, blinking, title and progress for each state, then repaints the list. The other
         * actions update position, title or error text.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isServiceOnThisPlaylist()) {
                return;
            }
            if (BROADCAST_STATE_CHANGED.equals(action)) {
                String stateName = intent.getStringExtra(EXTRA_STATE);
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                // The state extra must name a PlaybackState constant. A missing or unknown name
                // makes valueOf throw.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateName);
                switch (playbackState) {
                    case Playing: {
                        isSeekBarEnabled();
                        isTimeDisplayEnabled();
                        updateNowPlayingUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                    } break;
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                    } break;
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startBlinking();
                    } break;
                    // The progress is reset and blinking stopped. A real title is cleared to
                    // empty, but the no_track placeholder is left in place.
                    case Stopped: {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    } break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (BROADCAST_POSITION_CHANGED.equals(action)) {
                if (seekBar != null) {
                    // The position comes from the broadcast extra, defaulting to 0, and is shown
                    // in the same format as the progress ticks.
                    int seekPosition = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    isTimeDisplayEnabled();
                    int seekPosition = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                isNowPlayingTextEnabled();
                String musicText = intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
                // An empty text shows the no_track placeholder. While the service is stopped and a
                // real title is displayed, the incoming text is replaced by an empty string, so a
                // stopped player does not show a new title.
                if (musicText == null || musicText.length() == 0) {
                    musicText = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                    musicText = "";
                }
                setTrackTitle(musicText);
            } else if (BROADCAST_TRACK_CHANGED.equals(action)) {
            } else if (BROADCAST_ERROR.equals(action)) {
                // Any error message from the service replaces the track title line.
                String errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheSyncEnabled();
        }
    }

    /**
     * No task is held unless one has been started. onStop cancels a running task and clears this
     * field.
     */
    private CacheSyncTask cacheSyncTask;

}
