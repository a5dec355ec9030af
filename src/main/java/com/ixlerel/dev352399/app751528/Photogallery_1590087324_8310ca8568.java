/*
 * Shows a grid or list of photo thumbnails bundled as app assets, and lets the user open, share or
 * set a photo as wallpaper. PhotoAdapter reads asset names from a string array and loads
 * thumbnails through a shared image loader. Taps reach the activity through ItemClickListener and
 * open a detail screen. Long presses build a menu whose item id is the adapter position. Setting a
 * wallpaper first checks storage write permission, then streams the asset to WallpaperManager or
 * copies it to public Pictures storage, registers it with MediaStore and offers a "set as"
 * chooser; a receiver registered in onCreate and removed in onDestroy then shows a success toast.
 */
package com.ixlerel.dev352399.app751528;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Photogallery_1590087324_8310ca8568 extends AndromoActivity implements ItemClickListener {

    /**
     * Read once when the class loads and shared by every instance. It decides whether the
     * wallpaper menu entry exists and whether the wallpaper paths do anything.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    /**
     * One static checker serves all instances; isParentReachable asks it whether the parent screen
     * can be navigated to.
     */
    private static AndromoActivity.ReachabilityChecker navHelper = new ReachabilityChecker();

    /**
     * Binds one cell per entry of the photo index array. Each cell is a square thumbnail whose
     * file name is built from that entry under the gallery asset folder.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * Holds one cell's thumbnail view and forwards taps and long presses using the holder's
         * current adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            /**
             * The thumbnail is forced to a square of pxThumbnailSize pixels on both sides, so all
             * cells match the span width computed by the activity.
             */
            public PhotoViewHolder(View view, int pxThumbnailSize, ItemClickListener listener) {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu action is
                // enabled, so a long press shows nothing when both are off.
                if (wallpaperEnabled || shareEnabled) view.setOnCreateContextMenuListener(this);
                thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(pxThumbnailSize, pxThumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // The position is read at click time rather than stored at bind time, so it
                    // stays correct after items move; it is passed on as reported.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The menu item id carries the adapter position. onContextItemSelected reads it
                // back with getItemId, and the group id (1 for wallpaper, 3 for share) picks the
                // action.
                int adapterPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                if (shareEnabled) menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
            }

        }

        private ImageLoader imageLoader =  null;
        /**
         * This index array drives the thumbnails and item count. The activity's getPhotoPath reads
         * a separate full-size array at the same position, so both arrays must stay in the same
         * order.
         */
        int photoFilesArrayId = R.array.Photogallery_1590087324_8310ca8568_photo_index_files;
        String[] photoFiles;
        Resources resources;

        private final LayoutInflater inflater;
        private int thumbnailSize;

        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int pxThumbnailSize, ItemClickListener listener) {
            super();
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // The names are read once at construction, so getItemCount stays fixed for this
            // adapter's lifetime.
            photoFiles = resources.getStringArray(photoFilesArrayId);
            thumbnailSize = pxThumbnailSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
            if (viewHolder != null) {
                ImageView thumbnailView = viewHolder.thumbnail;
                if (thumbnailView != null) {
                    // Thumbnails load from the same asset folder prefix that getPhotoPath uses for
                    // full-size files.
                    String filename = "Photogallery_1590087324_8310ca8568/gallery_0/" + photoFiles[position];
                    ImageLoadTask task = new ImageLoadTask(thumbnailView, filename);
                    // The tag is set to the expected file name before the load request. It is
                    // cleared only when a cached drawable comes back at once; otherwise it stays
                    // set while the task is pending.
                    thumbnailView.setTag(filename);
                    BitmapDrawable cachedData = imageLoader.loadDrawable(filename, task);
                    if (cachedData != null) {
                        thumbnailView.setImageDrawable(cachedData);
                        thumbnailView.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater comes from the parent's context, not from the field created in the
            // constructor. The cell size is then applied by the holder, not by the layout.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View photoView = inflater.inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(photoView, thumbnailSize, clickListener);
        }

    }

    /**
     * Listens for the system wallpaper-changed broadcast. It shows a toast only when this screen
     * set wallpaperPending, so wallpaper changes made elsewhere stay silent.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // The flag is reset after one toast, so a second change broadcast does not repeat
                // it.
                wallpaperPending = false;
            }
        }

    }

    PhotoAdapter adapter;

    protected RecyclerView.LayoutManager layoutManager;

    protected RecyclerView recyclerView;
    /**
     * Request code remembered for the permission dialog's positive button; the wallpaper path sets
     * it to 2, which onRequestPermissionsResult matches.
     */
    int pendingPermissionCode;

    /**
     * Position saved before asking for permission, so the wallpaper can be applied once the grant
     * arrives asynchronously.
     */
    private int pendingPosition;
    private int lastPosition = -1;
    /**
     * -1 means not fetched yet, so the theme colour is read only once per instance.
     */
    int themeColor = -1;

    private boolean wallpaperPending = false; // a wallpaper was just set from this screen
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Both values are filled in onCreate from the display size. They stay 0 if the recycler view
     * is not found.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;

    private int layoutType = 1; // 0 = list view, 1 = grid view

    /**
     * Copies the asset at the position to a public Pictures subfolder and asks the media scanner
     * to index it. In wallpaper mode the name becomes "wallpaper" with the source extension;
     * otherwise the asset's own name is kept. A name without an extension gets ".jpg". Returns null
     * when the path is empty or no destination Uri was formed. The Uri is assigned before the copy,
     * so it is still returned if the copy throws; the partial file is then removed and a failure
     * toast shown.
     */
    @SuppressWarnings("deprecation")
	private Uri copyPhotoToStorage(int position, boolean wallpaper) {
        // An empty string comes back when the array entry at this position is blank, and then
        // nothing is copied.
        String photoUriString = getPhotoPath(position);
        Uri fileUri = null;
        File destinationFile = null;
        if (photoUriString != "") {
            Uri sourceFileUri = Uri.parse(photoUriString);
            if (sourceFileUri != null) {
                String filename = sourceFileUri.getLastPathSegment();
                // The extension keeps its leading dot, for example "sunset.png" gives ".png"; a
                // name with no dot falls back to ".jpg".
                String extension = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";
                if (wallpaper) {
                    if (filename == null || !filename.contains(".")) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename))
                    {
                        filename = "image";
                        extension = ".jpg";
                    }
                }
                File saveDirectory = null;
                // On FROYO and later the public Pictures directory comes from the platform API;
                // older versions build the same path by hand from external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dark World");
                } else {
                    saveDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dark World");
                }
                // The directory is created on demand. The return value of mkdirs is not checked,
                // so a failure shows up later as an IOException from the copy.
                if (!saveDirectory.exists()) saveDirectory.mkdirs();
                String saveDir = saveDirectory.getAbsolutePath();
                String uriString = null;
                if (saveDir != null) {
                    uriString = uniqueFileUri(saveDir, filename, extension);
                }
                if (uriString != null)
                {
                    fileUri = Uri.parse(uriString);
                    if (fileUri != null) destinationFile = new File(fileUri.getPath());
                }
                if (destinationFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoUriString);
                        copyAssetToFile(afd, destinationFile);
                        // After a successful copy the media scanner is told about the new file, so
                        // galleries can list it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        destinationFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return fileUri;
    }

    /**
     * Maps a file on disk to its MediaStore content Uri. It first looks up an existing row whose
     * DATA column equals the file's absolute path. If there is none and the file exists, it
     * inserts a row. It returns null when neither step succeeds.
     */
    private static Uri findOrInsertMediaUri(Context context, File destFile) {
        String destFilePath = destFile.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();

        // Retrieve the media Uri for the old (copied) file.
        String[] oldMediaProjection = new String[] {
                MediaStore.Images.Media._ID,
        };
        String oldMediaSelection = MediaStore.Images.Media.DATA + "=? ";
        String[] oldMediaSelectionArgs = new String[] {
                destFilePath
        };

        Cursor savedMediaCursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                oldMediaProjection,
                oldMediaSelection,
                oldMediaSelectionArgs,
                null);
        // Only the first matching row is used. Its numeric id is appended to the external images
        // Uri, for example id 42 gives that Uri followed by "/42".
        if (savedMediaCursor != null && savedMediaCursor.moveToFirst()) {
            int oldMediaId = savedMediaCursor.getInt(savedMediaCursor.getColumnIndex(MediaStore.Images.Media._ID));
            savedMediaCursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(oldMediaId));
        }
        // Closes the cursor on the no-match path too; the match path closed it before returning.
        if (savedMediaCursor != null) savedMediaCursor.close();

        // A row is inserted only for a file that is really on disk, so a failed copy leaves no
        // orphaned MediaStore entry.
        if (destFile.exists()) {
            // If we didn't find a previously copied file, insert a new one.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, destFilePath);
            return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return null;
    }

    private static String uniqueFileUri(String directory, String name, String extension) {
        String fileName = name + extension;
        File uniqueFile = new File(directory, fileName);
        int fileCount = 0;
        while (uniqueFile.exists()) {
            fileCount++;
            fileName = name + fileCount + extension;
            uniqueFile = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies the asset in 8 KB chunks through buffered streams. Any read or write error is logged
     * and rethrown, so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;

            inStream = new BufferedInputStream(afd.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(destFile));
            while ((bytesRead = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to the asset path of the full-size photo. A blank array entry yields ""
     * rather than a path, and a position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int position) {
        String photoUriString = "";
        Resources resources = getResources();
        String[] array = resources.getStringArray(R.array.Photogallery_1590087324_8310ca8568_photo_files);
        if (!"".equals(array[position])) {
            photoUriString = "Photogallery_1590087324_8310ca8568/gallery_0/" + array[position];
        }

        return photoUriString;
    }

    /**
     * Picks how to set the wallpaper. Below GINGERBREAD, unless the helper prefers a chooser, the
     * asset is streamed straight into WallpaperManager. Every other case goes through
     * launchSetAsIntent.
     */
    @SuppressWarnings("deprecation")
	private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred())
            {
                String photoUriString = getPhotoPath(position);
                if (photoUriString != "")
                {
                    try {
                        // The flag is raised before setStream, so the change broadcast that
                        // follows finds it set and shows the success toast.
                        wallpaperPending = true;
                        InputStream inputStream = null;
                        inputStream = getResources().getAssets().open(photoUriString);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Lowered on failure, so a later unrelated wallpaper change shows no
                        // success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else launchSetAsIntent(position);
        }
    }

    /**
     * Copies the asset to public storage under a "wallpaper" name, gets a MediaStore Uri for the
     * copy, and offers apps that accept ACTION_ATTACH_DATA for images. If no app can handle it,
     * the helper's fallback runs when present; otherwise the asset is streamed directly into
     * WallpaperManager.
     */
    private void launchSetAsIntent(int position) {
        if (wallpaperEnabled) {
            String photoUriString = getPhotoPath(position);
            if (photoUriString != "") {
                Uri photoUri = copyPhotoToStorage(position, wallpaperEnabled);
                File destFile = new File(photoUri.getPath());
                Uri mediaUri = findOrInsertMediaUri(this, destFile);
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    String mimeType = "image/*";
                    intent.setDataAndType(mediaUri, mimeType);
                    intent.putExtra("mimeType", mimeType);
                    // Read and write grants let the chosen app open the MediaStore Uri without
                    // holding storage permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // This branch runs only when startActivity found no activity for the
                        // chooser.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.runFallback(this);
                        } else {
                            try {
                                if (photoUriString != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(photoUriString);
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        try {
                                            wm.setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioEx) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        try {
            Class<?> contentClass = Class.forName("com.ixlerel.dev352399.app751528.Photogallery_1590087324_8310ca8568_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (final ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1590087324_8310ca8568_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return navHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position stored by onCreateContextMenu. NO_POSITION means the
        // holder had no position when the menu was built, so the event is handed to the
        // superclass.
        final int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled)
                {
                    // Saves the request code and position before any permission prompt, because
                    // the grant arrives later through onRequestPermissionsResult or the dialog
                    // listener.
                    pendingPermissionCode = 2;
                    pendingPosition = position;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When the system says a rationale should be shown, a dialog explains the
                        // need first. Only its OK button sends the request, and Cancel leaves the
                        // wallpaper unset.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Photogallery_1590087324_8310ca8568.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionCode);
                                    }
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            break;
                        } else {
                            // The literal 2 here matches pendingPermissionCode set above and the
                            // case in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            break;
                        }
                    } else applyWallpaper(pendingPosition);
                }
                break;
            case 2:
                break;
            case 3:
            {
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String photoUriString = getPhotoPath(position);
                        if (photoUriString != "") {
                            // Shares through a content Uri made of the provider authority followed
                            // by the asset path, so no file is copied for sharing. The MIME type
                            // is fixed to image/jpeg whatever the file's extension.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.ixlerel.dev352399.app751528.provider.FileAssetProvider/" + photoUriString));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) startActivity(shareIntent);
                }
            }
            break;
            // Menu groups this screen did not add are passed to the superclass.
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity instance.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (themeColor == -1) themeColor = AppConfig.getThemeColor(this);

        setToolbarTitle(R.string.Photogallery_1590087324_8310ca8568_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Starts from a third of the shorter screen side, then picks enough columns to cover
            // the full width, rounding up, and shrinks the cell to fit. For example, 1920x1080
            // gives min(640,360)=360, 1920/360=5 rounded up to 6 columns, and 1920/6=320 px cells.
            // A 1080x1920 screen gives 3 columns of 360 px.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;
            if (spanCount < (double) display.getWidth() / thumbnailSize) spanCount++;

            thumbnailSize = display.getWidth() / spanCount;

            // Fixed size is allowed because the item count never changes after the adapter is
            // built.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The activity passes itself as the click listener, so cell taps reach onItemClick.
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // Spacing is added only in grid mode. The list layout uses the same cells without
                // extra gaps.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the ad into the same container used in onCreate when the base class signals a
        // delayed load.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Calling it without a matching registration
        // throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Applies the wallpaper for the saved position only on a grant. A denial or an
                // empty result, which can occur when the request is interrupted, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
    protected void setContentView() {
        // Supplies the layout that onCreate searches for the recycler and ad container views.
        setContentView(R.layout.photo_index_main);
    }

}
