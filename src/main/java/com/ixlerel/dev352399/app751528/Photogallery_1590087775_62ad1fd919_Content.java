/*
 * Shows a swipeable pager of photos bundled as assets, whose file names, titles and captions come
 * from parallel string-array resources, and lets the user toggle captions, set the current photo
 * as wallpaper or share it. PhotoPagerAdapter builds a PhotoViewerFragment per position and keeps
 * weak references to the live ones by position, so the caption toggle can reach pages that still
 * exist. Wallpaper requests go through checkPermissionAndSetWallpaper and then setWallpaper, which
 * either copies the asset to public Pictures storage and offers a system "attach data" chooser
 * with a MediaStore URI, or streams the asset straight into WallpaperManager.
 * WallpaperChangeReceiver is registered in onCreate and unregistered in onDestroy, and it shows a
 * success toast only while wallpaperSetPending is set. Sharing copies the asset into internal
 * storage and exposes it through a FileProvider, and caption visibility survives recreation under
 * the "CaptionState" key.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1590087775_62ad1fd919_Content
        extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    int selectedIndex = -1;

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * simply delegates to it with the fixed key "material".
     */
    private static AndromoActivity.ReachabilityChecker reachabilityChecker
            = new AndromoActivity.ReachabilityChecker();

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED, using the filter registered in onCreate. It toasts
     * only when this activity set the pending flag before writing the wallpaper, then clears the
     * flag, so a wallpaper change made elsewhere later stays silent.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * When true, onCreate moves the pager to the "index_position" extra; nothing in this class
     * ever assigns it false.
     */
    private boolean shouldOpenAtIndex = true;

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby pages as live fragments and saves the state of
     * the rest. The fragments map mirrors the live ones by position through weak references, so
     * the activity can reach them without keeping them from being collected.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments;
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                // The three arrays are parallel: one position indexes the file, title and caption
                // of the same photo, so they need equal lengths, while getCount reads only the
                // files array.
                String[] photoFiles = res.getStringArray(R.array.Photogallery_1590087775_62ad1fd919_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Photogallery_1590087775_62ad1fd919_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Photogallery_1590087775_62ad1fd919_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Builds the same asset path format as getPhotoPath, e.g. file "a.jpg" becomes
                    // ".../gallery_1/a.jpg". The current captionsVisible is passed so a freshly
                    // built page starts in the shared caption state.
                    return PhotoViewerFragment.newInstance("Photogallery_1590087775_62ad1fd919" + "/" + "gallery_1" + "/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageLoader);
                }
            }
            return null;
        }

        @Override
        public final int getCount() {
            // The resource array is read on every call, so the page count always follows the files
            // array length.
            return getResources().getStringArray(R.array.Photogallery_1590087775_62ad1fd919_photo_files).length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already attached at this position if there is
            // one and otherwise builds one through getItem, which is why updateFragmentCaption can
            // call this to look a page up.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                // Any earlier reference for this position is cleared before the new one is stored,
                // so the map holds one current entry per position.
                WeakReference<Fragment> wk = fragments.get(position);
                if (wk != null)
                    wk.clear();
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry stays in the map but is cleared, so later lookups see null from get()
            // rather than a missing key.
            WeakReference<Fragment> wk = fragments.get(position);
            if (wk != null)
                wk.clear();
        }
    }

    PhotoPagerAdapter adapter;
    PhotoViewPager pager;

    /**
     * Wallpaper actions follow a build flag, while sharing and captions are enabled by default.
     */
    private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabledDefault = true;
    /**
     * Shared caption state applied to every page; it is restored from "CaptionState" in both
     * onCreate and onRestoreInstanceState.
     */
    private boolean captionsVisible = captionsEnabledDefault;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true right before WallpaperManager.setStream and reset on IOException; the receiver
     * consumes it after the change broadcast.
     */
    private boolean wallpaperSetPending = false;
    private ImageLoader imageLoader = null;

    /**
     * Returns the asset-relative path, or "" when the index is out of range or the entry is empty;
     * callers test for "" to skip all work. For example, index -1, or an index equal to the array
     * length, yields "".
     */
    private String getPhotoPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1590087775_62ad1fd919_photo_files);
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            return "Photogallery_1590087775_62ad1fd919" + "/" + "gallery_1"  + "/" + photoFiles[index];
        }
        return "";
    }

    private static String uniqueFileUri(String folder, String prefix, String extension) {
        int count = 0;
        String filename = prefix + extension;
        File f = new File(folder, filename);
        while (f.exists()) {
            count++;
            filename = prefix + count + extension;
            f = new File(folder, filename);
        }
        return "file://" + folder + File.separator + filename;
    }

    /**
     * Copies the descriptor's bytes to dstFile in 8 KB chunks. IOExceptions are printed and
     * rethrown so the caller can react. The finally block closes both streams again on every path;
     * per the Closeable contract, closing an already closed stream has no effect.
     */
    private static void copyAsset(AssetFileDescriptor afd, File dstFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] tmpByteArray = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));
            int sz = 0;
            while ((sz = in.read(tmpByteArray)) != -1) {
                out.write(tmpByteArray, 0, sz);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw(e);
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw(e);
            }
        }
    }

    private Uri prepareImageFile(int index, boolean wallpaper) {
        String assetPath = getPhotoPath(index);
        Uri uri = null;
        File file = null;
        if (assetPath != "") {
            uri = Uri.parse(assetPath);
            if (uri != null) {
                String lastSegment = uri.getLastPathSegment();
                // The extension is taken from the last dot, e.g. "sunset.png" gives ".png"; a name
                // without a dot falls back to ".jpg".
                String fileExt = lastSegment.contains(".") ? lastSegment.substring(lastSegment.lastIndexOf(".")) : ".jpg";
                String fileName = lastSegment;
                if (wallpaper) {
                    fileName = "wallpaper";
                    if (lastSegment == null || !lastSegment.contains(".")) {
                        fileExt = ".jpg";
                    } else {
                        fileExt = lastSegment.substring(lastSegment.lastIndexOf("."));
                    }
                } else {
                    if (lastSegment == null || "".equals(lastSegment)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }
                File folder = null;
                // From API 8 the standard public Pictures directory is used; older devices build
                // external-storage/Pictures by hand. Both end in the same fixed subfolder, which
                // mkdirs creates if it is missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dark World");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dark World");
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String folderPath = folder.getAbsolutePath();
                // Reset so the method returns a destination file URI, not the asset path parsed
                // above, and null if no destination could be built.
                uri = null;
                if (folderPath != null) {
                    String newFilePath = uniqueFileUri(folderPath, fileName, fileExt);
                    if (newFilePath != null) {
                        uri = Uri.parse(newFilePath);
                        if (uri != null) {
                            file = new File(uri.getPath());
                        }
                    }
                }
                try {
                    if (file != null) {
                        copyAsset(getResources().getAssets().openFd(assetPath), file);
                        // Asks the media scanner to index the new file so it appears in galleries
                        // and getMediaUri can later find its row.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        return uri;
    }

    private static Uri getMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {
                        filePath
                },
                null);

        if (null != cursor && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            if (cursor != null)
                cursor.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Prepares a copy, resolves its MediaStore URI and offers a "set as" chooser with read and
     * write grants. If no activity can handle it, a WallpaperHelper fallback runs when available;
     * otherwise the asset stream is written directly through WallpaperManager.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            String assetPath = getPhotoPath(index);
            if (assetPath != "") {
                // Passing wallpaperEnabled, which is true inside this branch, selects the
                // "wallpaper" file naming in prepareImageFile.
                Uri uri = prepareImageFile(index, wallpaperEnabled);
                Uri mediaUri = getMediaUri(this, new File(uri.getPath()));

                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in a task of its own instead of this activity's
                    // task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.runFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        // The flag is raised before setStream so the
                                        // ACTION_WALLPAPER_CHANGED broadcast that follows produces
                                        // the success toast.
                                        wallpaperSetPending = true;
                                        InputStream is = getResources().getAssets().open(assetPath);
                                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                                        try {
                                            wpm.setStream(is);
                                        } finally {
                                            is.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e1) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
     }

    /**
     * On API 9 and above, or when the helper prefers a chooser, this delegates to setAsWallpaper;
     * only below API 9 without that preference is the asset streamed straight to WallpaperManager.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
                setAsWallpaper(index);
            } else {
                String assetPath = getPhotoPath(index);
                if (assetPath != "") {
                    try {
                        wallpaperSetPending = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                            wpm.setStream(is);
                        } finally {
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Identifies the storage permission prompt so onRequestPermissionsResult can tell its answer
     * apart from others passed up to the superclass.
     */
    private static final int REQUEST_STORAGE_TO_SET_WALLPAPER = 2;

    /**
     * Write-storage permission is checked because the wallpaper path writes into public Pictures
     * storage. When granted, the current page is set at once; otherwise a rationale dialog or a
     * direct request is shown, and the wallpaper is set in onRequestPermissionsResult for
     * whichever page is current at that moment.
     */
    private void checkPermissionAndSetWallpaper() {
        permissionRequestCode = REQUEST_STORAGE_TO_SET_WALLPAPER;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(pager.getCurrentItem());
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Both dialog buttons share this listener, so only the positive
                                // button sends the request and cancel does nothing.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(
                                            Photogallery_1590087775_62ad1fd919_Content.this,
                                            new String[]{
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            },
                                            permissionRequestCode
                                    );
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        },
                        REQUEST_STORAGE_TO_SET_WALLPAPER);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_TO_SET_WALLPAPER: {
                // Only the first result is checked because exactly one permission is requested; an
                // empty array from a cancelled prompt does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .create()
                .show();
    }

    /**
     * Copies the asset into the app's internal files directory under a millisecond-timestamp name
     * that keeps the asset's extension, e.g. "<millis>.png". It then exposes the copy through the
     * "<package>.provider" FileProvider authority with a read grant. It returns null when sharing
     * is off, the path is empty or anything fails while copying.
     */
    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String assetPath = getPhotoPath(index);
            if (assetPath != "") {
                String fileExt = assetPath.contains(".") ? assetPath.substring(assetPath.lastIndexOf(".")) : ".jpg";
                String fileName = System.currentTimeMillis() + fileExt;
                File file = new File(this.getFilesDir(), fileName);
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = getAssets().open(assetPath);
                    byte[] buffer = new byte[1024];
                    out = new FileOutputStream(file);
                    // read returns -1 at end of stream; the loop also stops on a zero count.
                    while (true) {
                        int byteCount = in.read(buffer, 0, 1024);
                        if (byteCount <= 0) {
                            break;
                        }
                        out.write(buffer, 0, byteCount);
                    }
                    out.close();
                    in.close();
                    // The authority has to match a FileProvider declared in the manifest.
                    // getUriForFile throws for a file outside its configured paths, and the catch
                    // below turns that into a null result.
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    try {
                        if (in != null)
                            in.close();
                        if (out != null)
                            out.close();
                    } catch (IOException e1) {
                    }
                    return null;
                }
            } else {
                return null;
            }
            return intent;
        }
        return null;
    }

    /**
     * Set by checkPermissionAndSetWallpaper and read later by the rationale dialog's listener, so
     * the request uses the value current when the dialog is answered.
     */
    private int permissionRequestCode;

    /**
     * Wraps the share intent in a titled chooser, passing null through when the intent could not
     * be built.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {
            Intent intent = createShareIntent(index);
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // Detail pages always use the pinned variant of the overrides style.
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        // Any style id other than the two unpinned ones is returned unchanged.
        return resId;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Caption state is restored before super runs, with true as the default when the key is
     * absent.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1590087775_62ad1fd919_activity_title);

        // A restored activity takes the saved caption state; a first launch starts from
        // captionsEnabledDefault.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledDefault;
        }
        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole activity lifetime, not only while it is visible.
        registerReceiver(wallpaperChangeReceiver, filter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16dp to pixels for the current screen density, e.g. 32 px at density 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);

        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        if (shouldOpenAtIndex) {
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The launching screen passes the page to open as "index_position"; when it is
                // absent, -1 leaves the pager on its first page.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                // false jumps to the page without a scroll animation.
                pager.setCurrentItem(index, false);
            }
        }

        // Loads the content-placement ad into the layout strip; onDelayedAdLoad repeats the same
        // call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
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
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * The bounds check stops requests for pages that do not exist, such as position + 1 on the
     * last page during onPageScrolled. instantiateItem returns the live fragment or builds one.
     */
    private void updateFragmentCaption(int index, boolean visible, boolean longAnim) {
        if (index >= 0 && index < adapter.getCount()) {
            PhotoViewerFragment f = (PhotoViewerFragment) adapter.instantiateItem(pager, index);
            if (f != null) {
                f.setCaptionVisible(visible, longAnim);
            }
        }
    }

    // Page scrolled
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While a swipe is in progress the current page and the next one can both be on screen, so
        // both are synced to the shared state with the short animation.
        updateFragmentCaption(position, captionsVisible, false);
        updateFragmentCaption(position + 1, captionsVisible, false);
    }

    // Page scroll state changed
    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    // Page selected
    @Override
    public final void onPageSelected(int position) {
        pager.activeView = null;
        // The newly selected page is synced as well, in case it was built before the last toggle.
        updateFragmentCaption(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1590087775_62ad1fd919_activity_title);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group ids, not item ids, carry the action: 1 is wallpaper and 3 is share, and every
            // item id is 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The switch reads only the group id, matching the groups added in onCreateContextMenu.
        int index = pager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkPermissionAndSetWallpaper();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareChooser(index);
                        if (intent != null) {
                            startActivity(intent);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated items for disabled features are removed, and the share item is added in code so
        // it can always be shown as an action.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabledDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // R.id.share is used as the item id so onOptionsItemSelected can match it alongside
            // the inflated items.
            MenuItem share = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under "CaptionState", which onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Toggle Captions
                captionsVisible = !captionsVisible;
                // This local shadows the field of the same name; only the pager's current item is
                // used here.
                int selectedIndex = pager.getCurrentItem();
                // The visible page animates with the long animation, while the loop below switches
                // every other live cached fragment instantly. Pages without a live fragment pick
                // up captionsVisible when getItem builds them or when onPageScrolled syncs them.
                updateFragmentCaption(selectedIndex, captionsVisible, true);
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment cached = null;
                    WeakReference<Fragment> wk = adapter.fragments.get(i);
                    if (wk != null) {
                        cached = wk.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != selectedIndex && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // Set Wallpaper
                checkPermissionAndSetWallpaper();
                return true;
            case R.id.share:
                 // Share
                Intent intent = createShareChooser(pager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
