package com.ixlerel.dev352399.app751528;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Plays the items of a Playlist with MediaPlayer: streams and files by URL or path, and assets from
 * the playlist's audio folder. Bound clients hand it the playlist; started intents play, pause,
 * stop, skip and rewind. Every change is sent as a local broadcast (category DEFAULT), and a
 * notification shows while it plays.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    // The names are read back with valueOf from the STATE_CHANGED extra.
    public enum PlaybackState { Playing, Preparing, Paused, Stopped }

    public enum AudioFocusState { FOCUSED, NO_FOCUS }

    private static final String ACTION_PLAY = "com.ixlerel.dev352399.app751528.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.ixlerel.dev352399.app751528.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.ixlerel.dev352399.app751528.audio.action.STOP";
    private static final String ACTION_SKIP = "com.ixlerel.dev352399.app751528.audio.action.SKIP";
    private static final String ACTION_REWIND = "com.ixlerel.dev352399.app751528.audio.action.REWIND";
    private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev352399.app751528.broadcast.STATE_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev352399.app751528.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev352399.app751528.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev352399.app751528.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev352399.app751528.broadcast.ERROR";
    private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev352399.app751528.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev352399.app751528.extra.PLAYER_TYPE";
    private static final String EXTRA_STATE = "com.ixlerel.dev352399.app751528.extra.STATE";
    private static final String EXTRA_SEEK_POSITION = "com.ixlerel.dev352399.app751528.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = "com.ixlerel.dev352399.app751528.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev352399.app751528.extra.ERROR_MESSAGE";
    private static final String EXTRA_TITLE = "com.ixlerel.dev352399.app751528.extra.TITLE";
    private static final String CHANNEL_ID = "audio_playback";
    // Each service type adds its secondary type, so the notifications of two players stay apart.
    private static final int NOTIFICATION_ID = 100;

    // The playlist the playlist manager loaded or expanded last, played when no client set one.
    private static Playlist storedPlaylist;

    // Set by clients (the radio uses 3) and sent with every state change.
    public int playerType;
    protected PlaybackState playbackState = PlaybackState.Stopped;
    // The seek commands of the prepared item; null while nothing is prepared.
    protected MediaCommands mediaCommands;
    protected AudioFocusState audioFocusState = AudioFocusState.NO_FOCUS;
    protected AudioFocusHelper audioFocusHelper;

    private MediaPlayer mediaPlayer;
    private Playlist playlist;
    private AudioItem currentItem;
    private String nowPlayingText;
    private String notificationText;
    private boolean resumeOnLoad;
    private long resumePosition;
    private long savedPosition;
    private boolean pausedForFocusLoss;
    private AudioFocusRequest focusRequest;
    private LocalBroadcastManager broadcastManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (playbackState == PlaybackState.Playing) {
                broadcastManager.sendBroadcast(event(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, getPosition()));
                handler.postDelayed(this, 1000L);
            }
        }
    };

    static void onPlaylistLoaded(Playlist loaded) {
        storedPlaylist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        storedPlaylist = expanded;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        audioFocusHelper = new AudioFocusHelper((AudioManager) getSystemService(AUDIO_SERVICE));
        playerType = getServiceType();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = (intent != null) ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            play(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            pause(true);
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_SKIP.equals(action)) {
            skip();
        } else if (ACTION_REWIND.equals(action)) {
            rewind();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        releaseAudioFocus();
        super.onDestroy();
    }

    /** @return The notification type added to the notification id. */
    int getSecondaryType() {
        return 0;
    }

    /** @return The player type until a client sets one. */
    int getServiceType() {
        return 1;
    }

    /**
     * Plays the item at EXTRA_TRACK_INDEX (default: the current one, else the first). The item
     * already prepared resumes where it is.
     */
    void play(Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        if (playlist == null) {
            playlist = storedPlaylist;
        }
        if (playlist == null) {
            return;
        }
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
        if (!playlist.isValidIndex(index)) {
            index = 0;
        }
        final AudioItem item = playlist.getItem(index);
        if (item != null) {
            playlist.setCurrentIndex(index);
            if (!item.equals(currentItem) || (playbackState == PlaybackState.Stopped)) {
                playItem(item);
            } else if (playbackState != PlaybackState.Preparing) {
                resume();
            }
        }
    }

    /** Plays the URI in the intent's data, titled by EXTRA_TITLE, outside the playlist. */
    protected void handleUrl(Intent intent) {
        final Uri data = intent.getData();
        if (data != null) {
            final AudioItem item = new AudioItem(AudioItem.AudioItemType.REMOTE_FILE, intent.getStringExtra(EXTRA_TITLE), data.toString(), null);
            if (!item.isRemote()) {
                item.type = AudioItem.AudioItemType.LOCAL_FILE;
            }
            playItem(item);
        }
    }

    private void playItem(AudioItem item) {
        final long resumeFrom = (resumeOnLoad && item.equals(currentItem)) ? savedPosition : 0L;
        releasePlayer();
        currentItem = item;
        setMetadata(getTrackTitle());
        setSource(item.uri, resumeFrom);
        setPlaybackState(PlaybackState.Preparing);
        broadcastManager.sendBroadcast(event(BROADCAST_TRACK_CHANGED));
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            if (item.isAsset()) {
                final String folder = (playlist != null) ? playlist.audioFolder : null;
                final AssetFileDescriptor asset = getAssets().openFd((folder == null) ? item.uri : folder + "/" + item.uri);
                mediaPlayer.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                asset.close();
            } else {
                mediaPlayer.setDataSource(item.uri);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail();
        }
    }

    /** Stops, then reports that the current item could not be played. */
    private void fail() {
        final String title = getTrackTitle();
        stop();
        broadcastManager.sendBroadcast(event(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_error_playing, title)));
    }

    /**
     * @param track The uri the player is set to.
     * @param resumeFromPosition Where playing starts, in milliseconds.
     */
    protected void setSource(String track, long resumeFromPosition) {
        resumePosition = resumeFromPosition;
    }

    /** Sets and broadcasts the now-playing text. */
    protected void setMetadata(String trackDescription) {
        nowPlayingText = trackDescription;
        broadcastManager.sendBroadcast(event(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, trackDescription));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setPlaybackState(PlaybackState.Playing);
        setNotificationText(getNowPlayingText());
        startPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onPlayCompleted();
        // Moves on as the playlist's order and repeat mode say, or stops at its end.
        playOrStop((playlist == null) ? -1 : playlist.next(Playlist.Advance.AUTOMATIC));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        return true;
    }

    /** Starts the prepared player, with audio focus, at the position to resume from. */
    protected void startPlaying() {
        requestAudioFocus();
        mediaCommands = new MediaCommands(mediaPlayer);
        if ((resumePosition > 0) && mediaCommands.supports(MediaCommands.CommandType.SEEK_TO)) {
            mediaCommands.seekTo((int) resumePosition);
        }
        resumePosition = 0;
        mediaPlayer.start();
        onPlayStarted();
    }

    private void resume() {
        pausedForFocusLoss = false;
        setPlaybackState(PlaybackState.Playing);
        setNotificationText(notificationText);
        startPlaying();
    }

    /**
     * @param releaseFocus False when pausing for a passing loss of audio focus, which is held on to
     * so that playing resumes when it comes back.
     */
    protected void pause(boolean releaseFocus) {
        if (playbackState == PlaybackState.Playing) {
            mediaPlayer.pause();
            setPlaybackState(PlaybackState.Paused);
            stopForeground(true);
            onPlayPaused();
        }
        if (releaseFocus) {
            pausedForFocusLoss = false;
            releaseAudioFocus();
        }
    }

    protected void pauseIfPlaying() {
        if (playbackState == PlaybackState.Playing) {
            pause(true);
        }
    }

    protected void playIfPaused(Intent intent) {
        if (playbackState == PlaybackState.Paused) {
            play(intent);
        }
    }

    /** Stops playing, keeping where a stopped item was for resuming it, and ends the service. */
    protected void stop() {
        if (playbackState != PlaybackState.Stopped) {
            savedPosition = ((playbackState == PlaybackState.Paused) || ((mediaPlayer != null) && mediaPlayer.isPlaying())) ? getPosition() : 0L;
            releasePlayer();
            setPlaybackState(PlaybackState.Stopped);
            onPlayStopped();
        }
        stopForeground(true);
        releaseAudioFocus();
        stopSelf();
    }

    protected void skip() {
        playOrStop((playlist == null) ? -1 : playlist.next(Playlist.Advance.MANUAL));
    }

    protected void rewind() {
        playOrStop((playlist == null) ? -1 : playlist.previous());
    }

    private void playOrStop(int index) {
        if (index == -1) {
            stop();
        } else {
            playItem(playlist.getItem(index));
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(positionUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaCommands = null;
    }

    /** Starts the position broadcasts, once a second while playing. */
    protected void onPlayStarted() {
        handler.removeCallbacks(positionUpdater);
        handler.post(positionUpdater);
    }

    /** Hook for subclasses. */
    protected void onPlayPaused() {
    }

    /** Hook for subclasses. */
    protected void onPlayStopped() {
    }

    /** Hook for subclasses. */
    protected void onPlayCompleted() {
    }

    protected void setPlaybackState(PlaybackState state) {
        playbackState = state;
        if (playlist != null) {
            playlist.state = state;
        }
        broadcastManager.sendBroadcast(event(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name()).putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    /** Shows the text in the notification of the playing service, which opens the playlist's screen. */
    protected void setNotificationText(String text) {
        notificationText = text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        final Intent open = ((playlist != null) && (playlist.ownerClassName != null))
                ? new Intent().setClassName(this, playlist.ownerClassName)
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        open.putExtra("fromNotification", true);
        final Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_audio_notification)
                .setContentTitle(text)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID + getSecondaryType(), notification);
    }

    /** @return The current item's title, else its uri. */
    protected String getTrackTitle() {
        if (currentItem == null) {
            return "";
        }
        return (currentItem.title != null) ? currentItem.title : currentItem.uri;
    }

    protected AudioAttributes getAudioAttributes() {
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
    }

    void requestAudioFocus() {
        if ((audioFocusState != AudioFocusState.FOCUSED) && (audioFocusHelper != null)
                && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        ? audioFocusHelper.requestFocus(getAudioFocusRequest())
                        : audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))) {
            audioFocusState = AudioFocusState.FOCUSED;
        }
    }

    void releaseAudioFocus() {
        if ((audioFocusState == AudioFocusState.FOCUSED) && (audioFocusHelper != null)
                && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        ? audioFocusHelper.abandonFocus(getAudioFocusRequest())
                        : audioFocusHelper.abandonFocus())) {
            audioFocusState = AudioFocusState.NO_FOCUS;
        }
    }

    /** @return The one request (API 26+) for lasting focus, used to request and to abandon it. */
    AudioFocusRequest getAudioFocusRequest() {
        if (focusRequest == null) {
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(getAudioAttributes())
                    .setOnAudioFocusChangeListener(audioFocusHelper)
                    .build();
        }
        return focusRequest;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** @param resumeOnLoad True to play a stopped item again from where it was stopped. */
    public void setResumeOnLoad(boolean resumeOnLoad) {
        this.resumeOnLoad = resumeOnLoad;
    }

    /** Forgets where the stopped item was: it plays again from the start. */
    public void clearPosition() {
        savedPosition = 0L;
    }

    /** @return The position in the prepared item in milliseconds, or -1 when unknown. */
    public int getPosition() {
        return ((mediaPlayer != null) && ((playbackState == PlaybackState.Playing) || (playbackState == PlaybackState.Paused)))
                ? mediaPlayer.getCurrentPosition() : -1;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return playbackState == PlaybackState.Stopped;
    }

    /** @return True while an item is preparing, playing or paused. */
    public boolean isStarted() {
        return playbackState != PlaybackState.Stopped;
    }

    /** @return True when the current item comes over the network. */
    public boolean isStreaming() {
        return (currentItem != null) && currentItem.isRemote();
    }

    public Playlist.PlaybackOrder getPlaybackOrder() {
        return (playlist != null) ? playlist.playbackOrder : Playlist.PlaybackOrder.SEQUENTIAL;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getSkipAction() {
        return ACTION_SKIP;
    }

    public String getRewindAction() {
        return ACTION_REWIND;
    }

    private static Intent event(String action) {
        return new Intent(action).addCategory(Intent.CATEGORY_DEFAULT);
    }

    /** The seek commands that the prepared item allows: none for a live stream. */
    static class MediaCommands {

        enum CommandType { SEEK_TO }

        private final MediaPlayer player;
        private final boolean seekable;

        MediaCommands(MediaPlayer player) {
            this.player = player;
            seekable = player.getDuration() > 0;
        }

        boolean supports(CommandType command) {
            return (command == CommandType.SEEK_TO) && seekable;
        }

        void seekTo(int position) {
            player.seekTo(position);
        }
    }

    /**
     * Asks the AudioManager for focus and follows its changes: a lasting loss pauses and gives the
     * focus up, a passing one pauses until the focus comes back.
     */
    class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

        private final AudioManager audioManager;

        AudioFocusHelper(AudioManager audioManager) {
            this.audioManager = audioManager;
        }

        boolean requestFocus(AudioFocusRequest request) {
            return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean requestFocus(int streamType) {
            return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean abandonFocus(AudioFocusRequest request) {
            return audioManager.abandonAudioFocusRequest(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean abandonFocus() {
            return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (pausedForFocusLoss && (playbackState == PlaybackState.Paused)) {
                    resume();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pause(true);
            } else if (playbackState == PlaybackState.Playing) {
                pause(false);
                pausedForFocusLoss = true;
            }
        }
    }
}
