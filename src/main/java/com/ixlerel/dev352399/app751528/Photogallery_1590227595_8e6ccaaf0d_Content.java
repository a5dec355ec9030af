/*
 * Shows a swipeable gallery of photos stored in the app's assets, with a caption toggle, sharing
 * and a "set as wallpaper" action. Asset file names, titles and captions come from three parallel
 * string-array resources, and PhotoPagerAdapter turns each index into a PhotoViewerFragment. The
 * caption flag captionState is saved in the instance bundle and pushed to every live fragment
 * through weak references kept by the adapter. Setting a wallpaper first passes a storage
 * permission check, then exports the asset to public storage for a system chooser, or writes it
 * straight to WallpaperManager. The direct write raises wallpaperPending, which the
 * wallpaper-changed receiver registered in onCreate turns into a toast.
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

public class Photogallery_1590227595_8e6ccaaf0d_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Shared by all instances of this activity; isParentReachable asks it whether the parent
	 * screen can be navigated to.
	 */
	private static AndromoActivity.ReachabilityChecker parentChecker = new AndromoActivity.ReachabilityChecker();

    Photogallery_1590227595_8e6ccaaf0d_Content.PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	/**
	 * Starts at -1, meaning no page has been recorded yet.
	 */
	int lastPosition = -1;
	private boolean restorePositionFromIntent = true;
	/**
	 * Decided at build time; when false, the wallpaper menu and context items are removed and both
	 * wallpaper methods return at once.
	 */
	private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	/**
	 * Registered for wallpaper-changed broadcasts in onCreate and unregistered in onDestroy, so
	 * the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new Photogallery_1590227595_8e6ccaaf0d_Content.WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared either by the receiver's success
	 * toast or by a failed write, so only wallpapers set by this screen produce a toast.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Field initializers run in declaration order, so this copies captionsEnabled after it has
	 * already been set to true; onCreate then overwrites it from the saved state.
	 */
	private boolean captionState = captionsEnabled;
	private ImageLoader imageLoader = null;
	/**
	 * Holds the code passed to requestPermissions; onRequestPermissionsResult matches the same
	 * value, 2, in its switch.
	 */
	private int permissionRequestCode;

	protected void setContentView ()
	{
		setContentView(R.layout.photo_main);
	}

	protected boolean isToolbarEnabled ()
	{
		return true;
	}

	protected int getDetailOverridesResId ()
	{
		// Swaps the two unpinned detail styles for their pinned counterparts, so the toolbar of
		// this pager screen stays pinned; any other style is returned unchanged.
		final int overrides = super.getDetailOverridesResId();
		if (overrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (overrides == R.style.DetailOverrides_UnpinnedNoImage)
			return R.style.DetailOverrides_PinnedNoImage;
		return overrides;
	}

	protected boolean getHandleCustomWindowColor ()
	{
		return false;
	}

	public String[] getParentClassNamesArray ()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	protected boolean isDetailActivity ()
	{
		return true;
	}

    @Override
    protected String getActivityTitleForAnalytics ()
    {
        return getString(R.string.Photogallery_1590227595_8e6ccaaf0d_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics ()
    {
        return "Photo";
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Menu items for disabled features are inflated first and then removed, so the menu
        // resource can stay the same whichever features are on.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code rather than from the menu resource and is always
            // shown in the toolbar with the share icon.
            MenuItem menuItemShare = menu.add(Menu.NONE, R.id.share, Menu.NONE,
                    R.string.options_menu_share);

            if (menuItemShare != null) {
                menuItemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (menuItemShare != null) {
                    menuItemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItemShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

	public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
			case R.id.share:
				// Shares the page currently shown; a null chooser means the asset could not be
				// copied, and the tap is still consumed.
				Intent chooserIntent = createShareChooser(pager.getCurrentItem());
				if(chooserIntent != null) {
					startActivity(chooserIntent);
				}
                return true;

			case R.id.captions:
				toggleCaption();
				return true;

			case R.id.set_as_wallpaper:
                // Wallpaper work is routed through the permission check, because the chooser path
                // writes to shared external storage.
                ensureStoragePermission();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

	protected boolean isParentReachable ()
	{
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public void onBackPressed ()
	{
		super.onBackPressed();
	}

	private String getPhotoPath(int position)
	{
		// Returns the asset-relative path under the gallery folder, or an empty string when the
		// position is out of range or its array entry is empty; for example, position 5 in a
		// three-entry array gives "".
		String[] photoPaths = getResources().getStringArray(R.array.Photogallery_1590227595_8e6ccaaf0d_photo_files);
		if (position >= 0 && position < photoPaths.length && !"".equals(photoPaths[position])) {
			return "Photogallery_1590227595_8e6ccaaf0d/gallery_3/" + photoPaths[position];
		}
		return "";
	}

	private void setAsWallpaper(int position)
	{
		if (!wallpaperEnabled)
			return;

        // On API 9 and later the "set as" chooser is always used. The direct setStream path runs
        // only on older devices where WallpaperHelper.isChooserPreferred() is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
            openSetAsChooser(position);
        } else {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream ins = getResources().getAssets().open(photoPath);
                    try {
                        // The asset stream goes directly to WallpaperManager, and the finally
                        // block closes it even when setStream throws.
                        WallpaperManager.getInstance(this).setStream(ins);
                    } finally {
                        ins.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException ioe) {
                    // A failed read or write clears the pending flag, so a later wallpaper change
                    // made elsewhere does not show a success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

	private static Uri findOrInsertMediaUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		String imageId;
		// Looks up an existing MediaStore row whose DATA column equals the absolute path, so
		// exporting the same file again reuses its content URI instead of adding a duplicate row.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.MediaColumns._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{filePath},
				null
		);
		if (cursor != null && cursor.moveToFirst()) {
			int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
			// Builds a content URI such as EXTERNAL_CONTENT_URI/42 from the row id found.
			imageId = String.valueOf(cursor.getInt(idIndex));
			cursor.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
		} else {   // Add the image to the system image database.
			if (cursor != null) cursor.close();
			// Returns null when the file is not in the media database and is not on disk either;
			// openSetAsChooser then gives up without showing a chooser.
			if (!imageFile.exists()) return null;
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.DATA, filePath);
			// Inserts a row holding only the file path; insert returns the new content URI, or
			// null if the provider refuses.
			return context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values
			);
		}
	}

    private static void copyAsset(AssetFileDescriptor assetDescriptor, File destinationFile)
            throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(assetDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            byte[] buffer = new byte[8192];
            for (int c; (c = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, c);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String uniqueFileUri(String path, String baseName, String ext) {
        String nameWithExt = baseName + ext;
        File file = new File(path, nameWithExt);
        int i = 0;
        while (file.exists()) {
            nameWithExt = baseName + (++i) + ext;
            file = new File(path, nameWithExt);
        }
        return "file://" + path + File.separator + nameWithExt;
    }

    private Uri exportPhoto(int position, boolean isWallpaper) {
        String photoPath = getPhotoPath(position);
        String ext = ".jpg";
        String baseName = "image";
        if (photoPath != "") {
            final Uri uri = Uri.parse(photoPath);
            if(uri != null) {
                final Uri fileUri;
                File outFile = null;
                String fileName = uri.getLastPathSegment();
                // The extension runs from the last dot of the asset name, e.g. "sunset.png" gives
                // ".png"; names without a dot fall back to ".jpg".
                ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";

                // With isWallpaper the export is named wallpaper plus the asset's extension, for
                // example wallpaper.png, then wallpaper1.png. Otherwise the base name is the full
                // asset file name, extension included, and ext is appended after it.
                if (isWallpaper) {
                    if (fileName != null && fileName.contains(".")) {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        ext = ".jpg";
                        baseName = "wallpaper";
                    }
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        baseName = fileName;
                    }
                }

                File exportPath;
                // Exports go to a named subfolder of the shared Pictures directory, created on
                // first use, so the media scanner and other apps can see the file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportPath = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Dark World");
                } else {
                    exportPath = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Dark World");
                }

                if (!exportPath.exists())
                    exportPath.mkdirs();

                String exportPathDir = exportPath.getAbsolutePath();
                if (exportPathDir != null) {
                    String outUri = uniqueFileUri(exportPathDir, baseName, ext);
                    if (outUri != null) {
                        fileUri = Uri.parse(outUri);
                        if (fileUri != null) {
                            outFile = new File(fileUri.getPath());
                        }
                    } else {
                        fileUri = null;
                    }
                } else {
                    fileUri = null;
                }

                if (outFile != null) {
                    try {
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(photoPath);
                        copyAsset(assetFileDescriptor, outFile);
                        // After a successful copy, the scan broadcast asks the media scanner to
                        // index the new file.
                        sendBroadcast(
                                new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        fileUri
                                )
                        );
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy deletes the partial file but still returns fileUri, so
                        // callers can receive a URI whose file no longer exists.
                        outFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    private void ensureStoragePermission() {
        permissionRequestCode = 2;

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // When the permission is already granted, this falls through and sets the wallpaper at
        // once. Otherwise either the system prompt or a rationale dialog is shown, and the
        // wallpaper is set later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, permissionRequestCode);
                return;
            }

            showPermissionRationale(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // OK and Cancel share this listener; only the positive button asks for
                            // the permission again, and Cancel simply closes the dialog.
                            switch (i)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(
                                            Photogallery_1590227595_8e6ccaaf0d_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                    break;
                            }
                        }
                    });
            return;
        }

        int position = pager.getCurrentItem();
        setAsWallpaper(position);
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        // The same listener is passed for both buttons, so it must tell them apart by the button
        // constant it receives.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only one permission was requested, so only the first result is checked; an empty
                // array, which a cancelled request can return, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page shown when the result arrives, which can differ from the page
                    // shown when the request was made.
                    int position = pager.getCurrentItem();
                    setAsWallpaper(position);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void openSetAsChooser(int position)
    {
        if (!wallpaperEnabled)
            return;

        String photoPath = getPhotoPath(position);
        Uri outUri;
        Uri mediaUri;
        File imageFile;
        Intent chooser;

        if (photoPath != "") {
            // Exports the asset under the wallpaper naming scheme, because wallpaperEnabled is
            // always true by this point, and then maps the exported file to a MediaStore content
            // URI for the receiving app.
            outUri = exportPhoto(position, wallpaperEnabled);
            imageFile = new File(outUri.getPath());
            mediaUri = findOrInsertMediaUri(this, imageFile);
        } else {
            return;
        }

        if (mediaUri != null) {
            // ACTION_ATTACH_DATA is the system "Set as" action; the read and write grant flags let
            // the chosen app open the MediaStore URI.
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(
                    mediaUri,
                    "image/*"
            );
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            // NEW_TASK starts the chosen app in its own task rather than on top of this activity's
            // task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            return;
        }

        getActivityTitleForAnalytics();

        try {
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            // When no app handles the chooser, WallpaperHelper's fallback runs if it has one;
            // otherwise the asset is written directly to the system wallpaper.
            if (WallpaperHelper.hasFallback()) {
                WallpaperHelper.runFallback(this);
            } else {
                // No activity handles the chooser, so set the wallpaper directly.
                try {
                    if (photoPath != "") {
                        try {
                            wallpaperPending = true;
                            InputStream ins = getResources().getAssets().open(photoPath);
                            try {
                                WallpaperManager.getInstance(this).setStream(ins);
                            } finally {
                                ins.close();
                            }
                            getActivityTitleForAnalytics();
                        } catch (IOException ioe) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (NullPointerException npe) {
                    // Ignored.
                }
            }
        }
    }

    private Intent createShareIntent(int position)
    {
        if (!shareEnabled)
            return null;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        String photoPath = getPhotoPath(position);

        if (photoPath != "") {
            // The temporary name combines the current time in milliseconds with the asset's
            // extension, e.g. 1700000000000.jpg, so repeated shares do not overwrite each other in
            // the private files directory.
            String ext = photoPath.contains(".") ? photoPath.substring(photoPath.lastIndexOf(".")) : ".jpg";
            String uniqueName = System.currentTimeMillis() + ext;
            final File file = new File(getFilesDir(), uniqueName);
            InputStream in = null;
            FileOutputStream os = null;
            try {
                in = getAssets().open(photoPath);
                byte[] buf = new byte[1024];
                int count;
                os = new FileOutputStream(file);
                // Copies in 1 KB chunks; the loop stops when read returns 0 or -1.
                while ((count = in.read(buf, 0, buf.length)) > 0) {
                    os.write(buf, 0, count);
                }
                os.close();
                in.close();

                // The authority is the package name plus ".provider", and it must match a
                // FileProvider configured to serve this files directory, or getUriForFile throws
                // and the method returns null.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } catch (Exception e) {
                try {
                    if (in != null) in.close();
                    if (os != null) os.close();
                } catch (IOException e1) {
                }
                return null;
            }
        } else {
            return null;
        }

        return shareIntent;
    }

    private Intent createShareChooser(int position)
    {
        if (!shareEnabled)
            return null;

        Intent shareIntent = createShareIntent(position);
        Intent shareChooser = null;
        if (shareIntent != null) {
            // The chooser always lists the apps that can receive the image, rather than reusing a
            // default app.
            shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareChooser;
    }

    @Override
    public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// During a swipe both the current page and the next one are partly visible, so both
		// receive the caption state; position+1 on the last page is skipped by the range check in
		// updateFragmentCaption.
		updateFragmentCaption(position, captionState, false);
		updateFragmentCaption(position+1, captionState, false);
	}

    @Override
    public void onPageSelected(int position)
    {
        // Clears the pager's active view before applying the caption state to the newly selected
        // page.
        pager.activeView = null;
	    updateFragmentCaption(position, captionState, false);
    }

	public void onStart ()
    {
		super.onStart();
	}

	public void onResume ()
	{
		super.onResume();
	}

    public void onPause ()
    {
		super.onPause();
	}

    public void onStop ()
    {
        super.onStop();
    }

    public void onDestroy ()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(wallpaperReceiver);
    }

	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1590227595_8e6ccaaf0d_activity_title);

		// Restore data from saved instance.
		if (savedInstanceState != null) {
			// The key "CaptionState" must match the one written in onSaveInstanceState; it
			// defaults to true when missing.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionState = captionsEnabled;
		}

		imageLoader = ImageLoader.getInstance(this);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before the pager is set up, so a wallpaper change caused by this screen is
		// caught for as long as the activity exists.
		registerReceiver(wallpaperReceiver, intentFilter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages; on a screen with density 2.0 this
		// gives 32 px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (restorePositionFromIntent) {
			Bundle extras = getIntent().getExtras();
			int targetPosition = -1;
            if (extras != null)
                targetPosition = extras.getInt("index_position", -1);
			if (targetPosition != -1) {
				pager.setCurrentItem(targetPosition, false);
			}
		}

		// Fills the content ad slot; onDelayedAdLoad repeats the same call when the base class
		// triggers a later load.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT);
	}

	public void onDelayedAdLoad ()
	{
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT);
	}

	/**
	 * Restores the caption state saved by onSaveInstanceState.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null) {
			// Restores the same value as onCreate; it runs after onCreate, so it takes effect for
			// later toggles and scroll updates.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void onSaveInstanceState (Bundle state)
	{
		super.onSaveInstanceState(state);

		// Save the caption state into the bundle.
		if (state != null) {
			state.putBoolean("CaptionState", captionState);
		}
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Maps each page position to its live fragment, so captions can be changed without going
		 * through the fragment manager; weak references let destroyed fragments be collected.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter (FragmentManager fm)
		{
			super(fm);
		}

		public int getCount ()
		{
			// The page count is the length of the file-name array, so titles and captions must
			// have at least as many entries or getItem throws ArrayIndexOutOfBoundsException.
			String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1590227595_8e6ccaaf0d_photo_files);
			return photoFiles.length;
		}

		public Fragment getItem (int position)
		{
			Resources res = getResources();
			if (res == null) return null;

			String[] photoFiles = res.getStringArray(R.array.Photogallery_1590227595_8e6ccaaf0d_photo_files);
			String[] photoTitles = res.getStringArray(R.array.Photogallery_1590227595_8e6ccaaf0d_photo_titles);
			String[] photoCaptions = res.getStringArray(R.array.Photogallery_1590227595_8e6ccaaf0d_photo_captions);

			//
			// Capture parameters.
			//
			if(photoFiles == null || photoTitles == null || photoCaptions == null) {
				return null;
			}
			// The three arrays are read at the same index, so the entries for one photo must sit
			// at the same position in each array.
			String filePath = "Photogallery_1590227595_8e6ccaaf0d/gallery_3/" + photoFiles[position];
			String title = photoTitles[position];
			String caption = photoCaptions[position];

			// The caption state at the moment the page is created is passed in, so pages built
			// after a toggle start with the current setting.
			return PhotoViewerFragment.newInstance(filePath, title, caption, captionState, imageLoader);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment already attached at this position when there is
			// one, so repeated calls from updateFragmentCaption do not create duplicates; the
			// reference is refreshed either way.
			Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> ref = fragmentRefs.get(position);

                if (ref != null)
                    ref.clear();

                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// The map entry is cleared but not removed, so toggleCaption can find a reference that
			// returns null and must skip it.
			WeakReference<Fragment> ref = fragmentRefs.get(position);

			if (ref != null)
				ref.clear();
		}
	} // Here ends the PhotoPagerAdapter.

	//---------------------------------------------------------------------------------------
	// Context menu support
	// ---------------------

	static final int CONTEXTMENU_SET_AS_WALLPAPER = 1;
	/**
	 * These constants are used as menu group ids, not item ids; onContextItemSelected switches on
	 * getGroupId because every item is added with id 0.
	 */
	static final int CONTEXTMENU_SHARE = 3;

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Items are added only for features enabled in this build, matching the options menu.
		if (wallpaperEnabled)
			menu.add(CONTEXTMENU_SET_AS_WALLPAPER, 0, 0, R.string.photo_context_menu_wallpaper);

		if (shareEnabled)
			menu.add(CONTEXTMENU_SHARE, 0, 0, R.string.photo_context_menu_share);
	}


	public boolean onContextItemSelected(MenuItem item)
	{
		final int position = pager.getCurrentItem();
		// A position of -1 means there is no current page to act on, so the event goes to the
		// superclass.
		if (position == -1) {
			return super.onContextItemSelected(item);
		}

		final int groupId = item.getGroupId();
		switch (groupId) {
            case CONTEXTMENU_SET_AS_WALLPAPER:
                if (wallpaperEnabled) {
                    ensureStoragePermission();
                }
                return true;

            // Group 2 is consumed with no action.
            case 2:
                return true;

            case CONTEXTMENU_SHARE:
                Intent chooserIntent = createShareChooser(position);
                if(chooserIntent != null) {
                    startActivity(chooserIntent);
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
	}

	// ---------------------
	// ---------------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------------
	// WallpaperSetReceiver event receiver
	// -----------------------------------

	final class WallpaperSetReceiver extends BroadcastReceiver
	{
		public void onReceive (Context context, Intent intent)
		{
			// Wallpaper-changed broadcasts from other sources arrive here too; only a write
			// started by this screen shows the toast, and clearing the flag limits it to one toast
			// per write.
			if (wallpaperPending) {
				/* TODO-FIXME: Should the app wait until onResume() is invoked? */
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	// ---------------------------------

	//------------------------------------------------------------------------
	// Caption for displaying photo title.
	// -----------------------------------

	/**
	 * Change state of "Caption" of photo.
	 */
	private void toggleCaption()
	{
		// The toggled value is stored before any fragment is updated, so pages created later by
		// getItem also use it.
		captionState = !captionState;

		final int currentPosition = pager.getCurrentItem();
		// Only the visible page animates its caption; other live pages are switched without
		// animation because they are off screen.
		updateFragmentCaption(currentPosition, captionState, true);
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			Fragment fragment = null;
			// Walks every position up to getCount, since the map has no entries for pages never
			// created and empty references for destroyed ones, and both cases are skipped.
			WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
			if (ref != null) {
				fragment = ref.get();
			}
			final PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
			if (i != currentPosition && frag != null) {
				frag.setCaptionVisible(captionState, false);
			}
		}
	}

	/**
	 * Update `caption` view state for the instantiated page.
	 */
	private void updateFragmentCaption (final int position, final boolean captionState, final boolean animate)
	{
		// The range check lets callers pass neighbouring positions such as -1 or getCount without
		// checking first. instantiateItem returns the existing fragment where there is one, or
		// creates and attaches a new one.
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
			if (frag != null) {
				frag.setCaptionVisible(captionState, animate);
			}
		}
	}

	// -----------------------------------
	//------------------------------------------------------------------------

}
