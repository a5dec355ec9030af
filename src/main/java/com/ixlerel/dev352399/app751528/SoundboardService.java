/*
 * Soundboard variant of AudioService that maps its own action strings onto the inherited play,
 * pause, skip, stop, rewind, URL and conditional commands in onStartCommand. Most playback
 * callbacks and the source and metadata setters are left empty, so the inherited service drives
 * the player. Audio focus goes through audioFocusHelper, using a cached transient-may-duck
 * AudioFocusRequest on Android O and later and a stream-based request earlier. A receiver
 * registered in onCreate and unregistered in onDestroy turns ACTION_AUDIO_BECOMING_NOISY into a
 * pause command fed back through onStartCommand.
 */
package com.ixlerel.dev352399.app751528;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

public class SoundboardService
            extends AudioService {

    private static final String ACTION_PLAY = "com.ixlerel.dev352399.app751528.soundboard.action.PLAY";
    private static final String ACTION_PAUSE = "com.ixlerel.dev352399.app751528.soundboard.action.PAUSE";
    private static final String ACTION_STOP = "com.ixlerel.dev352399.app751528.soundboard.action.STOP";
    private static final String ACTION_SKIP = "com.ixlerel.dev352399.app751528.soundboard.action.SKIP";
    private static final String ACTION_REWIND = "com.ixlerel.dev352399.app751528.soundboard.action.REWIND";
    private static final String ACTION_URL = "com.ixlerel.dev352399.app751528.soundboard.action.URL";
    private static final String ACTION_PAUSE_IF_PLAYING = "com.ixlerel.dev352399.app751528.soundboard.action.PAUSE_IF_PLAYING";
    private static final String ACTION_PLAY_IF_PAUSED = "com.ixlerel.dev352399.app751528.soundboard.action.PLAY_IF_PAUSED";
    private static final String EXTRA_IGNORE_PAUSE_IF_STOPPED = "com.ixlerel.dev352399.app751528.extra.IGNORE_PAUSE_IF_STOPPED";

    /**
     * @return The secondary notification type of the soundboard.
     */
    @Override
    final int getSecondaryType() {
        return 1;
    }

    /**
     * @return The service type of the soundboard.
     */
    @Override
    final int getServiceType() { return 2; }

    /**
     * Not used by the soundboard.
     * @param newSoundTrack The track to play.
     * @param resumeFromPosition The position to resume from.
     */
    @Override
    protected final void setSource(String newSoundTrack, long resumeFromPosition) {
    }

    /**
     * Handles play command
     * @param intent Intent to use.
     */
    @Override
    final void play(final Intent intent) {
        //A track that is already playing is restarted from the beginning.
        if((playbackState == PlaybackState.Playing) && (mediaCommands != null) && mediaCommands.supports(MediaCommands.CommandType.SEEK_TO)) {
          // Rewinding to 0 before delegating makes a play request for the track already playing
          // restart it from the beginning; without SEEK_TO support the request goes to super.play
          // unchanged.
          mediaCommands.seekTo(0);
        }
        super.play(intent);
    }
    /**
     * Not used by the soundboard.
     */
    @Override
    final protected void setMetadata(final String trackDescription) {
    }
    /**
     * Player started playing a track.
     */
    @Override
    final protected void onPlayStarted() {
    }
    /**
     * Player paused a track.
     */
    @Override
    final protected void onPlayPaused() {
    }
    /**
     * Player stopped a track.
     */
    @Override
    final protected void onPlayStopped() {
    }
    /**
     * Player completed a track.
     */
    @Override
    final protected void onPlayCompleted() {
    }
    /**
     * @return The soundboard's play action.
     */
    @Override
    public final String getPlayAction() { return ACTION_PLAY; }
    /**
     * @return The soundboard's pause action.
     */
    @Override
    public final String getPauseAction() { return ACTION_PAUSE; }
    /**
     * @return The soundboard's stop action.
     */
    @Override
    public final String getStopAction() { return ACTION_STOP; }
    /**
     * @return The soundboard's skip action.
     */
    @Override
    public final String getSkipAction() { return ACTION_SKIP; }
    /**
     * @return The soundboard's rewind action.
     */
    @Override
    public final String getRewindAction() { return ACTION_REWIND; }
   /**
    * Attempts to acquire audio focus from Android
    */
    @Override
    final void requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The request is skipped when focus is already held or no helper exists; the state
            // becomes FOCUSED only when requestFocus reports success, so a refused request leaves
            // the state as it was and a later call tries again.
            if (audioFocusState != AudioFocusState.FOCUSED && audioFocusHelper != null) {
                // The cached request from getAudioFocusRequest is passed here so that
                // releaseAudioFocus can abandon focus with the same object.
                if (audioFocusHelper.requestFocus(getAudioFocusRequest())) {
                    audioFocusState = AudioFocusState.FOCUSED;
                }
            }
        } else {
            //Try to gain audio focus
            if (audioFocusState != AudioFocusState.FOCUSED && audioFocusHelper != null) {
                // Before O, focus is requested by stream type, with no request object.
                if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
                    audioFocusState = AudioFocusState.FOCUSED;
                }
            }
        }
    }
    /**
     * Releases audio focus
     */
    @Override
    final void releaseAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioFocusState == AudioFocusState.FOCUSED) {
                if (audioFocusHelper != null) {
                    // When abandonFocus reports failure the state stays FOCUSED, so a later
                    // release call tries again.
                    if (audioFocusHelper.abandonFocus(getAudioFocusRequest())) {
                        audioFocusState = AudioFocusState.NO_FOCUS;
                    }
                }
            }
        } else {
            //Abandon our audio focus
            if (audioFocusState == AudioFocusState.FOCUSED) {
                if (audioFocusHelper != null) {
                    if (audioFocusHelper.abandonFocus()) {
                        audioFocusState = AudioFocusState.NO_FOCUS;
                    }
                }
            }
        }
    }
    @Override
    final AudioFocusRequest getAudioFocusRequest() {
        // Built once and cached; AudioFocusRequest.Builder exists only from Android O, and both
        // callers in this class reach this method only inside their O-and-later branches.
        // setWillPauseWhenDucked(true) means the system notifies audioFocusHelper instead of
        // ducking the volume itself.
        if (audioFocusRequest == null) {
            audioFocusRequest = new AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .setAudioAttributes(getAudioAttributes())
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(audioFocusHelper)
                    .build();
        }
        return audioFocusRequest;
    }
    /**
     * @return A binder giving access to this service.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        // A new binder wrapping this service is returned for each bind.
        return new ServiceBinder<SoundboardService>(this);
    }

    /**
     * Null until the first focus call on Android O or later, then reused by every later request
     * and release.
     */
    protected AudioFocusRequest audioFocusRequest = null;

    @Override
    public void onCreate () {
        super.onCreate();
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registration uses the application context, and any exception is swallowed, so the
        // service still starts without the noisy listener.
        try {
            //Listen for the audio output becoming noisy
            getApplicationContext().registerReceiver(noisyReceiver, filter);
        } catch (Exception ex) {
        }
    }

    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        /**
         * Pauses playback when the audio output becomes noisy, for example when headphones are unplugged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // The pause intent is addressed to AudioService but handed directly to this
                // instance's onStartCommand, so it runs synchronously inside the broadcast and is
                // matched by the ACTION_PAUSE branch instead of starting a service.
                final Intent noisyIntent = new Intent(ACTION_PAUSE, null, context,
                        AudioService.class);
                noisyIntent.putExtra(EXTRA_IGNORE_PAUSE_IF_STOPPED, true);
                onStartCommand(noisyIntent, 0, 0);
            }
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback state and notification text are updated before startPlaying; for a track titled
        // "Bell" the text becomes "Bell (" plus the localized playing string plus ")".
        setPlaybackState(PlaybackState.Playing);
        setNotificationText(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlaying();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent and any action not listed below are ignored, and the service still returns
        // START_NOT_STICKY.
        if(intent != null) {
            final String action = intent.getAction();
            if(ACTION_PLAY.equals(action)) {
                play(intent);
            } else if(ACTION_PAUSE.equals(action)) {
                pause(true);
            } else if(ACTION_SKIP.equals(action)) {
                skip();
            } else if(ACTION_STOP.equals(action)) {
                stop();
            } else if(ACTION_REWIND.equals(action)) {
                rewind();
            } else if(ACTION_URL.equals(action)) {
                handleUrl(intent);
            } else if(ACTION_PAUSE_IF_PLAYING.equals(action)) {
                pauseIfPlaying();
            } else if(ACTION_PLAY_IF_PAUSED.equals(action)) {
                playIfPaused(intent);
                }
            }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed unless
        // a new command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The unregister call is wrapped because Context.unregisterReceiver throws
        // IllegalArgumentException when the receiver is not registered, which happens here if
        // registration in onCreate failed.
        super.onDestroy();
        try {
            getApplicationContext().unregisterReceiver(noisyReceiver);
        } catch (Exception ex) {
        }
    }

}
