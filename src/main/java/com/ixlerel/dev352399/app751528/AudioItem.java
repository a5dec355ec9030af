package com.ixlerel.dev352399.app751528;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a playlist: a live stream or remote file by URL, a file on the device by path, or
 * an asset (a path inside the playlist's audio folder).
 */
public class AudioItem implements Parcelable {

    /** The names are the values of the screens' track type arrays. */
    public enum AudioItemType {
        LIVE_STREAM, REMOTE_FILE, LOCAL_FILE, ASSET;

        /** @return True for an endless stream, which can be neither downloaded nor sought. */
        public boolean isLiveStream() {
            return this == LIVE_STREAM;
        }
    }

    private static final AudioItem EMPTY = new AudioItem(null, null, null, null);

    public AudioItemType type;
    public String title;
    public String uri;
    public String artist;
    public String album;
    public String year;
    public String description;

    public AudioItem(AudioItemType type, String title, String uri, String description) {
        this.type = type;
        this.title = title;
        this.uri = uri;
        this.description = description;
    }

    /** @return The shared item with no fields set. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** @return The key under which an item's uri is matched, ignoring case; never null. */
    public static String getKey(String uri) {
        return (uri == null) ? "" : uri.trim();
    }

    /** @return True when both are null or both name the same uri. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        return (a == b) || ((a != null) && (b != null) && getKey(a.uri).equalsIgnoreCase(getKey(b.uri)));
    }

    /** @return True when the uri is fetched over the network. */
    public boolean isRemote() {
        return (uri != null) && (uri.regionMatches(true, 0, "http://", 0, 7) || uri.regionMatches(true, 0, "https://", 0, 8));
    }

    /** @return True when the item could be saved to the device. */
    public boolean isDownloadable() {
        return isRemote();
    }

    public boolean isAsset() {
        return type == AudioItemType.ASSET;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        return (type == other.type) && equal(uri, other.uri) && equal(title, other.title)
                && equal(description, other.description) && equal(artist, other.artist)
                && equal(album, other.album) && equal(year, other.year);
    }

    @Override
    public int hashCode() {
        return getKey(uri).hashCode();
    }

    private static boolean equal(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString((type == null) ? null : type.name());
        out.writeString(title);
        out.writeString(uri);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            String typeName = in.readString();
            AudioItem item = new AudioItem((typeName == null) ? null : AudioItemType.valueOf(typeName),
                    in.readString(), in.readString(), in.readString());
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    /** Collects an item's fields; file becomes the uri. */
    public static class AudioItemBuilder {
        public String file;
        public String title;
        public String description;
        public AudioItemType type;

        public AudioItem build() {
            return new AudioItem(type, title, file, description);
        }
    }
}
