/*
 * Shows a grid of photo thumbnails taken from bundled assets and lets the user open a photo, set
 * it as wallpaper or share it. onCreate sizes square thumbnails from the display and attaches a
 * ThumbnailAdapter, whose holders send taps to onItemClick and long presses to a context menu. In
 * that menu the group id picks the action and the item id carries the position. Setting a
 * wallpaper first passes a storage permission check, then either exports the asset to public
 * Pictures and offers an attach-data chooser through the media store, or streams the asset
 * straight into WallpaperManager. The wallpaperPending flag is shared with a receiver that lives
 * from onCreate to onDestroy, so that a later wallpaper-changed broadcast can confirm success with
 * a toast.
 */
package com.ixlerel.dev352399.app751528;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements ItemClickListener so that each ThumbnailHolder can report taps back to onItemClick on
 * this activity.
 */
public class Photogallery_1590087599_93ad6a6742 extends AndromoActivity
    implements ItemClickListener
{
    // Setting a photo as wallpaper is offered unless the build flags disable it.
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();

    // Sharing a photo is always offered.
    private static boolean shareEnabled = true;

    /**
     * Static, so every instance of this activity shares one checker; isParentReachable asks it
     * about the "material" target.
     */
    private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

    /**
     * -1 means the theme color is not loaded yet; onCreate fills it from AppConfig only while it
     * still holds -1.
     */
    int themeColor = -1;

    /**
     * Set in onContextItemSelected before the permission check, and read again in
     * onRequestPermissionsResult, because a permission grant arrives later in a separate callback.
     */
    private int pendingPosition = -1;   // Item position awaiting permission
    /**
     * Set to 2 for wallpaper requests; the rationale dialog passes this field to
     * requestPermissions, and the result handler acts only on code 2.
     */
    int permissionRequestCode;  // Permission request code for this activity

    // Special handling for setting wallpaper - this broadcast event gets
    // triggered when the system wallpaper database fields change. We register
    // this in our onCreate method, and catch it here in the receiver. This
    // will tell us if we've successfully set the wallpaper or not.
    private boolean wallpaperPending = false;
    /**
     * The same instance must be passed to registerReceiver in onCreate and to unregisterReceiver
     * in onDestroy, so it is held in a final field.
     */
    private final WallpaperChangeReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Make sure this intent is from a wallpaper change that we were
            // pending on. The wallpaperPending variable is set when we attempt
            // to set a wallpaper for the fallback case.
            if (wallpaperPending) {
                Toast.makeText(ctx, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                // Clearing the flag gives one toast per attempt. Later wallpaper changes,
                // including ones made outside this screen, arrive with the flag cleared and are
                // ignored.
                wallpaperPending = false;
            }
        }
    }

    /**
     * Static nested adapter, so it keeps no reference to the activity. It reads the thumbnail file
     * names once at construction, and the item count is the length of that array.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        private ItemClickListener itemClickListener;
        String[] photoFiles;
        /**
         * Thumbnails come from the index array, while getPhotoPath reads a separate photo_files
         * array at the same position for wallpaper and sharing.
         */
        int fileArrayId = R.array.Photogallery_1590087599_93ad6a6742_photo_index_files;
        Resources resources;

        private int thumbnailSize;

        public final static class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            /**
             * Every thumbnail is forced to a size-by-size square, so the grid cells stay uniform
             * whatever the image proportions are.
             */
            public ThumbnailHolder(View itemView, int size, ItemClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // With both features off, no context-menu listener is attached, so a long press
                // shows no empty menu.
                if (wallpaperEnabled || shareEnabled)
                    itemView.setOnCreateContextMenuListener(this);
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The group id encodes the action (1 wallpaper, 3 share) and the item id encodes
                // the position; onContextItemSelected decodes both. Example: long-pressing the
                // fourth thumbnail gives a wallpaper entry with group 1 and id 3.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                if (shareEnabled)
                   menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }

        public ThumbnailAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            // The loader is obtained through getInstance, so all adapters request images through
            // the same loader object.
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(fileArrayId);
            this.thumbnailSize = thumbnailSize;
            itemClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent's context rather than the inflater stored by the
            // constructor.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailSize, itemClickListener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            ThumbnailHolder holder = (ThumbnailHolder)viewholder;
            if (holder == null || holder.thumbnail == null)
                return;
            // Builds the asset path from the gallery folder and the index entry; for an entry
            // "a.jpg" the path is "Photogallery_1590087599_93ad6a6742/gallery_2/a.jpg".
            String assetPhotoFile = "Photogallery_1590087599_93ad6a6742" + "/gallery_2" + "/" + photoFiles[position];
            ImageLoadTask task = new ImageLoadTask(holder.thumbnail, assetPhotoFile);
            // The tag marks which path the view is waiting for. When loadDrawable returns a
            // drawable at once, it is shown right away and the tag is cleared; otherwise the task
            // built for this view and path has already been handed to the loader.
            holder.thumbnail.setTag(assetPhotoFile);
            BitmapDrawable drawable = imageLoader.loadDrawable(assetPhotoFile, task);
            if (drawable != null) {
                holder.thumbnail.setImageDrawable(drawable);
                holder.thumbnail.setTag(null);
            }
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }
    }

    // Thumbnail edge length, number of grid columns and layout type
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * Starts as GRID, and nothing in this class assigns it again, so onCreate always takes the
     * grid branch.
     */
    private int layoutType = GRID;

    private static final int LIST = 0;
    private static final int GRID = 1;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    ThumbnailAdapter adapter;

    @Override
    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        // Returns the class names listed in a string resource array, read fresh on each call.
        String[] classNames = res.getStringArray(R.array.activity_000_classes);
        return classNames;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen is delegated to the shared static checker, with
        // "material" as the key.
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1590087599_93ad6a6742_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * Copies the asset at a position into the public Pictures folder under a name not already
     * taken, asks the media scanner to index it, and returns its file URI. Returns null when the
     * position has no photo. Example: for "sunset.png" a wallpaper export becomes "wallpaper.png",
     * or "wallpaper1.png" when that name exists.
     */
    private Uri exportPhotoToPictures(int position, boolean isWallpaper) {
        // Copy photo file to external Pictures directory
        Uri sourceURI = null;

        // getPhotoPath returns an empty string when the array entry is empty; in that case no URI
        // is built and the method returns null.
        String assetPhotoFile = getPhotoPath(position);
        if (assetPhotoFile != "")
            sourceURI = Uri.parse(assetPhotoFile);
        if (sourceURI == null)
            return null;

        // Copy the photo to the public Pictures/Dark World directory 
        String srcFileName = sourceURI.getLastPathSegment();
        // The extension keeps its leading dot, e.g. ".png" from "sunset.png"; a name without a dot
        // gets ".jpg".
        String srcExtension = srcFileName.contains(".") ? srcFileName.substring(srcFileName.lastIndexOf(".")) : ".jpg";

        String destFileName = null;
        String destExtension = null;
        // Wallpaper exports are named "wallpaper" plus the source extension, and uniqueFileUri
        // adds a number to avoid clashes. A name without an extension gets ".jpg".
        if (isWallpaper) {
            if (srcFileName == null || !srcFileName.contains(".")) {
                destFileName = "wallpaper";
                destExtension = ".jpg";
            } else {
                destExtension = srcFileName.substring(srcFileName.lastIndexOf("."));
                destFileName = "wallpaper";
            }
        } else {
            if (srcFileName == null || "".equals(srcFileName)) {
                destFileName = "image";
                destExtension = ".jpg";
            } else {
                destExtension = srcExtension;
                destFileName = srcFileName;
            }
        }

        File destDir = null;
        // getExternalStoragePublicDirectory needs API 8 (Froyo); older builds put together the
        // same Pictures path by hand from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            destDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                    File.separator + "Dark World");
        } else {
            destDir = new File(
                    Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_PICTURES + File.separator +
                    "Dark World");
        }
        // The subfolder is created on first export, together with any missing parent folders.
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        String destDirPath = destDir.getAbsolutePath();
        String destURI = null;
        if (destDirPath != null) {
            destURI = uniqueFileUri(destDirPath, destFileName, destExtension);
        }

        Uri exportedURI = null;
        File destinationFile = null;
        if (destURI != null) {
            // The file URI from uniqueFileUri is parsed back so that its path can be turned into
            // the File to write.
            exportedURI = Uri.parse(destURI);
            if (exportedURI != null)
                destinationFile = new File(exportedURI.getPath());
        }
        if (destinationFile != null) {
            // Copy asset to the new externally visible file.
            try {
                // openFd fails with an IOException for assets stored compressed, and the copy can
                // fail partway. The exception is caught below: the partial file is removed, the
                // failure toast shown and the URI still returned. No file exists then, so
                // insertImageIntoMediaStore returns null and no chooser is shown.
                AssetFileDescriptor afd = getResources().getAssets().openFd(assetPhotoFile);
                copyAssetToFile(afd, destinationFile);
                // Tell the MediaScanner about the new file so that it is
                // immediately available to the user.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedURI));
            } catch (IOException ioex) {
                ioex.printStackTrace();
                destinationFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return exportedURI;
    }

    /**
     * Returns a media store content URI for a file. It looks up an existing row whose DATA column
     * equals the file's absolute path and reuses its id, for example id 42 gives
     * EXTERNAL_CONTENT_URI/42. Without a row, it inserts one only if the file exists; otherwise it
     * returns null.
     */
    private static Uri insertImageIntoMediaStore(Context context, File photoFile) {
        Uri mediaStoreUri = null;
        String path = photoFile.getAbsolutePath();

        // Check if a media store entry that corresponds to this file already exists, and if so, return that.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.ImageColumns._ID },
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] { path }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            mediaStoreUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        } else if (photoFile.exists()) {
            // Add the image to the system media store
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);

            mediaStoreUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed on every path once the id has been read or the insert has been
        // done.
        if (cursor != null)
            cursor.close();

        return mediaStoreUri;
    }

    private static String uniqueFileUri(String destDirPath, String destFileName,
            String extension) {
        int suffix = 0;
        String suffixStr = "";
        String destURIPath = null;
        String fileName = destFileName + suffixStr + extension;

        File destinationFile = new File(destDirPath, fileName);
        while (destinationFile != null && destinationFile.exists()) {
            // Increment suffix and try again.
            ++suffix;
            suffixStr = String.valueOf(suffix);
            fileName = destFileName + suffixStr + extension;
            destinationFile = new File(destDirPath, fileName);
        }
        destURIPath = "file://" + destDirPath + File.separator + fileName;
        return destURIPath;
    }

    /**
     * Streams the asset into the destination file through an 8 KB buffer until end of stream. Read
     * or write errors are printed and rethrown to the caller, and the finally block closes both
     * streams.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File destinationFile)
        throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8 * 1024];
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int numRead = 0;
            while ((numRead = in.read(buffer)) != -1) {
                // Only numRead bytes are written, because the final read usually fills the buffer
                // only in part.
                out.write(buffer, 0, numRead);
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
            throw ioex;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                    throw ioex;
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                    throw ioex;
                }
            }
        }
    }

    /**
     * Maps a list position to an asset path under the gallery folder, rereading the photo_files
     * array on each call. An empty entry yields "", which every caller treats as no photo; a
     * position outside the array throws.
     */
    private String getPhotoPath(int position) {
        String assetPhotoFile = "";
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Photogallery_1590087599_93ad6a6742_photo_files);
        if (!"".equals(photoFiles[position])) {
            assetPhotoFile = (
                    "Photogallery_1590087599_93ad6a6742"
                    + "/gallery_2"
                    + "/"
                    + photoFiles[position]);
        }
        return assetPhotoFile;
    }

    // Set the given photo as the home screen wallpaper
    private void setAsWallpaper(int position) {
        // Checked here too, since onRequestPermissionsResult can reach this method apart from the
        // menu check.
        if (!wallpaperEnabled)
            return;

        // On Gingerbread (API 9) and later the chooser is always used; older builds use it only
        // when WallpaperHelper prefers it, and otherwise set the wallpaper directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
            WallpaperHelper.isChooserPreferred()) {
            // Attempt to launch a wallpaper chooser that supports attaching data
            attachPhotoToChooser(position);
        } else {
            // Load and set the wallpaper - we do this here for devices that do not have
            // access to the ACTION_ATTACH_DATA activity, which allows us to give the user
            // a choice of what they would like to use to set the wallpaper. Since there is
            // no automatic way of setting the wallpaper, we must register for the wallpaper
            // change event to verify that it has been set successfully.
            String assetPhotoFile = getPhotoPath(position);
            if (assetPhotoFile != "") {
                try {
                    // Raised before setStream so that the wallpaper-changed broadcast that follows
                    // produces the success toast; lowered again on failure so that an unrelated
                    // later change does not.
                    wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(assetPhotoFile);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        // Closed in finally, so the asset stream is released even when setStream
                        // throws.
                        stream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException ioex) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Exports the photo, registers it with the media store and launches an ACTION_ATTACH_DATA
     * chooser with that content URI. When no chooser target exists, it uses WallpaperHelper's
     * fallback if it has one; otherwise it streams the asset into WallpaperManager itself.
     */
    private void attachPhotoToChooser(int position) {
        if (!wallpaperEnabled)
            return;

        String assetPhotoFile = getPhotoPath(position);
        if (assetPhotoFile != "") {
            // wallpaperEnabled is true past the guard above, so the export is always named as a
            // wallpaper file.
            Uri archivedURI = exportPhotoToPictures(position, wallpaperEnabled);
            File archivedFile = new File(archivedURI.getPath());
            // A media store content URI is handed to the chooser rather than the raw file URI;
            // when the lookup and insert both yield null, no chooser is shown.
            Uri attachableURI = insertImageIntoMediaStore(this, archivedFile);

            if (attachableURI != null) {
                final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(attachableURI, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The grant flags let the chosen app open the image through the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                final Intent chooserIntent = Intent.createChooser(intent,
                        getString(R.string.set_as_chooser_title));
                // NEW_TASK lets the chosen wallpaper app run in its own task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    // Failed to find a wallpaper attacher, so we want to manually try getting an instance
                    // of WallpaperManager and setting the wallpaper ourselves.
                    if (WallpaperHelper.hasFallback())
                        WallpaperHelper.runFallback(this);
                    else {
                        try {
                            if (assetPhotoFile != "") {
                                // Same flag handling as the direct path in setAsWallpaper: raised
                                // before setStream and lowered on IOException.
                                wallpaperPending = true;
                                InputStream stream = getResources().getAssets().open(assetPhotoFile);
                                try {
                                    WallpaperManager.getInstance(this).setStream(stream);
                                } finally {
                                    stream.close();
                                }
                                getActivityTitleForAnalytics();
                            }
                        } catch (IOException ioex) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                        } catch (NullPointerException npex) {
                            // Nothing more can be tried here.
                        }
                    }
                }
            }
        }
    }

    private int pendingIndex = -1;

    @Override
    public final void onItemClick(int position) {
        Class<?> cls = null;
        try {
            cls = Class.forName("com.ixlerel.dev352399.app751528" + ".Photogallery_1590087599_93ad6a6742_Content");
            final Intent intent = new Intent(this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);

            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException ignored) {
        }

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the views are built, so that any wallpaper attempt made while this
        // activity exists is confirmed; onDestroy removes the registration.
        registerReceiver(wallpaperReceiver,
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        if (themeColor == -1)
            themeColor = AppConfig.getThemeColor(this);

        // NOTE: Set the custom app bar heading content here.
        setToolbarTitle(R.string.Photogallery_1590087599_93ad6a6742_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Square thumbnails start at a third of the shorter display side, then the size is
            // stretched so that whole columns fill the width. Example: 1000x1800 gives
            // min(333,600)=333, span 1000/333=3, and 3 < 3.003 adds a column to make 4, so the
            // size becomes 1000/4=250. At 1080x1920 the size stays 360 with 3 columns.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            // Get number of grid columns and squish them to fit the screen
            spanCount = display.getWidth() / thumbnailSize;
            // Integer division drops the remainder, so one extra column is added when the width
            // does not divide evenly; the recalculation below then shrinks the cells to fit.
            if ((double)spanCount < ((double)display.getWidth() / (double)thumbnailSize))
                ++spanCount;
            thumbnailSize = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case GRID:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity passes itself as the listener, so holders call onItemClick here.
            adapter = new ThumbnailAdapter(this, thumbnailSize, this);
            // For grid layout add spacing between grid entries
            if (layoutType == GRID) {
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Attempt to load content ad immediately
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver instance is the same final field.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * Decodes the context-menu choice: the item id is the thumbnail position and the group id is
     * the action set in onCreateContextMenu. Known groups return true even when nothing was
     * launched.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != RecyclerView.NO_POSITION) {
            int position = item.getItemId();
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        // When storage permission is already granted, the wallpaper is set
                        // immediately. Otherwise the request goes out, either after a rationale
                        // dialog or directly, and the break leaves the wallpaper to
                        // onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Permission is missing and must be requested.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Display a dialog with rationale.
                                String permissionRequest = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Both buttons share this listener, but only OK sends the
                                        // request; Cancel leaves the position pending and does
                                        // nothing else.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Photogallery_1590087599_93ad6a6742.this,
                                                    new String[]{
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                    }, permissionRequestCode);
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this)
                                        .setMessage(permissionRequest)
                                        .setPositiveButton(android.R.string.ok, clickListener)
                                        .setNegativeButton(android.R.string.cancel, clickListener)
                                        .create()
                                        .show();
                                break;
                            }
                            // Request permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, 2);
                            break;
                        }
                        setAsWallpaper(pendingPosition);
                    }
                    break;
                // No menu entry uses group 2, so this case only consumes the event.
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPhotoFile = getPhotoPath(position);
                            if (assetPhotoFile != "") {
                                // Points the share at the app's asset content provider, with the
                                // asset path appended to its authority, and declares the type as
                                // image/jpeg.
                                Uri app_uri = Uri.parse("content://com.ixlerel.dev352399.app751528.provider.FileAssetProvider/" + assetPhotoFile);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, app_uri);
                                shareIntent =  Intent.createChooser(shareIntent,
                                        getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                default:
                    // Groups this activity does not know go to the base class.
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int permissionRequestCode,
                                           String permissions[], int[] grantResults) {
        // Only the wallpaper request code is handled here; any other code is passed to the base
        // class unchanged.
        if (permissionRequestCode != 2) {
            super.onRequestPermissionsResult(permissionRequestCode, permissions, grantResults);
            return;
        }
        // An empty result array, as when the request is cancelled, counts as denied; on denial
        // nothing happens and no message is shown.
        if (grantResults.length > 0 && grantResults[0]
                == PackageManager.PERMISSION_GRANTED) {
            // Permission granted.
            setAsWallpaper(pendingPosition);
        }
    }
}
