package com.ixlerel.dev352399.app751528;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. CANCEL is acted
 * on in onStartCommand on the main thread, which is why the shared fields are volatile. Every
 * status change is also written to shared preferences, so the static helpers can query it without
 * a service instance.
 */
public class Shoutcastradio_1593673331_3db4468e2e_PlaylistManager
        extends IntentService {
	//Intent actions used by PlaylistManager.(Incoming)
	private static final String ACTION_LOAD = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.action.LOAD";
	//Intent actions broadcasts ...(Outgoing)
	private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.broadcast.PLAYLIST_LOADED";
	//Intent actions broadcasts ...(Outgoing)
	private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	//Intent actions broadcasts ...(Outgoing)
	private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	//Parameters supplied in the intent to the intent service, for example, when starting an intent service.
	private static final String EXTRA_FILENAME = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.FILENAME";
	//Loader used by the current load or save operation.
	private volatile Playlist.PlaylistLoader loader;
    //Builder used by the current expansion.
    private volatile Playlist.Builder expander;
    //Indicates that all outstanding playlist loading and/or expanding has been cancelled and no further broadcasts
    //should be dispatched for this request.
    private volatile boolean cancelled;
    //Common prefix of the action names.
    private static final String ACTION_PREFIX = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.";
    //Use this instance to send instances of android.content.Intent to its listeners.
    private LocalBroadcastManager broadcastManager;
    //Shared preference key under which the status is stored.
    private static final String STATUS = "STATUS";
    //Broadcast sent when an operation failed or was cancelled.
    private static final String ACTION_BROADCAST_ERROR = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.broadcast.ERROR";
    //Parameters supplied in the intent to the intent service, for example, when starting an intent service.
    private static final String EXTRA_STATUS = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.STATUS";
    //The playlist most recently loaded or expanded.
    private static Playlist currentPlaylist = null;
    //Indicates what the PlaylistManager is currently doing.
    private volatile ExpandStatus status = ExpandStatus.UNKNOWN;
    //Extras supplied to the BroadcastReceiver
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.PLAYLIST_ID";
    //Name of the shared preference file;
    private static final String PREF_FILE = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager";
    //Intent actions used by PlaylistManager.(Incoming)
    private static final String ACTION_SAVE = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.action.SAVE";
    //Intent actions broadcasts ...(Outgoing)
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    //Intent actions used by PlaylistManager.(Incoming)
    private static final String ACTION_CANCEL = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.action.CANCEL";
	//Parameters supplied in the intent to the intent service, for example, when starting an intent service.
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.MAX_AGE_MILLISECS";  //max age of a loaded playlist before it's considered "dirty" (default: 1 day)
    //Intent actions used by PlaylistManager.(Incoming)
    private static final String ACTION_EXPAND = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.action.EXPAND";
    //Parameters supplied in the intent to the intent service, for example, when starting an intent service.
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    //Constant
    private static final long ONE_DAY_IN_MILLISECS = 1000l * 60L * 60L * 24L;
    /**
     * Resource ids of the four string arrays used to expand the current playlist. Missing extras
     * read as 0, and getStringArray(0) throws Resources.NotFoundException, so EXPAND needs all
     * four.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Constructor.
     */
    public Shoutcastradio_1593673331_3db4468e2e_PlaylistManager() {
    	// IntentService uses this name for its worker thread.
    	super("Shoutcastradio_1593673331_3db4468e2e_PlaylistManager");
    }

    /**
     * Loads, expands or saves the playlist, depending on the action of the intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    //Executes the intents in a background thread
    if(intent != null) {
      //What kind of command is this?  How do we proceed?
      final String action = intent.getAction();
      // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole load.
      if(ACTION_LOAD.equals(action)) {
        //Indicates that the PlaylistManager is currently loading a playlist.
    	setStatus(ExpandStatus.LOADING);
    	//Filename of playlist to be loaded
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        //Max age of a loaded playlist before it is considered dirty.
        final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_IN_MILLISECS);
        //If filename is null OR an empty string, flag an error.
        if((filename == null) || ("".equals(filename))) {
          //Indicates that loading the playlist resulted in an error.
    	  setStatus(ExpandStatus.ERROR_LOADING);
          //Notification(BroadcastReceiver) loading the playlist resulted in an error.
          broadcastError(filename, null);
          //We're completely done!
          return;
        }
        //Retrieve the referenced playlist
    	final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
        //If a request was received to cancel the load/expand
        if(cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
          //Indicates that loading the playlist was cancelled.
    	  setStatus(ExpandStatus.CANCELLED_LOADING);
          //Notification(BroadcastReceiver) that loading the playlist was cancelled.
          broadcastError(filename, null);
          //We're completely done!
          return;
        }
        // loadPlaylist returns null and records the reason in status (for example STALE or
        // NOT_FOUND). That reason is sent as EXTRA_STATUS.
        if(loadedPlaylist == null) {
          //Notification(BroadcastReceiver) that no playlist was loaded, with the reason.
          final Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastIntent.putExtra(EXTRA_STATUS, status.name());
          broadcastIntent.putExtra(EXTRA_FILENAME, filename);
          broadcastManager.sendBroadcast(broadcastIntent);
          //We're completely done!
          return;
        }
		//Finally, broadcast PlaylistManager.ACTION_BROADCAST_PLAYLIST_LOADED.
		if (loadedPlaylist != null) {
			//Notification(BroadcastReceiver) successfully loading the playlist.
			final Intent broadcastIntent = new Intent();
			//Set action Intent.ACTION string that the receiver can filter on.
			broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
			//Add a new category to the intent.  Categories provide additional detail about the broadcast action the intent perform.
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			//Contains the playlist most recently loaded via ACTION_LOAD.
			currentPlaylist = loadedPlaylist;
			//The name of the file that was just loaded.
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            //The id of the loaded playlist.
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
			//Send the broadcast.
			broadcastManager.sendBroadcast(broadcastIntent);
		}
      } else if(ACTION_EXPAND.equals(action)) {
    	//Indicates that the PlaylistManager is currently expanding a playlist.
        setStatus(ExpandStatus.EXPANDING);
    	//The playlist to be expanded
        Playlist currentPlaylistCopy = currentPlaylist;
        // currentPlaylist is read once into a local copy. A setCurrentPlaylist call from another
        // thread then cannot change the playlist partway through expansion.
        if (currentPlaylistCopy == null) {
          //There is no playlist to expand.
          setStatus(ExpandStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        //The id of the playlist to be expanded.
        String playlistId = currentPlaylistCopy.id;
        // Each missing extra defaults to 0, which is not a valid resource id.
        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Saving needs the flag and a filename that is not empty. A null filename passes the first
        // test, and savePlaylist then reports ERROR_SAVING.
        final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        Playlist expandedPlaylist = null;
    	// A cancel that arrived earlier skips building and ends the request.
    	if (cancelled) {
          //Flag that expanding the playlist was cancelled.
          setStatus(ExpandStatus.CANCELLED_EXPANDING);
          //Notification(BroadcastReceiver) that expanding the playlist was cancelled.
          broadcastError(null, currentPlaylistCopy.id);
          return;
		} else if (currentPlaylistCopy != null) {
			final Resources resources = getResources();
			if (resources != null) {
				//Create a new Playlist.Builder to fully expand the Playlist.
				expander = new Playlist.Builder(currentPlaylistCopy.id, currentPlaylistCopy.title);
				if (expander != null) {
					final String[] files = resources.getStringArray(filesResId);
					final String[] titles = resources.getStringArray(titlesResId);
					final String[] descriptions = resources.getStringArray(descriptionsResId);
					final String[] trackTypes = resources.getStringArray(trackTypesResId);
					//Copy the properties of the playlist to the builder.
					expander.description = currentPlaylistCopy.description;
					expander.category = currentPlaylistCopy.category;
					expander.artwork = currentPlaylistCopy.artwork;
					expander.metadata = currentPlaylistCopy.metadata;
					expander.name = currentPlaylistCopy.name;
					expander.audioFolder = currentPlaylistCopy.audioFolder;
					expander.ownerClassName = currentPlaylistCopy.ownerClassName;
					expander.type = currentPlaylistCopy.type;
					expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
				}
			}
		}
        // A CANCEL handled during addTracks marks the builder. This check comes before publishing,
        // so a cancelled expansion never replaces currentPlaylist.
        if((expander != null) && expander.isCancelled()) {
          //Flag that expanding the playlist was cancelled.
          setStatus(ExpandStatus.CANCELLED_EXPANDING);
          //Notification(BroadcastReceiver) that expanding the playlist was cancelled.
          broadcastError(null, playlistId);
          return;
        }
        // Reached with null when getResources() returned null.
        if(expandedPlaylist == null) {
          //Flag that an error occurred expanding the playlist.
          setStatus(ExpandStatus.ERROR_EXPANDING);
          //Notification(BroadcastReceiver) expanding the playlist resulted in an error.
          broadcastError(null, playlistId);
        } else {
          //We're done expanding the playlist!
          setStatus(ExpandStatus.EXPANDED);
          AudioService.onPlaylistExpanded(expandedPlaylist);
          //Finally, broadcast PlaylistManager.ACTION_BROADCAST_PLAYLIST_EXPANDED.
          if (expandedPlaylist != null) {
            //Notification(BroadcastReceiver) successfully expanding the playlist.
            final Intent broadcastIntent = new Intent();
            //Set action Intent.ACTION string that the receiver can filter on.
            broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
            //Add a new category to the intent.  Categories provide additional detail about the broadcast action the intent perform.
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            //From now on the current playlist is the expanded one.
            currentPlaylist = expandedPlaylist;
            //The id of the expanded playlist.
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            //Send the broadcast.
            broadcastManager.sendBroadcast(broadcastIntent);
          }
          //Save the playlist, if requested.
          if(saveAfterExpanding) {
        	// Saving runs after the EXPANDED broadcast. The persisted status then ends as SAVED or
        	// ERROR_SAVING, not EXPANDED.
        	savePlaylist(expandedPlaylist, filename);
          }
      }
      } else if(ACTION_SAVE.equals(action)) {
    	//Indicates that the PlaylistManager is currently saving a playlist.
        setStatus(ExpandStatus.SAVING);
        //Try to save it to internal storage...
        final Playlist currentPlaylistCopy = currentPlaylist;
        // With no current playlist, or a null or empty filename, savePlaylist only reports
        // ERROR_SAVING.
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(currentPlaylistCopy, filename);
      } else if(ACTION_CANCEL.equals(action)) {
        //Cancellation is handled in onStartCommand().
      }
    }
  }

    /**
     * init.
     */
    @Override
    public void onCreate() {
      super.onCreate();
      // Every handler sends through broadcastManager. onCreate runs before any onStartCommand or
      // onHandleIntent, so it is set in time.
      broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels any load or expansion still running.
     */
    @Override
    public void onDestroy() {
      // The loader field is reused by savePlaylist. While SAVING it may hold the save loader, so
      // it is left alone then.
      if((status != ExpandStatus.SAVING) && (loader != null) && ((loader.state == Playlist.PlaylistLoader.LoaderState.PENDING) || (loader.state == Playlist.PlaylistLoader.LoaderState.RUNNING))) {
    	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      // Stops an expansion still building when the service is destroyed.
      if((expander != null) && ((expander.expanderState == Playlist.Builder.ExpanderState.PENDING) || (expander.expanderState == Playlist.Builder.ExpanderState.STARTED))) {
    	expander.cancel();
      }
      super.onDestroy();
    }

    /**
     * Could be called with a null Intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      // The worker thread may be busy with a load or expansion. CANCEL therefore sets the flags
      // here, before the intent is queued.
      if((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
        cancelled = true;
        if(loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if(expander != null) {
          expander.cancel();
        }
        // The resulting onDestroy cancels anything still PENDING or RUNNING.
        stopSelf();
      }
      // Queues the intent for onHandleIntent. A CANCEL intent reaches there too and does nothing.
      return super.onStartCommand(intent, flags, startId);
    }

    /**
     * @param context Context to use.
     * @param filename Filename of the playlist to be loaded.
     * @return The intent to load the playlist.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // Load intents built here always skip the age check. The one-day default applies only to
        // intents without EXTRA_MAX_AGE_MILLISECS.
        final Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        //A max age of 0 milliseconds means the loaded playlist is never considered stale.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return loadIntent;
    }

    /**
     * @param filename Filename of the playlist to load.
     * @param maxAgeMillis Milliseconds.
     * @return The playlist.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
      // Returns null when the load was cancelled, failed, stale, missing or unreadable. status
      // then holds the outcome.
      Playlist loadedPlaylist = null;
      //Load the JSON playlist
      loader = new Playlist.PlaylistLoader();
      if(loader != null) {
        try {
          // Age is measured from when loading began. With start 100,000,000 and timestamp
          // 20,000,000, age is 80,000,000 ms. That is within one day (86,400,000 ms), so the
          // playlist is FRESH. A negative age (timestamp in the future) counts as stale unless
          // maxAgeMillis <= 0.
          final long start = System.currentTimeMillis();
          //Load the JSON playlist.
          loader.load(this, filename);
          //If the loader was cancelled or failed, no playlist is returned.
          if (!loader.isCancelled() && (loader.state != Playlist.PlaylistLoader.LoaderState.FAILED)) {
            //The JSON playlist is now loaded.
            long ageInMillis = start - loader.timestamp;
            //Logic around age of the playlist...
            if((maxAgeMillis <= 0) || ((ageInMillis >= 0) && (ageInMillis <= maxAgeMillis))) {
              //The playlist was successfully loaded and can be played.
              loadedPlaylist = new Playlist(loader, this);
              // FRESH is recorded before AudioService receives the playlist.
              setStatus(ExpandStatus.FRESH);
              //Store the playlist so that AudioService could retrieve its content
              AudioService.onPlaylistLoaded(loadedPlaylist);
            } else {
              //The playlist was successfully loaded but is considered stale
              setStatus(ExpandStatus.STALE);
            	}
          	} else if (loader.state == Playlist.PlaylistLoader.LoaderState.FAILED) {
          	  // Read but not a playlist.
          	  setStatus(ExpandStatus.ERROR_LOADING);
          	}
        } catch (FileNotFoundException fnfe) {
          // This catch must stay ahead of IOException, its superclass. Otherwise it is unreachable
          // and will not compile. A missing file is reported as NOT_FOUND, not ERROR_LOADING.
          setStatus(ExpandStatus.NOT_FOUND);
        } catch (IOException ioe) {
          //Failure reading the playlist.
          ioe.printStackTrace();
          setStatus(ExpandStatus.ERROR_LOADING);
        }
      }
      return loadedPlaylist;
    }

    /**
     * @param ctx Context used to read the shared preferences.
     * @return The last stored status.
     */
    static ExpandStatus getStatus(ContextWrapper ctx) {
      // UNKNOWN when no status has been stored yet. valueOf throws IllegalArgumentException for a
      // stored name that is no longer an ExpandStatus constant, so renaming constants breaks
      // reading older values.
      ExpandStatus expandStatus = ExpandStatus.UNKNOWN;
      SharedPreferences prefs = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
      if((prefs != null) && prefs.contains(STATUS)) {
        expandStatus = ExpandStatus.valueOf(prefs.getString(STATUS, ExpandStatus.UNKNOWN.name()));
      }
      return expandStatus;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * @param currentPlaylist The playlist to set as the current playlist.
     */
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        // Replaces the playlist without any broadcast or status change.
        Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Saves the playlist to internal storage.
     * @param playlistToSave The playlist to save.
     * @param filename Filename to save the playlist to.
     */
    private void savePlaylist(final Playlist playlistToSave, final String filename) {
        // Creating the save loader overwrites the shared loader field. onDestroy therefore skips
        // cancelling it while status is SAVING.
        if((playlistToSave != null) && (filename != null) && !"".equals(filename)) {
          //Indicates that the PlaylistManager is currently saving a playlist.
          setStatus(ExpandStatus.SAVING);
          //Save the JSON playlist.
          loader = new Playlist.PlaylistLoader(playlistToSave);
          if (loader != null) {
            try {
              // SAVED and the saved broadcast happen only after save returns without an exception.
              loader.save(this, filename);
              //Indicates that the PlaylistManager has saved a playlist.
              setStatus(ExpandStatus.SAVED);
              //Notification successfully saving the playlist.
              broadcastPlaylistSaved(filename);
            } catch (IOException e) {
              e.printStackTrace();
              //Indicates that the PlaylistManager received an error saving this playlist.
              setStatus(ExpandStatus.ERROR_SAVING);
              //Notification unsuccessfully saving the playlist.
              broadcastError(filename, null);
            } 
          }
        } else {
          //Indicates that the PlaylistManager received an error saving this playlist.
          setStatus(ExpandStatus.ERROR_SAVING);
          //Notification unsuccessfully saving the playlist.
          broadcastError(filename, null);
        }
    }

    /**
     * @param status The status being sent.
     */
    private void setStatus(final ExpandStatus status) {
        // Keep both copies in step. The field feeds EXTRA_STATUS in broadcasts, and the stored
        // copy feeds getStatus.
        this.status = status;
        putStatus(STATUS, status);
    }

    /**
     * The JSON playlist has been successfully saved.
     * @param filename
     */
    private void broadcastPlaylistSaved(final String filename) {
        final Intent broadcastIntent = new Intent();
        //Set action Intent.ACTION string that the receiver can filter on.
        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        //Add a new category to the intent.  Categories provide additional detail about the broadcast action the intent perform.
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        //The name of the file that was just saved.
       	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        //Send the broadcast.
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * @param statusName The name of the status.
     * @param status The status being sent.
     */
    private void putStatus(final String statusName, final ExpandStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if(prefs != null) {
          SharedPreferences.Editor editor = prefs.edit();
          if(editor != null) {
            editor.putString(statusName, status.name());
            // commit() writes synchronously. That blocks only the worker thread, and the value is
            // stored before the following broadcast goes out.
            editor.commit();
          }
        }
    }

    /**
     * Could not load, expand or save the requested JSON playlist.
     * @param filename The filename of the playlist or null.
     * @param playlistId The id of the playlist or null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        // EXTRA_STATUS carries the current status as the reason, so setStatus must be called
        // before this.
        final Intent broadcastIntent = new Intent();
        //Set action Intent.ACTION string that the receiver can filter on.
        broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
        //Add a new category to the intent.  Categories provide additional detail about the broadcast action the intent perform.
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        //A status code briefly explaining why the operation did not succeed.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        //The name of the file concerned.
        if(filename != null) {
          broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        //The playlistId of the playlist that could not be expanded.
        if(playlistId != null) {
          broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        //Send the broadcast.
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * @return The current playlist
     */
    static Playlist getCurrentPlaylist() {
        return Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.currentPlaylist;
    }

    /**
     * @return True if the PlaylistManager is currently expanding a playlist.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
    	// Reads the stored status. It reports the last value written even when no service instance
    	// is running.
    	return (getStatus(contextWrapper) == ExpandStatus.EXPANDING);
	}

    /**
     * @return True if the PlaylistManager is currently loading or expanding a playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	ExpandStatus status = getStatus(contextWrapper);
    	return ((status == ExpandStatus.LOADING) || (status == ExpandStatus.EXPANDING));
	}

    /**
     * @return True if the PlaylistManager is currently saving or expanding a playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	ExpandStatus status = getStatus(contextWrapper);
    	return ((status == ExpandStatus.SAVING) || (status == ExpandStatus.EXPANDING));
	}

}
