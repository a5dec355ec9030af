package com.ixlerel.dev352399.app751528;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.util.AtomicFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: at most capacity items keyed by URL, oldest first. When it is full, the oldest
 * item is dropped and its downloaded file deleted (reported to deleteListener). Each change of an
 * item's state goes to statusListener. Downloads live in the app's external music folder; the map
 * saves itself to, and loads itself from, a file in internal storage.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDeleteResult(String key, String path, boolean result);
    }

    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    DeleteListener deleteListener;
    StatusListener statusListener;
    private final int capacity;
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
            if (size() <= capacity) {
                return false;
            }
            final String key = eldest.getKey();
            final String path = pathOf(eldest.getValue());
            if (path.length() > 0 && new File(path).exists()) {
                new AsyncFileDeleter(new AsyncFileDeleter.DeleteCallback() {
                    @Override
                    public void onDeleted(boolean result) {
                        if (deleteListener != null) {
                            deleteListener.onDeleteResult(key, path, result);
                        }
                    }
                }).execute(path);
            }
            return true;
        }
    };

    public AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
    }

    public AudioCacheMap() {
        this(AudioCacheService.defaultCacheSize(), null);
    }

    /** The item of url, added if missing. */
    private CacheItem itemOf(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            items.put(url, item);
        }
        return item;
    }

    public synchronized boolean hasItem(String url) {
        return items.containsKey(url);
    }

    public synchronized boolean isCached(String url) {
        CacheItem item = items.get(url);
        return item != null && item.downloaded;
    }

    public synchronized CacheItem getItem(String url) {
        CacheItem item = items.get(url);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getState(String url) {
        return getItem(url).state;
    }

    public synchronized void setStatus(String url, CacheItem.CacheState state) {
        CacheItem item = itemOf(url);
        if (item.state != state) {
            item.state = state;
            if (statusListener != null) {
                statusListener.onStatusChanged(url, state);
            }
        }
    }

    public synchronized void setDownloaded(String url, boolean downloaded) {
        itemOf(url).downloaded = downloaded;
    }

    public synchronized void setProgress(String url, int progress) {
        itemOf(url).progress = progress;
    }

    public synchronized void update(String url, int progress, CacheItem.CacheState state) {
        setProgress(url, progress);
        setStatus(url, state);
    }

    public synchronized void setFileName(String url, String name) {
        itemOf(url).filename = name;
    }

    /** Keeps the file name of path; the folder is always getDirectory(). */
    public synchronized void setPath(String url, String path) {
        setFileName(url, AudioCacheService.fileNameOf(path));
    }

    public synchronized String getFileName(String url) {
        return getItem(url).filename;
    }

    public synchronized String getPath(String url) {
        return pathOf(getItem(url));
    }

    private String pathOf(CacheItem item) {
        return item.filename.length() > 0 ? new File(getDirectory(), item.filename).getPath() : "";
    }

    public String getDirectory() {
        File dir = AndromoApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        return dir != null ? dir.getPath() : "";
    }

    /** A file name for url: its last path segment, prefixed with the URL's hash so names differ. */
    public String createFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        name = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        return Integer.toHexString(url.hashCode()) + "_" + name;
    }

    /** Takes in the items of other; where both hold a URL, other's item wins. */
    public synchronized void merge(AudioCacheMap other) {
        items.putAll(other.items);
    }

    /** Adds the items saved in the internal file name. A missing file throws FileNotFoundException. */
    public void load(Context context, String name, CancelToken task) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(
            new AtomicFile(context.getFileStreamPath(name)).openRead()));
        try {
            for (int count = in.readInt(); count > 0 && !task.isCancelled(); count--) {
                String url = in.readUTF();
                CacheItem item = new CacheItem();
                item.filename = in.readUTF();
                item.state = CacheItem.CacheState.valueOf(in.readUTF());
                item.downloaded = in.readBoolean();
                item.progress = in.readInt();
                synchronized (this) {
                    items.put(url, item);
                }
            }
        } finally {
            in.close();
        }
    }

    /** Writes the items to the internal file name; a cancelled save leaves the file as it was. */
    public synchronized void save(Context context, String name, CancelToken task) throws IOException {
        AtomicFile file = new AtomicFile(context.getFileStreamPath(name));
        FileOutputStream stream = file.startWrite();
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream));
            out.writeInt(items.size());
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                if (task.isCancelled()) {
                    file.failWrite(stream);
                    return;
                }
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.filename);
                out.writeUTF(item.state.name());
                out.writeBoolean(item.downloaded);
                out.writeInt(item.progress);
            }
            out.flush();
            file.finishWrite(stream);
        } catch (IOException e) {
            file.failWrite(stream);
            throw e;
        }
    }
}
