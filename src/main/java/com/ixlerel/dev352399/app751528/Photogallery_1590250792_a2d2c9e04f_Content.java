/*
 * Shows a swipeable gallery of photos bundled as assets, with actions to toggle captions, share a
 * photo and set it as wallpaper. PhotoPagerAdapter builds one PhotoViewerFragment per entry of the
 * photo files array. It keeps weak references to live fragments so that a caption toggle reaches
 * every page that exists. Sharing copies the asset into app-private storage and passes a
 * FileProvider Uri to a chooser. Setting a wallpaper passes through ensureStoragePermission, then
 * either copies the asset into the public Pictures folder for a set-as chooser or streams it to
 * WallpaperManager. In the streamed case, wallpaperPending lets the broadcast receiver confirm
 * success.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1590250792_a2d2c9e04f_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Not read or written by any method shown here.
     */
    int lastIndex = -1;
    /**
     * Always true here, so onCreate always honours the "index_position" extra.
     */
    private boolean useIntentIndex = true;
    private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or on the next
     * wallpaper-changed broadcast. This lets the receiver tell this activity's change apart from
     * other apps' changes.
     */
    private boolean wallpaperPending = false;
    /**
     * Initial caption state before any saved state is applied; onCreate and onRestoreInstanceState
     * overwrite it from the "CaptionState" key.
     */
    private boolean captionsVisible = captionsEnabled;
    private ImageLoader imageLoader = null;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ReachabilityChecker activityHelper = new AndromoActivity.ReachabilityChecker();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1590250792_a2d2c9e04f_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart, so the toolbar here is always
        // pinned; any other style passes through unchanged.
        int res = super.getDetailOverridesResId();
        if (res == R.style.DetailOverrides_UnpinnedWithBackgroundImage) res = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (res == R.style.DetailOverrides_UnpinnedNoImage) res = R.style.DetailOverrides_PinnedNoImage;
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1590250792_a2d2c9e04f_activity_title);

        // A saved bundle that lacks the key falls back to true, not to captionsEnabled.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        
        imageLoader = ImageLoader.getInstance(this);

        // The receiver only reacts while wallpaperPending is set, but it must be registered before
        // any wallpaper action can run.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16dp gap is converted to pixels for the current screen, e.g. density 2.0 gives a
        // 32px margin between pages.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        //select page
        if (useIntentIndex) {
            // -1 marks "no index supplied"; the pager then stays on its default first page. The
            // jump is not animated, so the chosen photo appears at once.
            int index = -1;
            Bundle b = getIntent().getExtras();
            if (b != null) {
                index = b.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                AdSettings.AdPlacement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Repeats the same CONTENT placement request as onCreate when the base class triggers a
        // delayed ad load.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                AdSettings.AdPlacement.CONTENT);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The caption state survives rotation under "CaptionState", read back both in onCreate and
        // in onRestoreInstanceState.
        if (outState != null)
            outState.putBoolean("CaptionState", captionsVisible);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Read before super restores the rest of the state; a missing key falls back to true.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Group ids identify the action: 1 for wallpaper and 3 for share. onContextItemSelected
        // switches on the group id, not on the item id, which is 0 for both.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every action works on the page currently shown, not on the view that opened the menu.
        int id = pager.getCurrentItem();
        if (id == -1) return super.onContextItemSelected(item);

        boolean result = true;
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Wallpaper goes through the permission check, which calls setWallpaper
                    // directly only when storage permission is already granted.
                    ensureStoragePermission();
                }
                break;
            // Group 2 is never added to the menu, so it is consumed with no action.
            case 2:
                break;
            case 3:
                // Share intent
                if (shareEnabled) {
                    final Intent intent = buildShareChooser(id);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
        // the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Items for disabled features are removed from the inflated menu. The share item is
            // not in the inflated menu and is added in code only when sharing is on.
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);

            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled) {
            final MenuItem miShare = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (miShare != null) {
                miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (miShare != null) {
                    miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    miShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page is animated, and the cached neighbours switch without animation
                // so they are already correct when swiped into view. Pages not in the cache get
                // the new value later from getItem, which reads captionsVisible.
                captionsVisible = !captionsVisible;
                int pos = pager.getCurrentItem();
                updateFragment(pos, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    // The cache holds weak references, so a fragment that has been destroyed or
                    // collected yields null and is skipped.
                    WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != pos && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.share:
                // Unlike the context menu path, no check of the current index is made here.
                final Intent intent = buildShareChooser(pager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            case R.id.set_as_wallpaper:
                // Unlike the context menu path, wallpaperEnabled is not rechecked here because the
                // item was removed from the menu when it is false.
                ensureStoragePermission();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Pages come from parallel string arrays (files, titles, captions), and fragmentCache maps
     * positions to the fragments currently attached. FragmentStatePagerAdapter destroys off-screen
     * fragments, so entries are cleared in destroyItem and replaced in instantiateItem.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            Resources res = getResources();
            // The page count equals the length of the files array; the titles and captions arrays
            // must be at least as long, or getItem indexes past their end.
            return res.getStringArray(R.array.Photogallery_1590250792_a2d2c9e04f_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            final Resources res = getResources();
            if (res != null) {
                String[] data_photo_files = res.getStringArray(R.array.Photogallery_1590250792_a2d2c9e04f_photo_files);
                String[] data_photo_titles = res.getStringArray(R.array.Photogallery_1590250792_a2d2c9e04f_photo_titles);
                String[] data_photo_captions = res.getStringArray(R.array.Photogallery_1590250792_a2d2c9e04f_photo_captions);
                if (data_photo_files != null && data_photo_titles != null && data_photo_captions != null) {
                    // The asset path is the fixed gallery folder plus the file name. For example,
                    // entry "a.jpg" becomes ".../gallery_6/a.jpg" under assets. The current
                    // captionsVisible is baked into each new page.
                    return PhotoViewerFragment.newInstance("Photogallery_1590250792_a2d2c9e04f/gallery_6/" + data_photo_files[position], data_photo_titles[position], data_photo_captions[position], captionsVisible, imageLoader);
                }
            }
            return null;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but the map entry stays; readers see a null referent and
            // skip it.
            WeakReference<Fragment> ref = fragmentCache.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // For a position whose fragment is already attached, the superclass returns that
            // fragment, so updateFragment can call this to look up live pages.
            final Object f = super.instantiateItem(container, position);
            if (f != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) f;
                WeakReference<Fragment> ref = fragmentCache.get(position);
                if (ref != null)
                    ref.clear();
                // Any older reference for the position is cleared first so that only the latest
                // fragment is reachable through the cache.
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            return f;
        }
    }

    // OnPageChangeListener implementation
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int current, float offset, int positionOffsetPixels) {
        // While dragging, both the outgoing page and the next one are visible, so both get the
        // current caption state. updateFragment ignores current + 1 when it is past the last page.
        updateFragment(current, captionsVisible, false);
        updateFragment(current + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int page) {
        // Resets the view the pager last tracked, so it takes up the newly selected page.
        pager.activeView = null;
        updateFragment(page, captionsVisible, false);
    }

    private void updateFragment(int pos, boolean captionOn, boolean animate) {
        // Out-of-range positions, such as -1 or the count itself, are ignored before
        // instantiateItem is reached.
        if (pos < 0 || pos >= pagerAdapter.getCount()) {
            return;
        }
        // This may create and attach a fragment for the position if none exists, through the
        // adapter's getItem.
        final PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pos);
        if (f != null) {
            f.setCaptionVisible(captionOn, animate);
        }
    }

    /**
     * Looks up a MediaStore row whose DATA column equals the file's absolute path and returns a
     * content Uri built from its _ID. With no row and an existing file, it inserts a new row and
     * returns that Uri. With neither, it returns null.
     */
    private static Uri getMediaStoreUri(Context context, File imageFile) {
        Uri imageUri = null;
        String filePath = imageFile.getAbsolutePath();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Closed on both branches, including when the query returned no row.
        if (c != null)
            c.close();
        return imageUri;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Errors from copying or from closing
     * are printed and rethrown, so callers see the IOException. Both streams are closed in finally
     * even if the copy failed.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destinationFile) throws IOException {
        OutputStream out = null;
        InputStream in = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int len;

            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String buildUniqueFileUri(String folder, String fileName, String ext) {
        File file = new File(folder, fileName + ext);
        int i = 0;
        while (file.exists()) {
            i++;
            file = new File(folder, fileName + i + ext);
        }
        return "file://" + folder + File.separator + file.getName();
    }

    /**
     * Copies the photo at position into a fixed subfolder of the public Pictures directory and
     * asks the media scanner to index it. It returns the file Uri of the copy, or null when the
     * position has no photo.
     */
    private Uri copyPhotoToGallery(final int position, final boolean isWallpaper) {
        final String fileToLoad = getPhotoPath(position);
        if (fileToLoad != "") {
            Uri origUri = Uri.parse(fileToLoad);
            if (origUri != null) {
                String fileName = origUri.getLastPathSegment();
                // The extension comes from the last dot of the asset's last path segment, with
                // ".jpg" when there is none.
                String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";

                // For wallpapers the base name is always "wallpaper", with the extension kept. For
                // example, "gallery_6/sunset.png" gives "wallpaper.png", or "wallpaperN.png" if
                // taken.
                if (isWallpaper) {
                    if (fileName != null && fileName.contains(".")) {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }

                File targetFile = null;
                File targetLocation = null;

                // From API 8 the public Pictures directory comes from the platform; before that it
                // is built by hand under external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetLocation = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Dark World");
                } else {
                    targetLocation = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dark World");
                }
                if (!targetLocation.exists()) {
                    targetLocation.mkdirs();
                }

                final String filePathUrl = targetLocation.getAbsolutePath();
                String fileUri = filePathUrl;
                if (filePathUrl != null) {
                    fileUri = buildUniqueFileUri(filePathUrl, fileName, ext);
                }

                Uri imageUri = null;
                if (fileUri != null) {
                    imageUri = Uri.parse(fileUri);
                    if (imageUri != null)
                        targetFile = new File(imageUri.getPath());
                }

                if (targetFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(fileToLoad);
                        copyAssetToFile(afd, targetFile);

                        // The scan broadcast makes the new file visible to gallery apps and to the
                        // MediaStore lookup in getMediaStoreUri.
                        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partly written file is removed so no broken image stays in the gallery
                        // folder.
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // The Uri is returned even when the copy threw; no file stands at it then.
                return imageUri;
            }
        }
        return null;
    }

    private void ensureStoragePermission() {
        // Stored so the rationale dialog's listener uses the same code, 2, that
        // onRequestPermissionsResult handles.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // When the user has denied the permission before, an explanation dialog is shown
                // first, and the request is only made if OK is pressed. The same listener serves
                // Cancel, which does nothing.
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1590250792_a2d2c9e04f_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // With permission already granted, there is no callback, so the wallpaper is set at
            // once for the current page.
            setWallpaper(pager.getCurrentItem());
        }
    }

    private int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener action) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, action)
                .setNegativeButton(android.R.string.cancel, action)
                .create().show();
    }

    /**
     * Copies the asset into app-private files under a name of the current time in milliseconds
     * plus its extension, e.g. "1234567890.jpg". It then returns an ACTION_SEND intent carrying a
     * FileProvider Uri for that copy. Any failure while copying or building the Uri closes the
     * streams and returns null.
     */
    private Intent buildShareIntent(int position) {
        if (!shareEnabled)
            return null;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");

        String fileToLoad = getPhotoPath(position);
        if (fileToLoad != "") {
            String ext = fileToLoad.contains(".") ? fileToLoad.substring(fileToLoad.lastIndexOf(".")) : ".jpg";
            String fileName = System.currentTimeMillis() + ext;

            File shareFile = new File(getFilesDir(), fileName);

            InputStream stream = null;
            FileOutputStream out = null;
            try {
                final AssetManager assetManager = getAssets();
                stream = assetManager.open(fileToLoad);

                int count;
                byte[] buffer = new byte[1024];
                out = new FileOutputStream(shareFile);
                // The copy stops when read returns 0 or -1, in 1 KB chunks.
                while ((count = stream.read(buffer, 0, 1024)) > 0) {
                    out.write(buffer, 0, count);
                }
                out.close();
                stream.close();

                // The authority is the package name plus ".provider". The read grant flag lets the
                // receiving app open the private file through that Uri.
                Uri u = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getPackageName() + ".provider",
                        shareFile);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                share.putExtra(Intent.EXTRA_STREAM, u);
                return share;
            } catch (Exception e) {
                try {
                    if (stream != null)
                        stream.close();
                    if (out != null)
                        out.close();
                } catch (IOException e1) {
                }
                return null;
            }
        }

        return null;
    }

    /**
     * Returns null when sharing is off or the share intent could not be built; both callers then
     * skip startActivity.
     */
    private Intent buildShareChooser(int position) {
        if (shareEnabled) {
            Intent share = buildShareIntent(position);
            if (share != null) {
                return Intent.createChooser(share, getString(R.string.share_using));
            }
        }
        return null;
    }

    private String getPhotoPath(int index) {
        Resources res = getResources();
        String[] data_photo_files = res.getStringArray(R.array.Photogallery_1590250792_a2d2c9e04f_photo_files);
        // Returns "" for an index out of range or an empty file entry; callers compare against ""
        // to skip the action.
        boolean validFile = index >= 0 && index < data_photo_files.length && !"".equals(data_photo_files[index]);
        return validFile ? "Photogallery_1590250792_a2d2c9e04f/gallery_6/" + data_photo_files[index] : "";
    }

    @SuppressWarnings("deprecation")
    private void setWallpaper(final int position) {
        if (wallpaperEnabled) {
            // From SDK 9 on, the set-as intent path is always taken. The direct stream below runs
            // only on older SDKs when WallpaperHelper.isChooserPreferred() is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
                launchSetAsIntent(position);
                return;
            }

            final String fileToLoad = getPhotoPath(position);
            if (fileToLoad != "") {
                try {
                    wallpaperPending = true;
                    final AssetManager assetManager = getResources().getAssets();
                    final InputStream inputStream = assetManager.open(fileToLoad);

                    final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    // The returned title is not used.
                    getActivityTitleForAnalytics();
                } catch (IOException ioe) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the photo into the public gallery, resolves its MediaStore content Uri, and offers an
     * ACTION_ATTACH_DATA chooser with read and write grants. If no activity can take the intent,
     * it runs WallpaperHelper's fallback when one exists; otherwise it streams the asset straight
     * to WallpaperManager.
     */
    private void launchSetAsIntent(final int position) {
        if (wallpaperEnabled) {
            final String fileToLoad = getPhotoPath(position);
            if (fileToLoad != "") {
                // wallpaperEnabled is true inside this branch, so the copy is always named as a
                // wallpaper.
                Uri u = copyPhotoToGallery(position, wallpaperEnabled);
                Uri imageUri = getMediaStoreUri(this, new File(u.getPath()));
                // Nothing is launched when the file has no MediaStore row and could not be
                // inserted.
                if (imageUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.runFallback(this);
                            return;
                        }
                        try {
                            if (fileToLoad != "") {
                                // Set before the write so that the resulting wallpaper-changed
                                // broadcast shows the success toast; it is cleared again if the
                                // write fails.
                                wallpaperPending = true;
                                AssetManager assetManager = getResources().getAssets();
                                InputStream inputStream = assetManager.open(fileToLoad);

                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                try {
                                    wallpaperManager.setStream(inputStream);
                                } finally {
                                    inputStream.close();
                                }
                                getActivityTitleForAnalytics();
                            }
                        } catch (IOException ioe) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        } catch (NullPointerException npe) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives ACTION_WALLPAPER_CHANGED. It shows the success toast only for changes started by
     * the direct WallpaperManager paths, then clears the flag so a later unrelated change stays
     * silent.
     */
    private class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
