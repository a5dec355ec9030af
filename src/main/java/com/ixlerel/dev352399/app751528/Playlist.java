package com.ixlerel.dev352399.app751528;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of audio items with the position being played, the order in which it is played
 * and what happens at its end. Built by a Builder, or read from a file by a PlaylistLoader.
 */
public class Playlist {

    public enum PlaybackOrder { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum PlaylistType { AUTOMATIC }

    /** Who moves to another item: the listener, or the end of the item being played. */
    public enum Advance { MANUAL, AUTOMATIC }

    public String id;
    public String name;
    public String title;
    public String description;
    public String category;
    public String artwork;
    public String metadata;
    public String audioFolder;
    public String ownerClassName;
    public PlaylistType type;
    public PlaybackOrder playbackOrder;
    public RepeatMode repeatMode;
    public long timestamp;
    public List<AudioItem> items;
    public AudioService.PlaybackState state = AudioService.PlaybackState.Stopped;
    private int currentIndex = -1;
    // The indices in the order they are played while shuffling; the current one is played first.
    private List<Integer> shuffleOrder;

    Playlist(Builder builder) {
        id = (builder.id != null) ? builder.id : builder.name;
        name = builder.name;
        title = builder.title;
        description = builder.description;
        category = builder.category;
        artwork = builder.artwork;
        metadata = builder.metadata;
        audioFolder = builder.audioFolder;
        ownerClassName = builder.ownerClassName;
        type = builder.type;
        playbackOrder = builder.playbackOrder;
        repeatMode = builder.repeatMode;
        timestamp = builder.timestamp;
        items = (builder.items != null) ? builder.items : new ArrayList<AudioItem>();
    }

    /**
     * @param loader A loader whose load succeeded.
     */
    public Playlist(PlaylistLoader loader, Context context) {
        this(loader.loaded);
    }

    /**
     * @return True when the screen has a playlist manager to load, expand and save its list
     * (a service named after the screen with "_PlaylistManager").
     */
    public static boolean isExpandable(Context context) {
        Intent manager = new Intent().setClassName(context, context.getClass().getName() + "_PlaylistManager");
        return context.getPackageManager().resolveService(manager, 0) != null;
    }

