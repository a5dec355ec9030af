/*
 * Shows the photos bundled in the app's assets as a grid of thumbnails, opens a detail screen when
 * one is tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate
 * sizes the thumbnails from the display and wires up PhotoIndexAdapter, whose view holders report
 * taps to onItemClick and build the context menu that onContextItemSelected handles by group id.
 * Setting a wallpaper first checks the external storage write permission, keeping the chosen
 * position in pendingPosition until onRequestPermissionsResult. setWallpaper then either streams
 * the asset into WallpaperManager or copies it to public storage and offers an ACTION_ATTACH_DATA
 * chooser. The wallpaperSetPending flag is shared with WallpaperChangeReceiver, which onCreate
 * registers and onDestroy unregisters, so the next wallpaper-changed broadcast can show a success
 * toast.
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
 * Grid layout for the photos in /assets/.../gallery_4.
 */
public class Photogallery_1590087907_23356149c1 extends AndromoActivity
        implements ItemClickListener {
    /**
     * Static so the static nested view holder can read it when deciding which context menu entries
     * to add; the build flag can switch the wallpaper feature off entirely.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private static boolean shareEnabled     = true;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView               recyclerView;

    PhotoIndexAdapter adapter;
    /**
     * -1 means not loaded yet; onCreate fills it from AppConfig only while it still holds -1.
     */
    int  themeColor           = -1;
    /**
     * Set to 2 before asking for storage permission; the rationale dialog passes it to
     * requestPermissions, and onRequestPermissionsResult acts only on code 2.
     */
    int  permissionRequestCode;
    private int lastIndex     = -1;
    /**
     * Holds the photo the user picked while a permission request is outstanding, so setWallpaper
     * can run once permission is granted.
     */
    private int pendingPosition;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure, so only a wallpaper
     * change started here produces the success toast.
     */
    private boolean           wallpaperSetPending;
    private static ReachabilityChecker reachabilityChecker = new ReachabilityChecker();
    /**
     * Kept in a final field so that onDestroy unregisters the same instance that onCreate
     * registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Both values start at 0 and are computed in onCreate from the display size.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects the grid layout with spacing; 0 or any other value gives a plain vertical list.
     */
    private int layoutType = 1;


    private Uri preparePhotoUri(int index, boolean isWallpaper) {
        Uri uri = null;
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
            uri = Uri.parse(photoPath);
            if (uri != null) {
                String imageName = uri.getLastPathSegment();
                // A name without an extension gets ".jpg".
                String suffix = imageName.contains(".") ? imageName.substring(imageName.lastIndexOf(".")) : ".jpg";
                String fileName = imageName;
                // Wallpaper copies drop the asset's name but keep its extension, so "sunset.png"
                // becomes wallpaper.png, or wallpaper1.png if that file already exists.
                if (isWallpaper) {
                    if (imageName != null && imageName.contains(".")) {
                        suffix = imageName.substring(imageName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        suffix = ".jpg";
                        fileName = "wallpaper";
                    }
                } else {
                    if (imageName == null || "".equals(imageName)) {
                        fileName = "image";
                        suffix = ".jpg";
                    }
                }

                File mediaDirectory;
                // From Froyo on, the public Pictures directory comes from the platform API; older
                // releases build the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    mediaDirectory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Dark World");
                } else {
                    mediaDirectory = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Dark World");
                }

                // Make sure the path to the desired directory is ready.
                if (!mediaDirectory.exists()) {
                    mediaDirectory.mkdirs();
                }

                String imageUriString = mediaDirectory.getAbsolutePath();

                if (imageUriString != null) {
                    imageUriString = uniqueFileUri(imageUriString, fileName,
                            suffix);
                }

                final File file;
                if (imageUriString != null) {
                    uri = Uri.parse(imageUriString);
                    file = (uri != null) ? new File(uri.getPath()) : null;
                } else {
                    uri = null;
                    file = null;
                }

                if (file != null) {
                    try {
                        copyAsset(this.getResources().getAssets().openFd(photoPath), file);
                        // Asks the media scanner to index the new file so that it shows up in
                        // galleries and in MediaStore lookups.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial copy is removed, so no media row is made for it.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and builds a
     * content Uri from its _ID. If there is no row but the file exists, a row is inserted and its
     * Uri returned. If there is neither, the result is null. The cursor is closed in every case.
     */
    private static Uri findMediaUri(Context context, File imageFile) {
        String imagePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media._ID
                },
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{
                        imagePath
                }, null
        );

        Uri uri = null;
        if (cursor != null && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imagePath);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) cursor.close();

        return uri;
    }

    private static String uniqueFileUri(String directoryPath, String fileName,
                                        String suffix) {
        int offset = 0;
        String uniqueName = fileName + suffix;
        File file = new File(directoryPath, uniqueName);
        String fileUriString = null;

        while (file.exists()) {
            offset++;
            uniqueName = fileName + offset + suffix;
            file = new File(directoryPath, uniqueName);
        }

        if (file != null) {
            fileUriString = "file://" + directoryPath + File.separator +
                    uniqueName;
        }

        return fileUriString;
    }

    /**
     * Streams the asset into dstFile through an 8 KB buffer. An IOException is logged and rethrown
     * so that preparePhotoUri can delete the partial file. The streams are closed in the finally
     * block, input first.
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File dstFile)
            throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            is = new BufferedInputStream(assetFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dstFile));
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Reads the photo_files array on each call and builds an asset-relative path. For example,
     * entry "a.jpg" gives "Photogallery_1590087907_23356149c1/gallery_4/a.jpg". An empty entry
     * yields "", which callers treat as "no photo". A position outside the array throws.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1590087907_23356149c1_photo_files);
        if (!"".equals(photoFiles[position])) {
            return "Photogallery_1590087907_23356149c1"+ "/gallery_" + 4 + "/" + photoFiles[position];
        }
        else return "";
    }

    /**
     * Before Gingerbread, unless the helper prefers a chooser, the asset is streamed straight into
     * WallpaperManager. Otherwise launchSetAsIntent lets another app apply the image. Nothing
     * happens when wallpaper support is disabled.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            boolean useWallpaperManager = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) &&
                    !WallpaperHelper.isChooserPreferred();

            if (!useWallpaperManager) {
                launchSetAsIntent(position);
            } else {
                String photoFile = getPhotoPath(position);
                if (photoFile != "") {
                    try {
                        // Raised before setStream so that the wallpaper-changed broadcast the
                        // write causes finds it true and shows the success toast.
                        wallpaperSetPending = true;
                        InputStream is = this.getResources().getAssets().open(
                                photoFile);
                        WallpaperManager manager = WallpaperManager
                                .getInstance(this);
                        try {
                            manager.setStream(is);
                        } finally {
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Cleared on failure so that a later, unrelated wallpaper change does not
                        // report success.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo to public storage, resolves a MediaStore content Uri for the copy, and
     * sends an ACTION_ATTACH_DATA chooser with read and write grants. If no activity can take the
     * chooser, it falls back to the helper's fallback or, failing that, to writing the wallpaper
     * directly.
     */
    private void launchSetAsIntent(int position) {
        if (wallpaperEnabled) {
            String photoFile = getPhotoPath(position);
            if (photoFile != "") {
                Uri imageUri = preparePhotoUri(position, wallpaperEnabled);
                File file = new File(imageUri.getPath());
                // The content Uri replaces the file Uri; if MediaStore yields none, nothing is
                // launched.
                imageUri = findMediaUri(this, file);

                if (imageUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    final String mimeType = "image/*";
                    intent.setDataAndType(imageUri, mimeType);
                    // The MIME type is also passed as an extra, for receivers that read it from
                    // there instead of from the intent type.
                    intent.putExtra("mimeType", mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // A chooser started from this activity is given a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // Fallback to wallpaper manager.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.runFallback(this);
                        } else {
                            try {
                                // Same direct WallpaperManager path as in setWallpaper, used when
                                // no app accepts the chooser and the helper has no fallback.
                                if (photoFile != "") {
                                    try {
                                        wallpaperSetPending = true;
                                        InputStream is = this.getResources()
                                                .getAssets().open(photoFile);
                                        WallpaperManager manager = WallpaperManager
                                                .getInstance(this);
                                        try {
                                            manager.setStream(is);
                                        } finally {
                                            is.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ex) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this,
                                            R.string.failed_to_set_wallpaper,
                                            Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Ignore.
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
            Intent intent = new Intent(this, Class.forName("com.ixlerel.dev352399.app751528.Photogallery_1590087907_23356149c1_Content"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {}
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1590087907_23356149c1_activity_title);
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
        // Delegates to the shared static checker with the "material" key.
        return reachabilityChecker.isReachable(this, "material");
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
        // The view holder adds each menu entry with the adapter position as its item id and the
        // action as its group. Group 1 sets a wallpaper, group 3 shares, and group 2 is consumed
        // with no action.
        int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            int group = item.getGroupId();
            switch (group) {
                case 1:
                    if (wallpaperEnabled) {
                        // The code and position are stored first because the permission result, or
                        // the dialog button, arrives later in a separate callback.
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        // Make sure we have permission to write to external storage.
                        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // When Android wants a rationale, a dialog explains it; OK requests
                            // the permission and Cancel does nothing, so no wallpaper is set.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener permissionClickListener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(Photogallery_1590087907_23356149c1.this,
                                                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                    default:
                                                        break;
                                                }
                                            }
                                        };
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                                dialogBuilder.setMessage(message)
                                        .setPositiveButton(android.R.string.ok, permissionClickListener)
                                        .setNegativeButton(android.R.string.cancel, permissionClickListener).create().show();
                            } else {
                                // Request the permission.
                                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // Permission is already held, so the wallpaper is set at once.
                            setWallpaper(position);
                        }
                    }

                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                            if (shareEnabled) {
                            // The type is always image/jpeg, whatever the asset's extension.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String photoFile = getPhotoPath(position);
                            if (photoFile != "") {
                                // The stream Uri is the app's content provider authority followed
                                // by the same asset path that getPhotoPath returns.
                                String uriAuthority = "content://"+ "com.ixlerel.dev352399.app751528.provider.FileAssetProvider/";
                                String shareLocation = uriAuthority + photoFile;

                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareLocation));
                                shareIntent = Intent.createChooser(shareIntent,
                                        getString(R.string.share_using));
                            } else {
                                // An empty photo path leaves nothing to share, so no activity is
                                // started.
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    return true;
                default:
                    return super.onContextItemSelected(item);
            }

        } else {
            return super.onContextItemSelected(item);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the receiver for wallpaper changes, loads the theme color if needed, then
        // sizes and fills the RecyclerView and loads an ad.
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
        if (themeColor == -1) {
            themeColor = AppConfig.getThemeColor(this);
        }

        setToolbarTitle(R.string.Photogallery_1590087907_23356149c1_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) this.getSystemService (Context.WINDOW_SERVICE)).getDefaultDisplay();
            // For a 1080x1920 screen: min(360, 640) = 360, spanCount = 1080 / 360 = 3, and
            // thumbnails are 1080 / 3 = 360. For 1920x1080: min(640, 360) = 360, and 1920 / 360 =
            // 5 (exactly 5.33).
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the division left a remainder, so 5.33 becomes 6.
            // Dividing the width again gives 1920 / 6 = 320, and the columns fill the width.
            if (spanCount < (double) display.getWidth() / (double) thumbnailSize)
                spanCount++;
            thumbnailSize = display.getWidth() / spanCount;

            // improve performance if you know that changes in content do not
            // change the layout size of the RecyclerView.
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

            adapter = new PhotoIndexAdapter(this, thumbnailSize, this);
            // Spacing is added only to the grid layout, not to the list layout.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new SpacingItemDecoration(this,
                    4f));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving the receiver registered would leak it
        // with this activity.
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
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // For code 2, a grant runs setWallpaper on the position stored before the request. Any
        // other code goes to the base class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pendingPosition);
                }

                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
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
        setContentView(R.layout.photo_index_main);
    }


    /**
     * Supplies one thumbnail per entry of the photo_index_files array. The activity indexes
     * photo_files with these same adapter positions, so the two arrays are read as parallel lists.
     */
    public static final class PhotoIndexAdapter extends
            RecyclerView.Adapter<PhotoIndexAdapter.PhotoViewHolder> {
        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        Resources resources;
        int arrayRes;
        String[] fileNames;
        private int thumbSize;
        private ItemClickListener listener;

        public PhotoIndexAdapter(Context c, int thumbnailWidth, ItemClickListener listener) {
            super();
            arrayRes = R.array.Photogallery_1590087907_23356149c1_photo_index_files;
            inflater = LayoutInflater.from(c);
            imageLoader = ImageLoader.getInstance(c);
            resources = c.getResources();
            // The names are read once here; getItemCount and onBindViewHolder both rely on this
            // snapshot.
            fileNames = resources.getStringArray(arrayRes);
            thumbSize = thumbnailWidth;
            this.listener = listener;

        }

        /**
         * Holds one grid cell. It forwards taps to the listener and builds the wallpaper and share
         * context menu for its own position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public PhotoViewHolder(View itemView, int thumbSize, ItemClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);

                // Do not set OnCreateContextMenuListener if nothing is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Each thumbnail is made square at the size computed in onCreate.
                    thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // The position is read when the click happens, not when the cell was bound, so
                    // it reflects any later changes to the list.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id, which lets onContextItemSelected recover
                // it; that method passes NO_POSITION on to the base class.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // The group ids 1 and 3 are the values onContextItemSelected switches on.
                    menu.add(1, position, 0,
                            R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0,
                            R.string.photo_context_menu_share);
                }

            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the index array, not from photo_files.
            return fileNames.length;
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder vh, int position) {
            // Builds the same asset path as getPhotoPath, from the index array. The view's tag is
            // set to that path before loading. If the loader returns a drawable at once, it is
            // shown and the tag is cleared; otherwise the task is handed to the loader.
            ImageLoadTask task;
            if (vh != null && vh.thumbnail != null) {
                String thumbUrl = "Photogallery_1590087907_23356149c1"+ "/gallery_" + 4 + "/" + fileNames[position];
                task = new ImageLoadTask(vh.thumbnail, thumbUrl);
                vh.thumbnail.setTag(thumbUrl);
                BitmapDrawable thumb = imageLoader.loadDrawable(thumbUrl, task);
                if (thumb != null) {
                    vh.thumbnail.setImageDrawable(thumb);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view, thumbSize, listener);
        }
    }

    /**
     * An inner class, so it reads and clears the enclosing activity's wallpaperSetPending flag. It
     * shows a toast only when a wallpaper write from this activity is pending, and ignores any
     * other wallpaper change.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
