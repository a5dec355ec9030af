/*
 * Shows a swipeable full-screen gallery of photos bundled as app assets, whose file names, titles
 * and captions come from three parallel string-array resources indexed by page position. The pager
 * adapter builds one viewer fragment per position and keeps weak references to them, so that
 * caption visibility, toggled from the options menu and saved across recreation under
 * "CaptionState", can be pushed to both visible and offscreen pages. Setting a wallpaper first
 * passes a storage-permission check with request code 2. It then either streams the asset straight
 * into WallpaperManager, or copies it into public Pictures storage, registers it with MediaStore
 * and opens a "set as" chooser. Sharing copies the asset into private files and sends it as a
 * FileProvider content Uri, while a receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast for direct wallpaper sets.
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

public class Photogallery_1590227926_1e0f191542_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Set to 2 in ensureStoragePermission and used by the rationale dialog's request;
     * onRequestPermissionsResult compares against the literal 2, so the two values must stay
     * equal.
     */
    private int storageRequestCode;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int lastPosition = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of page 0.
     */
    private boolean useIntentIndex = true;
    /**
     * Gates the wallpaper context-menu entry, the options-menu item and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the captions toggle; it is also the starting caption
     * state.
     */
    private boolean captionsAvailable = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager write and reset on failure or by the
     * receiver, so a wallpaper-changed broadcast shows a toast only while a direct set is pending.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in declaration order, so captionsAvailable is already assigned when
     * this copy is taken; onCreate may then replace it with the saved value.
     */
    private boolean captionState = captionsAvailable;
    /**
     * Filled in onCreate and handed to every fragment that getItem creates.
     */
    private ImageLoader imageLoader = null;

    /**
     * Clears the pending flag after one toast, so a later wallpaper change made elsewhere does not
     * repeat the message.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, as does the code that sets the flag, so no locking is
            // needed.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies the asset at position into the public Pictures folder and returns its file Uri, or
     * null when the position has no asset. For a wallpaper the name is "wallpaper" plus the
     * asset's extension: for an asset ending "sunset.png" the file is "wallpaper.png", or
     * "wallpaper1.png" when that name is taken. The Uri is returned even if the copy failed, so
     * callers may receive a path to a deleted file.
     */
    private Uri saveWallpaperImage(int position, boolean isWallpaper) {
        Uri outputFileUri = null;

        String imageFile = getPhotoAssetPath(position);
        if (imageFile != "") {

            Uri assetFileUri = Uri.parse(imageFile);
            if (assetFileUri != null) {

                String lastSeg = assetFileUri.getLastPathSegment();
                String fileNameBase;
                String fileNameExt;

                int index = lastSeg.lastIndexOf(".");
                // The extension comes from the last dot in the final path segment, so "a.b.png"
                // gives ".png"; without a dot ".jpg" is used.
                fileNameExt = index != -1 ? lastSeg.substring(index) : ".jpg";

                if (isWallpaper) {
                    if (lastSeg == null || !lastSeg.contains(".")) {
                        fileNameBase = "wallpaper";
                        fileNameExt = ".jpg";
                    } else {
                        index = lastSeg.lastIndexOf(".");
                        fileNameBase = "wallpaper";
                        fileNameExt = lastSeg.substring(index);
                    }
                } else {
                    if (lastSeg == null || "".equals(lastSeg)) {
                        fileNameBase = "image";
                        fileNameExt = ".jpg";
                    } else {
                        fileNameBase = lastSeg;
                    }
                }

                File outputDir;
                // Both branches point at the same fixed subfolder of the Pictures directory;
                // builds before FROYO lack getExternalStoragePublicDirectory, so that path is
                // assembled by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    String absPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + "Dark World";
                    outputDir = new File(absPath + File.separator);
                } else {
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dark World" + File.separator);
                }

                // Create directory if not exists
                if (!outputDir.exists()) {
                    // mkdirs also creates any missing parent folders.
                    outputDir.mkdirs();
                }

                String outputPath = outputDir.getAbsolutePath();
                if (outputPath != null) {
                    String outputFilePath = uniqueFileUri(outputPath, fileNameBase, fileNameExt);
                    if (outputFilePath != null) {
                        outputFileUri = Uri.parse(outputFilePath);
                    }
                }

                File outputFile = null;
                if (outputFileUri != null) {
                    outputFile = new File(outputFileUri.getPath());
                }

                if (outputFile != null) {
                    AssetFileDescriptor afd = null;
                    try {
                        // An IOException from opening or copying deletes the partial copy and is
                        // reported. The Uri is returned whether or not the copy succeeded.
                        afd = getResources().getAssets().openFd(imageFile);
                        copyAssetToFile(afd, outputFile);

                        // Send scan media broadcast to ensure update on file system
                        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileUri);
                        sendBroadcast(i);
                    } catch (IOException e) {
                        e.printStackTrace();
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
        return outputFileUri;
    }

    /**
     * Returns a MediaStore content Uri for the file, which "set as" handlers can open. It first
     * searches for a row whose DATA column equals the absolute path and builds the Uri from that
     * row's _ID. Only when no row matches and the file exists does it insert a new row holding
     * just the path. It returns null when neither applies. The cursor is closed on every path once
     * it is no longer needed.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        Uri fileUri = null;
        String path = file.getAbsolutePath();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{ path },
                null );
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues value = new ContentValues();
            value.put(MediaStore.Images.Media.DATA, path);
            fileUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
        }
        if (c != null) {
            c.close();
        }

        return fileUri;
    }

    private static String uniqueFileUri(String outputPath, String baseFileName, String fileExt) {
        String baseName = baseFileName + fileExt;
        int i = 0;
        File f = new File(outputPath, baseName);
        while (f.exists()) {
            i++;
            baseName = baseFileName + i + fileExt;
            f = new File(outputPath, baseName);
        }
        return "file://" + outputPath + File.separator + baseName;
    }

    /**
     * Entry point for both the menu and context-menu wallpaper actions. If write access is already
     * granted it sets the wallpaper for the current page at once. Otherwise it requests the
     * permission, directly or after a rationale dialog, and onRequestPermissionsResult continues
     * with setWallpaper once the permission is granted.
     */
    private void ensureStoragePermission() {
        storageRequestCode = 2;
        int permEx = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permEx != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener, so only the positive button
                        // leads to a permission request; cancel just closes the dialog.
                        boolean clickedYes = which == DialogInterface.BUTTON_POSITIVE;
                        if (clickedYes) {
                            ActivityCompat.requestPermissions(Photogallery_1590227926_1e0f191542_Content.this,
                                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, storageRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        2);
            }
        } else {
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * instantiateItem hands back the fragment the pager already holds for position, creating and
     * caching one if needed, so the caption is set on the fragment actually shown. The bounds
     * check matters for onPageScrolled: on the last page i + 1 equals getCount() and is skipped.
     */
    private void updateFragmentCaption(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Streams the asset through an 8 KB buffer into newFile, creating or overwriting it. Errors
     * are printed and rethrown so that saveWallpaperImage can delete the partial file and report
     * the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetAfd, File newFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            int DEFAULT_BUFFER_SIZE = 1024 * 8;

            in = new BufferedInputStream(assetAfd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(newFile));

            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            // read returns -1 only at end of stream, and each chunk writes exactly the b bytes
            // just read.
            for (int b; (b = in.read(buffer)) != -1;) {
                out.write(buffer, 0, b);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * The same listener receives both buttons; it tells them apart by the which argument.
     */
    private void showPermissionRationale(String prompt, DialogInterface.OnClickListener clickListener) {
        new AlertDialog.Builder(this).setMessage(prompt)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .create()
                .show();
    }

    /**
     * Copies the asset into the app's private files directory as "<currentTimeMillis><ext>", so
     * each share gets a fresh name. The copy is exposed through FileProvider with authority
     * packageName + ".provider", which has to match the provider the app declares. Any exception
     * returns null, and then no chooser is built.
     */
    private Intent buildShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String imageFile = getPhotoAssetPath(position);
            if (imageFile != "") {

                // The extension is taken from the whole asset path; a path with no dot falls back
                // to ".jpg".
                int index = imageFile.lastIndexOf(".");
                final String ext = index != -1 ? imageFile.substring(index) : ".jpg";

                // Naming by the current millisecond makes each share file distinct, for example
                // "12345.png", so a receiver still reading an earlier share is not overwritten.
                final String cacheFileName = System.currentTimeMillis() + ext;
                final File cacheFile = new File(getFilesDir(), cacheFileName);

                InputStream in = null;
                FileOutputStream fos = null;
                try {
                    in = getAssets().open(imageFile);

                    byte[] buffer = new byte[1024];
                    fos = new FileOutputStream(cacheFile);
                    int len;
                    // Copies in 1 KB chunks until read reports no more bytes.
                    while ((len = in.read(buffer, 0, buffer.length)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    in.close();

                    Context appContext = getApplicationContext();
                    final Uri contentUri = FileProvider.getUriForFile(appContext,
                            getPackageName() + ".provider",
                            cacheFile);

                    // Lets the app chosen from the chooser read the content Uri without holding
                    // its own storage permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    return shareIntent;
                } catch (Exception e) {
                    try {
                        if (in != null)
                            in.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e1) {
                    }
                    // Streams are closed here on failure because the success path closes them only
                    // after a full copy.
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when sharing is off or buildShareIntent failed; both callers check for null
     * before startActivity.
     */
    private Intent createShareChooser(int position) {
        Intent shareChooser = null;

        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(position);
            if (shareIntent != null) {
                shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareChooser;
    }

    /**
     * Maps a pager position to its asset path by prefixing the fixed gallery folder to the
     * photo_files entry. For a position outside the array or an empty entry it returns "", for
     * example position 3 of a three-entry array, and callers treat "" as "no image".
     */
    private String getPhotoAssetPath(int position) {
        String photoFile = "";
        Resources resources = getResources();
        String photoFileArray[] = resources.getStringArray(R.array.Photogallery_1590227926_1e0f191542_photo_files);
        if ((position >= 0 && position < photoFileArray.length) && !"".equals(photoFileArray[position])) {
            final String NOMEDIA_IMAGE_PATH = "Photogallery_1590227926_1e0f191542/gallery_5/";
            photoFile = NOMEDIA_IMAGE_PATH + photoFileArray[position];
        }
        return photoFile;
    }

    /**
     * Writes the asset directly only on builds before GINGERBREAD and when WallpaperHelper does
     * not prefer the chooser; every other case goes through openSetAsChooser.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            final boolean setAsDirect = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred();
            if (setAsDirect) {
                String imageFile = getPhotoAssetPath(position);
                if (imageFile != "") {
                    try {
                        // Raised before setStream so that the wallpaper-changed broadcast
                        // triggered by the write finds it set and shows the success toast.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(imageFile);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }

                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                openSetAsChooser(position);
            }
        }
    }

    /**
     * Saves a public copy of the image, turns it into a MediaStore Uri and offers it through an
     * ATTACH_DATA chooser. Only if starting that chooser throws ActivityNotFoundException does it
     * fall back to WallpaperHelper or to a direct WallpaperManager write. When no MediaStore Uri
     * is found, hasSetAsActivity stays true and the method ends without setting anything.
     */
    private void openSetAsChooser(int position) {
        if (wallpaperEnabled) {
            String imageFile = getPhotoAssetPath(position);
            if (imageFile != "") {

                boolean hasSetAsActivity = true;

                // Save a copy of the image to the pictures folder
                final Uri outputFileUri = saveWallpaperImage(position, wallpaperEnabled);

                // Create the set wallpaper intent
                final File outputFile = new File(outputFileUri.getPath());
                final Uri mediaUri = findOrInsertMediaUri(this, outputFile);
                if (mediaUri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    // ATTACH_DATA with an image type is what "set as" handlers, such as wallpaper
                    // pickers, respond to.
                    setAsIntent.setDataAndType(mediaUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // Grants the handler access to the MediaStore Uri carried in the intent.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooseSetAsIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    chooseSetAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooseSetAsIntent);
                        // A successful launch hands the rest to the chosen app, so the fallback
                        // below is skipped.
                        return;
                    } catch (ActivityNotFoundException e) {
                        // nothing found to handle our set as intent, so may be try a direct wallpaper set
                        hasSetAsActivity = false;
                    }
                }

                if (!hasSetAsActivity) {
                    // Use the helper's alternative approach when one is available.
                    if (WallpaperHelper.hasFallback()) {
                        // The helper's fallback is preferred over the direct write whenever it
                        // reports one.
                        WallpaperHelper.runFallback(this);
                    } else {
                        // Alternatively, try to set the wallpaper directly.
                        try {
                            if (imageFile != "") {
                                // Same pending-flag order as in setWallpaper, so the receiver
                                // confirms this write too.
                                wallpaperPending = true;
                                InputStream inputStream = getResources().getAssets().open(imageFile);
                                try {
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                } finally {
                                    inputStream.close();
                                }

                                getActivityTitleForAnalytics();
                            }
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e) {
                            // ignored
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float v, int positionOffsetPixels) {
        // While dragging, the page being left (i) and the one coming in (i + 1) are both partly
        // visible, so both get the current caption state, without animation.
        updateFragmentCaption(i, captionState, false);
        updateFragmentCaption(i + 1, captionState, false);
    }

    @Override
    public void onPageSelected(int i) {
        // activeView is cleared before the caption refresh for position i.
        viewPager.activeView = null;
        updateFragmentCaption(i, captionState, false);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1590227926_1e0f191542_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Maps the two unpinned detail styles to their pinned versions, so this screen always uses a
     * pinned layout when the base class picks one of them; any other style ID is returned
     * unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int themeResId = super.getDetailOverridesResId();
        if (themeResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            themeResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (themeResId == R.style.DetailOverrides_UnpinnedNoImage) {
            themeResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return themeResId;
    }

    /**
     * Static, so every instance of this activity shares one checker.
     */
    private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group IDs 1 and 3 match the entries added in onCreateContextMenu: 1 starts the
     * permission-checked wallpaper flow and 3 opens the share chooser. Group 2 is handled without
     * any action, and other groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentPosition = viewPager.getCurrentItem();
        if (currentPosition != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    break;
                }
                case 2: {
                    // toggle caption is provided via the options menu
                    break;
                }
                case 3: {
                    if (shareEnabled) {
                        final Intent chooser = createShareChooser(currentPosition);
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1590227926_1e0f191542_activity_title);

        // Restored before the adapter is built, because getItem reads captionState when it creates
        // the first fragments; the default here is captionsAvailable, while onRestoreInstanceState
        // defaults to true.
        if (savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", captionsAvailable);
        }

        imageLoader = ImageLoader.getInstance(this);

        // Register for wallpaper changes
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver must be registered before any
        // direct wallpaper write for its toast to appear.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen: at a density of 2.0 the page gap is 32
        // px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(margin);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            int index = -1;

            Bundle intentParams = getIntent().getExtras();
            if (intentParams != null) {
                // -1 means "no extra", in which case the pager stays on page 0; a real index is
                // applied without a smooth scroll.
                index = intentParams.getInt("index_position", -1);
            }

            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdSettings.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // The group IDs 1 and 3 are what onContextItemSelected switches on, so changing one
            // here requires changing it there too.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Remove the captions toggle if there is no caption setup in this activity class
        if (menu != null) {
            // Items are removed after inflation, so the menu resource must declare them for
            // removeItem to find them.
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            // Remove the set as wallpaper option when there is no support for wallpapers
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Add the "Share" option to the options menu when the feature is enabled
        if (shareEnabled) {
            // The share item is added in code with ID R.id.share, which onOptionsItemSelected
            // handles.
            final MenuItem item = menu.add(Menu.NONE,
                    R.id.share,
                    0,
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdSettings.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; the receiver is registered there on every
        // creation.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;
            case R.id.captions:
                // Flips the shared state first, so fragments that getItem creates later also use
                // the new value.
                captionState = !captionState;

                int currentPosition = viewPager.getCurrentItem();
                updateFragmentCaption(currentPosition, captionState, true);

                // Also update the fragment states of offscreen fragments
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragmentCache.get(i);
                    if (reference != null) {
                        cached = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    // The current page is skipped here because it was already updated above with
                    // animation.
                    if (i != currentPosition && fragment != null) {
                        fragment.setCaptionVisible(captionState, false);
                    }
                }
                return true;
            case R.id.share:
                final Intent chooser = createShareChooser(viewPager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] grantResults) {
        // Code 2 is the one ensureStoragePermission uses; an empty grantResults array, as when the
        // request is interrupted, leads to no action.
        if (i != 2) {
            super.onRequestPermissionsResult(i, strings, grantResults);
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaper(viewPager.getCurrentItem());
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The fallback here is true, unlike the captionsAvailable fallback used in onCreate.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Written under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            savedInstanceState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Page count and page content both come from the photo_files array, and getItem indexes the
     * titles and captions arrays by the same position, so those arrays need at least as many
     * entries as photo_files.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a position to its most recently instantiated fragment. The references are weak so
         * that the cache does not keep fragments alive after the pager releases them.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return getResources().getStringArray(
                    R.array.Photogallery_1590227926_1e0f191542_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String photoFiles[] = resources.getStringArray(R.array.Photogallery_1590227926_1e0f191542_photo_files);
                String photoTitles[] = resources.getStringArray(R.array.Photogallery_1590227926_1e0f191542_photo_titles);
                String photoDescriptions[] = resources.getStringArray(R.array.Photogallery_1590227926_1e0f191542_photo_captions);
                if (photoFiles != null && photoTitles != null && photoDescriptions != null) {
                    final String NOMEDIA_IMAGE_PATH = "Photogallery_1590227926_1e0f191542/gallery_5/";
                    // Each new page takes the caption state current when it is built, so pages
                    // created after a toggle already match it.
                    final boolean showCaption = captionState;
                    fragment = PhotoViewerFragment.newInstance(NOMEDIA_IMAGE_PATH + photoFiles[position],
                            photoTitles[position],
                            photoDescriptions[position],
                            showCaption, imageLoader);
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any earlier reference for this position is cleared and replaced, so the cache holds
            // only the fragment returned now.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> cachedFragment = fragmentCache.get(position);
                if (cachedFragment != null) {
                    cachedFragment.clear();
                }

                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but its key stays in the map, so later lookups for this
            // position get a reference whose get() returns null.
            WeakReference<Fragment> cachedFragment = fragmentCache.get(position);
            if (cachedFragment != null) {
                cachedFragment.clear();
            }
        }

    }

}
