/*
 * Shows the photos bundled as app assets in a ViewPager and offers three actions: toggling
 * captions, setting a photo as wallpaper and sharing it. File names, titles and captions come from
 * three parallel string arrays. The pager adapter builds one viewer fragment per entry and keeps
 * weak references to the live ones, so caption visibility can be pushed to every fragment. Setting
 * a wallpaper first passes the storage permission check, then either streams the asset straight
 * into WallpaperManager or exports a copy to public Pictures storage and offers its MediaStore Uri
 * to a Set-As chooser. Sharing copies the asset into internal files and hands out a FileProvider
 * Uri, while the wallpaperPending flag links the direct-set path to the receiver that announces
 * success.
 */
package com.ixlerel.dev352399.app751528;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the Content photogallery for Photogallery_1590087324_8310ca8568.
 */
public class Photogallery_1590087324_8310ca8568_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Bundle key for the caption visibility flag, written in onSaveInstanceState and read in both
     * onCreate and onRestoreInstanceState.
     */
    private static final String KEY_CAPTION_STATE = "CaptionState";

    /**
     * Static, so every instance of this activity shares one checker; isParentReachable is its only
     * user here.
     */
    private static AndromoActivity.ReachabilityChecker navHelper = new AndromoActivity.ReachabilityChecker();

    /**
     * Listens for ACTION_WALLPAPER_CHANGED and shows the success toast only when wallpaperPending
     * was set by one of the direct setStream paths. Clearing the flag limits each set to one
     * toast, and a wallpaper change made through the Set-As chooser leaves the flag false, so it
     * shows none.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Assigned 2 just before any request and matched against the literal case 2 in
     * onRequestPermissionsResult, so the two values must change together.
     */
    private int permissionRequestCode;

    // --[ Parameter properties with defaults ]-------------------
    int pendingPosition = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean useIntentPosition = true;
    /**
     * Gates the wallpaper context menu item, the options menu item and both wallpaper methods.
     */
    private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * When false, the captions options item is removed; it is also the caption state used on a
     * fresh start.
     */
    private boolean captionsAvailable = true;

    PhotoViewPager pager;

    PhotoPagerAdapter pagerAdapter;

    /**
     * Set to true right before WallpaperManager.setStream and reset on IOException, so the
     * receiver reports only a set that this activity started directly.
     */
    private boolean wallpaperPending = false;

    /**
     * Overwritten in onCreate from the saved bundle or from captionsAvailable; every new fragment
     * is created with its current value.
     */
    private boolean captionState = captionsAvailable;

    /**
     * Obtained in onCreate and passed to each PhotoViewerFragment that getItem creates.
     */
    private ImageLoader photoLoader = null;

    //region [Export Photo with Unique URL]----------------------------------------------------------------------

    private static String uniqueFileUrl(String path, String fileName, String extension) {
        File file = new File(path, fileName + extension);
        int n = 0;
        while (file.exists()) {
            n++;
            file = new File(path, fileName + n + extension);
        }

        return "file://" + path + File.separator + file.getName();
    }

    /**
     * Copies the asset at position into a subfolder of the public Pictures directory and returns
     * the file Uri of the copy. It returns null when the position has no asset path. The Uri is
     * set before copying. An IOException during the copy deletes the partial file and shows a
     * toast; that Uri is still returned, but then names no file.
     */
    private Uri exportPhoto(int position, boolean isWallpaper) {
        Uri result = null;

        // Returns "" for an out-of-range position or a blank array entry, which skips the whole
        // export and leaves result null.
        String oldPath = getPhotoAssetPath(position);
        if (oldPath != "") {
            Uri sourceUri = Uri.parse(oldPath);
            if (sourceUri != null) {
                File target = null;

                String last = sourceUri.getLastPathSegment();
                // Takes the extension from the last dot of the asset name, so "sunset.png" gives
                // ".png"; a name without a dot falls back to ".jpg".
                String extension = last.contains(".") ? last.substring(last.lastIndexOf(".")) : ".jpg";

                String fileName = last;
                // Wallpaper exports always use the base name "wallpaper", so repeated exports
                // become wallpaper.jpg, wallpaper1.jpg and so on through uniqueFileUrl.
                if (isWallpaper) {
                    if (last != null && last.contains(".")) {
                        extension = last.substring(last.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (last == null || "".equals(last)) {
                    fileName = "image";
                    extension = ".jpg";
                }

                File targetFolder;
                // From FROYO on, the public Pictures directory comes from the platform; older
                // builds rebuild the same layout by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Dark World");
                } else {
                    targetFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Dark World");
                }
                // The folder must exist before FileOutputStream can create the target file inside
                // it.
                if (!targetFolder.exists()) {
                    targetFolder.mkdirs();
                }

                String galleryFolderPathName = targetFolder.getAbsolutePath();

                if (galleryFolderPathName != null) {
                    String fileUrl = uniqueFileUrl(galleryFolderPathName, fileName, extension);

                    if (fileUrl != null) {
                        // The file Uri is parsed back to a File, so target and result always name
                        // the same path.
                        result = Uri.parse(fileUrl);
                        if (result != null) {
                            target = new File(result.getPath());
                        }
                    }
                }

                if (target != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package. For any other asset it throws, and the catch below reports the
                        // failure.
                        copyStream(getResources().getAssets().openFd(oldPath), target);
                        // Asks the media scanner to index the new copy, so it becomes visible in
                        // the MediaStore that findMediaStoreUri queries.
                        if (result != null) {
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    result
                            );
                            sendBroadcast(mediaScanIntent);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written copy so no truncated image stays in Pictures.
                        target.delete();
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Turns a file path into a MediaStore content Uri. It queries the images table for a row whose
     * DATA column equals the absolute path, then builds the Uri from the first match's _ID, so id
     * 42 gives EXTERNAL_CONTENT_URI + "/42". Without a match it inserts a new row for an existing
     * file, and it returns null when the file does not exist either.
     */
    private static Uri findMediaStoreUri(Context context, File file) {
        Uri result = null;

        String path = file.getAbsolutePath();

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null
        );

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(
                    cursor.getColumnIndex(MediaStore.MediaColumns._ID)
            );
            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            result = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
            );
        }
        // Closed after both branches, including the insert branch, which runs while the query
        // cursor is still open.
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    //endregion

    //region [Set Wallpaper]------------------------------------------------------------------------------------

    private void ensureStoragePermission() {
        // Set before the check so that both request paths and the result callback agree on the
        // code.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The rationale dialog passes one listener to both buttons, and only BUTTON_POSITIVE
            // triggers the request; Cancel just closes the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request the permission
                                        ActivityCompat.requestPermissions(Photogallery_1590087324_8310ca8568_Content.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                }
                            }
                        }
                );
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }

        } else {
            // With permission already held, the wallpaper is set at once for the page shown now.
            setWallpaperFromAsset(pager.getCurrentItem());
        }
    }

    /**
     * Both buttons get the same listener, so the listener must switch on the button id it
     * receives.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches permissionRequestCode. On a grant it uses the page current when the result
            // arrives, which may differ from the page current at the request; a denial does
            // nothing.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setWallpaperFromAsset(pager.getCurrentItem());
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(
                        requestCode, permissions, grantResults);
        }
    }
    
    /**
     * Maps a pager position to the asset path. For example, position 3 with photo_files[3] =
     * "p4.jpg" gives "Photogallery_1590087324_8310ca8568/gallery_0/p4.jpg", while a negative, too
     * large or blank entry gives "".
     */
    private String getPhotoAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(
                R.array.Photogallery_1590087324_8310ca8568_photo_files);
        if (position >= 0 && position < photoFiles.length) {
            if (!"".equals(photoFiles[position])) {
                return "Photogallery_1590087324_8310ca8568/gallery_0/" + photoFiles[position];
            }
        }
        return "";
    }
    
    private void setWallpaperFromAsset(int position) {
        if (wallpaperEnabled) {
            
            // Only builds older than GINGERBREAD, when WallpaperHelper does not prefer the
            // chooser, write the asset to WallpaperManager directly. Every other build goes
            // through the exported copy and the Set-As chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetPath);
                        try {
                            // The inner finally closes the asset stream even when setStream
                            // throws, and the outer catch then clears the pending flag and reports
                            // the failure.
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                launchSetAsIntent(position);
            }
            
        }
    }

    private void launchSetAsIntent(int position) {
        if (wallpaperEnabled) {
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                // Passes wallpaperEnabled, which is true inside this branch, so the copy is always
                // named as a wallpaper file.
                Uri newUri = exportPhoto(position, wallpaperEnabled);
                // The chooser gets a MediaStore content Uri rather than the file Uri, paired with
                // the read and write grant flags below.
                Uri newFileUri = findMediaStoreUri(this, new File(newUri.getPath()));
                if (newFileUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(newFileUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // The chooser is started with NEW_TASK so it runs in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // When no activity can take the chooser, WallpaperHelper's fallback runs
                        // if one exists; otherwise the asset is streamed into WallpaperManager as
                        // in setWallpaperFromAsset.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.runFallback(this);
                        } else {
                            // No activity handles the chooser: set the wallpaper directly.
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        wallpaperPending = false;
                                        Toast.makeText(this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e2) {
                            }
                        }
                    }
                }
            }
        }
    }

    //endregion

    private static void copyStream(AssetFileDescriptor asset, File target) throws IOException {
        // Copies an asset in 8 KB chunks until read returns -1. Any IOException is printed and
        // rethrown, so exportPhoto's catch can delete the target, and the finally closes both
        // streams, whose close errors are also rethrown.
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    //region [Share Photo]---------------------------------------------------------------------------------------

    private Intent buildShareIntent(int position) {
        // Builds an ACTION_SEND intent for the photo at position. It copies the asset into the
        // app's internal files directory under the current millisecond count plus the asset's
        // extension, then attaches a FileProvider Uri with a read grant. It returns null when
        // sharing is off, the position has no asset, or any step throws.
        if (shareEnabled) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            String path = getPhotoAssetPath(position);
            if (path != "") {
                String extension = path.contains(".") ? path.substring(path.lastIndexOf(".")) : ".jpg";
                // The timestamp name keeps a later share from overwriting a file that a receiving
                // app may still be reading.
                String fileName = System.currentTimeMillis() + extension;
                File tmpFile = new File(getFilesDir(), fileName);
                AssetManager am = getAssets();
                InputStream in = null;
                FileOutputStream fileOutputStream = null;
                int size;
                byte[] buffer = new byte[1024];
                try {
                    in = am.open(path);
                    fileOutputStream = new FileOutputStream(tmpFile);
                    // Copies in 1 KB chunks; read returns -1 at the end of the asset, which ends
                    // the loop.
                    while ((size = in.read(buffer, 0, 1024)) > 0) {
                        fileOutputStream.write(buffer, 0, size);
                    }
                    fileOutputStream.close();
                    in.close();
                    // The authority is the package name plus ".provider", and it must match the
                    // FileProvider declared for this app, or getUriForFile throws and the catch
                    // returns null.
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider",
                            tmpFile);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    return share;
                } catch (Exception e) {
                    // Closes whatever was opened before the failure; close errors are ignored,
                    // since null is returned anyway.
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e1) {
                    }
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; both menu handlers skip
     * startActivity on null.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent,
                        getString(R.string.share_using));
            }
        }

        return null;
    }

    //endregion

    //region [Content Methods]----------------------------------------------------------------------------------

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the two unpinned detail styles for their pinned versions and returns any other
        // style id unchanged.
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same title string is shown in the toolbar by onCreate.
        return getString(
                R.string.Photogallery_1590087324_8310ca8568_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string array resource rather than code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker, passing the fixed key "material".
        return navHelper.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first; the rest of this method uses findViewById and getIntent.
        super.onCreate(savedInstanceState);

        setToolbarTitle(
                R.string.Photogallery_1590087324_8310ca8568_activity_title
        );

        // A saved bundle without the key counts as captions shown (true); a fresh start uses
        // captionsAvailable.
        captionState = savedInstanceState != null
                ? savedInstanceState.getBoolean(KEY_CAPTION_STATE, true)
                : captionsAvailable;

        photoLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // The adapter uses the support FragmentManager, so its fragments are restored with the
        // activity.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Spacing between images.
        int marginPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics());
        pager.setPageMargin(marginPx);
        // The page change listener is set after the adapter, so the caption callbacks have pages
        // to reach.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIntentPosition) {
            int pos = -1;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                pos = bundle.getInt("index_position", -1);
            }
            // -1 means no usable extra. setCurrentItem passes false, so the pager jumps to the
            // page without a scroll animation.
            if (pos != -1) {
                pager.setCurrentItem(pos, false);
            }
        }

        // Loads a CONTENT placement ad into contentAdLayout; onDelayedAdLoad loads the same
        // placement again.
        AdLoader.loadAd(this,
                (LinearLayout)findViewById(R.id.contentAdLayout),
                AdSettings.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // The context menu is told apart by group id: group 1 for wallpaper and group 3 for
            // share, both with item id 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = pager.getCurrentItem();
        if (position != -1) {
            // Switches on the group id rather than the item id, since both items use id 0.
            switch (item.getGroupId()) {
                case 1: /*SET_AS_WALLPAPER_ITEM*/
                {
                    if (wallpaperEnabled) {
                        // Goes through the permission check, which sets the wallpaper right away
                        // or after the user grants access.
                        ensureStoragePermission();
                    }
                    return true;
                }

                case 2:
                {
                    return true;
                }
                case 3: /*SHARE_PHOTO_ITEM*/
                {
                    if (shareEnabled) {
                        Intent intent = createShareChooser(position);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Removes the disabled items after inflation, then adds the share item in code with an
        // icon, always shown in the app bar.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE,
                    R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions: {
                // The current page is updated with accessed true, and the loop below updates every
                // other cached fragment with false. The loop reads fragmentCache directly, so it
                // reaches only fragments the adapter has built, skipping cleared or collected
                // references.
                captionState = !captionState;
                final int position = pager.getCurrentItem();
                updateFragmentCaptions(position, captionState, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment pvf = (PhotoViewerFragment)fragment;
                    if (i != position && pvf != null) {
                        pvf.setCaptionVisible(captionState, false);
                    }
                }
                return true;
            }
            case R.id.set_as_wallpaper: {
                // Same permission check and wallpaper path as the context menu item.
                ensureStoragePermission();
                return true;
            }
            case R.id.share: {
                final int position = pager.getCurrentItem();
                Intent intent = createShareChooser(position);
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // Runs before super so captionState already holds the saved value while the base class
        // restores the rest.
        if (bundle != null) {
            captionState = bundle.getBoolean(KEY_CAPTION_STATE, true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Writes the caption flag after super has filled the bundle, so onCreate and
        // onRestoreInstanceState find it on recreation.
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean(KEY_CAPTION_STATE, captionState);
        }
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this call the receiver registered in onCreate would stay registered after the
        // activity is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this,
                (LinearLayout)findViewById(R.id.contentAdLayout),
                AdSettings.AdPlacement.CONTENT);
    }

    //endregion

    //region [ImagePagerFragment]--------------------------------------------------------------------------

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Keeps the captions of the current and the next page in sync while scrolling.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left during a drag and position + 1 the page coming in; on
        // the last page the +1 is outside the bounds check in updateFragmentCaptions and is
        // skipped.
        updateFragmentCaptions(position, captionState, false);
        updateFragmentCaptions(position + 1, captionState, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's activeView field on each selection before the newly selected page's
        // caption is updated.
        pager.activeView = null;
        updateFragmentCaptions(position, captionState, false);
    }

    /**
     * Update the captions of the photo fragment at the specified position so it knows what the status of the caption should be (visible or hidden)
     *
     * @param position
     * The position of the fragment to update in the pager
     *
     * @param caption
     * The boolean that indicates whether the caption is visible or not
     *
     * @param accessed
     * The boolean that indicates if the caption of the fragment is being accessed now for display
     */
    private void updateFragmentCaptions(int position, boolean caption, boolean accessed) {
        // Out-of-range positions are ignored. instantiateItem returns the adapter's existing
        // fragment or creates one through getItem, and it also refreshes fragmentCache through the
        // override below.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment pvf = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (pvf != null) {
                pvf.setCaptionVisible(caption, accessed);
            }
        }
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state.
     * fragmentCache holds weak references by position, so the activity can reach the live
     * fragments without keeping them in memory.
     */
    @SuppressLint("UseSparseArrays")
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count is the length of the photo files array, read from resources on each call.
            String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1590087324_8310ca8568_photo_files);
            return photoFiles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds the asset path with the same prefix as getPhotoAssetPath but without its
            // blank check. The titles and captions arrays must be at least as long as the files
            // array, or indexing throws. The current captionState is passed, so a newly created
            // page matches the last toggle.
            Fragment fragment = null;

            Resources res = getResources();
            if (res != null) {

                String[] photoFiles = res.getStringArray(R.array.Photogallery_1590087324_8310ca8568_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Photogallery_1590087324_8310ca8568_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Photogallery_1590087324_8310ca8568_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    String path = "Photogallery_1590087324_8310ca8568/gallery_0/" + photoFiles[position];
                    String title = photoTitles[position];
                    String subTitle = photoCaptions[position];

                    fragment = PhotoViewerFragment.newInstance(path, title, subTitle, captionState, photoLoader);
                }
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Object object = super.instantiateItem(container, position);
            if (object != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                // Clears the reference held for this position before storing the new one, so each
                // position maps to at most one fragment.
                final WeakReference<Fragment> ref = fragmentCache.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object object) {
            super.destroyItem(collection, position, object);
            // Only clears the reference and leaves the map entry, so later lookups may return a
            // reference whose get() is null, which the caption loop handles.
            final WeakReference<Fragment> ref = fragmentCache.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        /**
         * Keyed by pager position, with at most one entry for each position the adapter has
         * instantiated.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();
    }

    //endregion
}