    /**
     * Playlists are shared between the screens and the playback service without locks, so they are
     * only changed on the main thread.
     */
    public static void checkState() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Playlists are used on the main thread");
        }
    }

    public int size() {
        return (items == null) ? 0 : items.size();
    }

    public boolean isValidIndex(int index) {
        return (index >= 0) && (index < size());
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** @return The position being played, or -1 for none. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        if (index != currentIndex) {
            // A round of shuffling starts at the chosen item.
            shuffleOrder = null;
        }
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrent(int index) {
        return (index != -1) && (index == currentIndex);
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return (item == null) ? null : item.uri;
    }

    /** @return True when other is this list, whatever its items and state. */
    public boolean isSame(Playlist other) {
        return (other != null) && ((other == this) || ((id != null) && id.equals(other.id)));
    }

    /**
     * Moves to the next item in the playback order. At the end of the list a manual advance and
     * ALL_TRACKS start again, while an automatic one with repeat OFF ends; an automatic advance
     * with ONE_TRACK stays on the current item.
     * @return The new current index, or -1 when playback ends.
     */
    public int next(Advance advance) {
        int size = size();
        if (size == 0) {
            return -1;
        }
        if ((advance == Advance.AUTOMATIC) && (repeatMode == RepeatMode.ONE_TRACK) && isValidIndex(currentIndex)) {
            return currentIndex;
        }
        int position = positionOf(currentIndex) + 1;
        if (position >= size) {
            if ((advance == Advance.AUTOMATIC) && (repeatMode != RepeatMode.ALL_TRACKS)) {
                return -1;
            }
            position = 0;
            if (playbackOrder == PlaybackOrder.SHUFFLE) {
                Collections.shuffle(order());
            }
        }
        currentIndex = indexAt(position);
        return currentIndex;
    }

    /** @return The new current index: the one before in the playback order, wrapping at the start. */
    public int previous() {
        int size = size();
        if (size == 0) {
            return -1;
        }
        int position = positionOf(currentIndex) - 1;
        currentIndex = indexAt((position < 0) ? size - 1 : position);
        return currentIndex;
    }

    private List<Integer> order() {
        if ((shuffleOrder == null) || (shuffleOrder.size() != size())) {
            shuffleOrder = new ArrayList<>();
            for (int index = 0; index < size(); index++) {
                shuffleOrder.add(index);
            }
            Collections.shuffle(shuffleOrder);
            if (isValidIndex(currentIndex)) {
                shuffleOrder.remove(Integer.valueOf(currentIndex));
                shuffleOrder.add(0, currentIndex);
            }
        }
        return shuffleOrder;
    }

    private int positionOf(int index) {
        return (playbackOrder == PlaybackOrder.SHUFFLE) ? order().indexOf(index) : index;
    }

    private int indexAt(int position) {
        return (playbackOrder == PlaybackOrder.SHUFFLE) ? order().get(position) : position;
    }

    /**
     * Collects a playlist's fields, either set one by one or expanded from the track arrays.
     */
    public static class Builder {

        public enum ExpanderState { PENDING, STARTED, CANCELLED, FINISHED }

        // Set to CANCELLED from another thread while addTracks runs.
        public volatile ExpanderState expanderState = ExpanderState.PENDING;
        public String id;
        public String name;
        public String title;
        public String description;
        public String category;
        public String artwork;
        public String metadata;
        public String audioFolder;
        public String ownerClassName;
        public PlaylistType type;
        public PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public long timestamp;
        public List<AudioItem> items;

        /** A list owned by the given screen; without an id, its name is its id. */
        public Builder(Context context) {
            ownerClassName = context.getClass().getName();
        }

        public Builder(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /**
         * Adds one item for each index of the four arrays, which must all be there and of one
         * length (else no item is added). The types are AudioItemType names.
         */
        public Builder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            if (expanderState == ExpanderState.PENDING) {
                expanderState = ExpanderState.STARTED;
            }
            if ((files != null) && (titles != null) && (descriptions != null) && (trackTypes != null)
                    && (files.length == titles.length) && (files.length == descriptions.length)
                    && (files.length == trackTypes.length)) {
                items = new ArrayList<>(files.length);
                for (int index = 0; index < files.length; index++) {
                    if (isCancelled()) {
                        return this;
                    }
                    AudioItem.AudioItemBuilder itemBuilder = new AudioItem.AudioItemBuilder();
                    itemBuilder.file = files[index];
                    itemBuilder.title = titles[index];
                    itemBuilder.description = descriptions[index];
                    itemBuilder.type = AudioItem.AudioItemType.valueOf(trackTypes[index]);
                    items.add(itemBuilder.build());
                }
            }
            if (!isCancelled()) {
                timestamp = System.currentTimeMillis();
                expanderState = ExpanderState.FINISHED;
            }
            return this;
        }

        public boolean isCancelled() {
            return expanderState == ExpanderState.CANCELLED;
        }

        public void cancel() {
            expanderState = ExpanderState.CANCELLED;
        }

        public Playlist build() {
            return new Playlist(this);
        }
    }

    /**
     * Reads and writes a playlist file in internal storage: a JSON object holding the playlist's
     * fields, its timestamp and its items.
     */
    public static class PlaylistLoader {

        public enum LoaderState { PENDING, RUNNING, FINISHED, CANCELLED, FAILED }

        // Set to CANCELLED from the main thread while a load runs.
        public volatile LoaderState state = LoaderState.PENDING;
        // When the stored playlist was built, in wall-clock milliseconds.
        public long timestamp;
        private final Playlist playlist;
        private Builder loaded;

        public PlaylistLoader() {
            this(null);
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        /**
         * @throws java.io.FileNotFoundException When there is no such file. A file that is not a
         * playlist ends FAILED.
         */
        public void load(Context context, String filename) throws IOException {
            if (state == LoaderState.PENDING) {
                state = LoaderState.RUNNING;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = context.openFileInput(filename);
            try {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            if (isCancelled()) {
                return;
            }
            try {
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                Builder builder = new Builder(json.optString("id", null), json.optString("title", null));
                builder.name = json.optString("name", null);
                builder.description = json.optString("description", null);
                builder.category = json.optString("category", null);
                builder.artwork = json.optString("artwork", null);
                builder.metadata = json.optString("metadata", null);
                builder.audioFolder = json.optString("audioFolder", null);
                builder.ownerClassName = json.optString("ownerClassName", null);
                builder.type = named(PlaylistType.class, json, "type", null);
                builder.playbackOrder = named(PlaybackOrder.class, json, "playbackOrder", PlaybackOrder.SEQUENTIAL);
                builder.repeatMode = named(RepeatMode.class, json, "repeatMode", RepeatMode.OFF);
                builder.timestamp = json.getLong("timestamp");
                JSONArray array = json.getJSONArray("items");
                builder.items = new ArrayList<>(array.length());
                for (int index = 0; index < array.length(); index++) {
                    JSONObject entry = array.getJSONObject(index);
                    AudioItem item = new AudioItem(named(AudioItem.AudioItemType.class, entry, "type", null),
                            entry.optString("title", null), entry.optString("uri", null), entry.optString("description", null));
                    item.artist = entry.optString("artist", null);
                    item.album = entry.optString("album", null);
                    item.year = entry.optString("year", null);
                    builder.items.add(item);
                }
                loaded = builder;
                timestamp = builder.timestamp;
                if (state == LoaderState.RUNNING) {
                    state = LoaderState.FINISHED;
                }
            } catch (JSONException | IllegalArgumentException e) {
                state = LoaderState.FAILED;
            }
        }

        /** Writes the playlist given to the constructor, replacing the file. */
        public void save(Context context, String filename) throws IOException {
            state = LoaderState.RUNNING;
            try {
                JSONObject json = new JSONObject().put("id", playlist.id).put("name", playlist.name)
                        .put("title", playlist.title).put("description", playlist.description)
                        .put("category", playlist.category).put("artwork", playlist.artwork)
                        .put("metadata", playlist.metadata).put("audioFolder", playlist.audioFolder)
                        .put("ownerClassName", playlist.ownerClassName).put("type", playlist.type)
                        .put("playbackOrder", playlist.playbackOrder).put("repeatMode", playlist.repeatMode)
                        .put("timestamp", playlist.timestamp);
                JSONArray array = new JSONArray();
                for (AudioItem item : playlist.items) {
                    array.put(new JSONObject().put("type", item.type).put("title", item.title).put("uri", item.uri)
                            .put("description", item.description).put("artist", item.artist)
                            .put("album", item.album).put("year", item.year));
                }
                OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(json.put("items", array).toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                state = LoaderState.FINISHED;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException(e);
            }
        }

        private static <E extends Enum<E>> E named(Class<E> type, JSONObject json, String key, E fallback) {
            return json.has(key) ? Enum.valueOf(type, json.optString(key)) : fallback;
        }
    }
}
