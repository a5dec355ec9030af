/*
 * Runs a swipeable full-screen photo viewer: a ViewPager shows one fragment per entry of the
 * photo_files string array, and the user can toggle captions, share a photo or set it as
 * wallpaper. Sharing copies the asset into the app's private files directory and hands it to other
 * apps through a FileProvider content Uri. Setting a wallpaper first checks storage permission,
 * then exports the asset to a public Pictures folder, registers it with MediaStore and offers a
 * "set as" chooser, or writes the asset straight to WallpaperManager. captionState is kept across
 * recreation through the saved-instance bundle and pushed to live fragments through
 * refreshFragment and the adapter's weak fragment cache. wallpaperSetPending is raised before each
 * direct wallpaper write and cleared by the receiver that is registered in onCreate and
 * unregistered in onDestroy.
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

public class Photogallery_1590087907_23356149c1_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * One static checker shared by every instance of this activity; isParentReachable asks it with
	 * the key "material".
	 */
	private static AndromoActivity.ReachabilityChecker parentHelper = new AndromoActivity.ReachabilityChecker();

	/**
	 * The same instance is registered in onCreate and unregistered in onDestroy, which is why it
	 * is held in a final field.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	final class WallpaperReceiver extends BroadcastReceiver  {
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// Only wallpaper changes that this activity started through WallpaperManager.setStream
			// raise the flag, so changes made through the chooser or by other apps show no toast.
			if(wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Set just before each setStream call, and cleared either on IOException or by
	 * WallpaperReceiver once the change broadcast arrives.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * When false, the wallpaper menu entries are never added and both setWallpaper and
	 * launchSetAsIntent return without doing anything.
	 */
	private boolean wallpaperSupported = !BuildFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	/**
	 * Live caption visibility. It starts from captionsEnabled, is flipped by the captions menu
	 * item, and is saved under the "CaptionState" key.
	 */
	private boolean captionState = captionsEnabled;
	private ImageLoader imageLoader = null;

	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
	 */
	private boolean restorePosition = true;

	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	int selectedIndex = -1;

	@Override
	public void onPageScrollStateChanged(final int argState) {}
	
	@Override
	public void onPageScrolled(final int position, final float argPositionAdvanced, int positionOffsetPixels) {
		// During a swipe, both the outgoing page and the incoming page at position + 1 are on
		// screen, so both get the current caption state. refreshFragment ignores position + 1 when
		// it is past the last page.
		refreshFragment(position, captionState, false);
		refreshFragment(position + 1, captionState, false);
	}
	
	@Override
	public void onPageSelected(final int argPosition) {
		pager.activeView = null;
		refreshFragment(argPosition, captionState, false);
	}

    /**
     * Positions outside 0..count-1 are ignored. adapter.instantiateItem returns the fragment the
     * FragmentManager already holds (or builds one through getItem) and also records it in
     * fragmentCache.
     */
    private void refreshFragment(final int pos, final boolean visible, final boolean animate) {
        if (pos >= 0 && pos < adapter.getCount()) {
        	final PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, pos);
        	if (fragment != null) {
        			fragment.setCaptionVisible(visible, animate);
        	}
        }
    }

	/**
	 * Streams the asset into the file in 8 KB chunks and closes both streams in the finally block.
	 * IOExceptions are logged and rethrown so that exportPhoto can delete the partial file.
	 */
	private static void copyAsset(final AssetFileDescriptor resource, final File file) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try
		{
			final byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(resource.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(file));
			for (;;)
			{
				final int count = inputStream.read(buffer);
				// read returns -1 at end of stream; any other count, including a short read, is
				// written as it is.
				if (count == -1)
					break;
				outputStream.write(buffer, 0, count);
			}
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if(inputStream != null) inputStream.close();
				if(outputStream != null) outputStream.close();
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Set to 2 before any request, which matches the only case that onRequestPermissionsResult
	 * handles.
	 */
	private int permissionRequestCode;
	
	/**
	 * Both buttons share one listener, which tells them apart by its which argument, so Cancel
	 * only closes the dialog.
	 */
	private void showPermissionRationale(final String message, final DialogInterface.OnClickListener onClickListener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
			.setPositiveButton(android.R.string.ok, onClickListener)
			.setNegativeButton(android.R.string.cancel, onClickListener)
			.create()
			.show();
	}
	
	/**
	 * Three outcomes: if permission is already granted, the wallpaper is set at once; otherwise a
	 * rationale dialog leads to the request, or the request is made directly. A granted result
	 * arrives later in onRequestPermissionsResult, which acts on whatever page is current at that
	 * time.
	 */
	private void setWallpaperWithPermission(){
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			// Permission is not granted
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
				showPermissionRationale(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// Request the permission.
									ActivityCompat.requestPermissions(Photogallery_1590087907_23356149c1_Content.this,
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
                        2);
            }
		} else {
			// Permission has already been granted
			setWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			// An empty grantResults array means the request was cancelled, so nothing happens. The
			// return skips the super call for this code.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Permission was granted, set the wallpaper now.
					setWallpaper(pager.getCurrentItem());

				}
				return;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private Uri exportPhoto(final int position, final boolean isWallpaper) {
		final String filename = getPhotoPath(position);
		File toFile = null;
		// Path to the directory where the wallpaper will be saved.
		final File dir;
		Uri uri = null;
		if (filename != "") {
			final Uri parsedUri = Uri.parse(filename);
			if (parsedUri != null) {
				String name = parsedUri.getLastPathSegment();
				// The extension keeps its dot, so "sunset.png" gives ".png"; a name with no dot
				// gets ".jpg".
				String ext = name.contains(".") ? name.substring(name.lastIndexOf(".")) : ".jpg";

				// With isWallpaper the base name becomes "wallpaper" and the extension is kept,
				// so "gallery_4/sunset.png" is saved as wallpaper.png, or wallpaper1.png if that
				// already exists.
				if (isWallpaper) {
					if (name != null && name.contains(".")) {
						ext = name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					} else {
						name = "wallpaper";
						ext = ".jpg";
					}
				} else if (name == null || "".equals(name)) {
					name = "image";
					ext = ".jpg";
				}

				// getExternalStoragePublicDirectory exists only from API 8, so older builds
				// assemble the same path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES),
							File.separator + "Dark World");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
							+ File.separator + "Dark World");
				}
				// The result of mkdirs is not checked. If the folder is still missing,
				// FileOutputStream throws FileNotFoundException, an IOException, which the catch
				// below handles.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				final String dirName = dir.getAbsolutePath();

				String strUri = null;
				if (dirName != null) {
					strUri = uniqueFileUri(dirName, name, ext);
				}
				if (strUri != null) {
					uri = Uri.parse(strUri);
					if (uri != null) {
						toFile = new File(uri.getPath());
					}
				}

				if (toFile != null) {
					try {
						final AssetFileDescriptor fromAsset =
								getResources().getAssets().openFd(filename);
						copyAsset(fromAsset, toFile);
						// The scan runs asynchronously, so the MediaStore row may not exist yet
						// when findMediaUri looks for it; in that case findMediaUri inserts a row
						// itself.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								uri));
					} catch (final IOException e) {
						e.printStackTrace();
						toFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				return uri;
			}
		}
		return null;
	}

	/**
	 * Copies the asset into getFilesDir() under a millisecond-timestamp name with the asset's
	 * extension, for example <millis>.png. It wraps the file in a FileProvider Uri and grants read
	 * access to the receiving app. It returns null when sharing is off, when the position has no
	 * photo, or on any exception.
	 */
	private Intent createShareIntent(final int position) {
		if(shareEnabled) {
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);

			shareIntent.setType("image/*");

			final String filename = getPhotoPath(position);
			if (filename != "") {
				final String suffix = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";
				
				final String name = System.currentTimeMillis() + suffix;
				final File file = new File(getFilesDir(), name);
				final byte[] buffer = new byte[1024];
				int len = 0;
				InputStream inputStream = null;
				FileOutputStream outputStream = null;
				try {
					inputStream = getAssets().open(filename);
					outputStream = new FileOutputStream(file);
					// The loop stops when read returns 0 or -1.
					while ((len = inputStream.read(buffer, 0, 1024)) > 0) {
						outputStream.write(buffer, 0, len);
					}
					outputStream.close();
					inputStream.close();
					
					// FileProvider throws IllegalArgumentException when no provider with this
					// authority covers the files directory; that exception falls into the catch
					// below and the method returns null.
					final Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
					
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					return shareIntent;
				} catch (final Exception ignored) {
					try {
						if(inputStream != null) inputStream.close();
						if(outputStream != null) outputStream.close();
					} catch (final IOException e) {}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Wraps the share intent in a chooser titled share_using; a null result tells callers to start
	 * nothing.
	 */
	private Intent createShareChooser(final int position) {
		if(shareEnabled) {
			final Intent shareIntent = createShareIntent(position);
			if(shareIntent != null) {
				final Intent chooserIntent = Intent.createChooser(shareIntent, 
					getString(R.string.share_using));
				return chooserIntent;
			}
		}
		return null;
	}
	
	/**
	 * Prefixes the gallery asset folder to the array entry, so an entry "sunset.png" becomes
	 * ".../gallery_4/sunset.png". It returns an empty string for out-of-range positions or empty
	 * entries, and every caller tests for that result before using the path.
	 */
	private String getPhotoPath(final int position) {
		final Resources res = getResources();
		final String[] photoFiles = res.getStringArray(R.array.Photogallery_1590087907_23356149c1_photo_files);

		if (position >= 0 && position < photoFiles.length)
		{
			if (!"".equals(photoFiles[position])) {
				final String filename = "Photogallery_1590087907_23356149c1/gallery_4/"
						+ photoFiles[position];
				return filename;
			}
		}
		return "";
	}
	
	/**
	 * On API 9 and above, or when WallpaperHelper prefers it, the choice is left to a "set as"
	 * chooser. Otherwise the asset stream is written straight to the WallpaperManager.
	 */
	private void setWallpaper(final int position) {
		if(wallpaperSupported) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
				launchSetAsIntent(position);
			} else {
				final String filename = getPhotoPath(position);
				if (filename != "") {
					try {
						// Raised before writing because setStream triggers
						// ACTION_WALLPAPER_CHANGED, whose receiver shows the success toast and
						// lowers the flag.
						wallpaperSetPending = true;
						final InputStream imageStream = getResources().getAssets().open(filename);
						final WallpaperManager manager = WallpaperManager.getInstance(this);
						try {
							manager.setStream(imageStream);
						} finally {
							imageStream.close();
						}
						getActivityTitleForAnalytics();
					} catch (final IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * Exports the photo under a "wallpaper" name, resolves a MediaStore content Uri for it, and
	 * offers an ACTION_ATTACH_DATA chooser. If no activity handles the chooser, it runs
	 * WallpaperHelper's fallback when one exists, or else writes the asset directly to
	 * WallpaperManager, the same way setWallpaper does.
	 */
	private void launchSetAsIntent(final int position) {
		if(wallpaperSupported) {
			final String filename = getPhotoPath(position);
			if (filename != "") {
				final Uri filepath = exportPhoto(position, wallpaperSupported);
				final File file = new File(filepath.getPath());
				// Receiving apps get a content Uri rather than a file path. findMediaUri returns
				// null only when there is no row and the file is missing, and in that case nothing
				// is launched.
				final Uri uri = findMediaUri(this, file);
				if(uri != null) {
					final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					final Intent chooser = Intent.createChooser(
							intent,
							getString(R.string.set_as_chooser_title)
					);
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					}
					// just in case an ActivityNotFoundException gets thrown
					catch(final ActivityNotFoundException ex){
						if(WallpaperHelper.hasFallback()){
							WallpaperHelper.runFallback(this);
						} else {
							try {
								if (filename != "") {
									try {
										wallpaperSetPending = true;
										final InputStream imageStream = getResources().getAssets().open(filename);
										final WallpaperManager manager = WallpaperManager.getInstance(this);
										try {
											manager.setStream(imageStream);
										} finally {
											imageStream.close();
										}
										getActivityTitleForAnalytics();
									} catch (final IOException e) {
										wallpaperSetPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (final NullPointerException e) {
								// Ignore
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Looks up the MediaStore image entry for the given file, inserting one if the file exists.
	 * @return	content Uri of the image, or null if there is none
	 */
	private static Uri findMediaUri(final Context ctx, final File file) {
		// Rows are matched on the absolute path stored in the DATA column.
		final String name = file.getAbsolutePath();
		final Uri content = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor c = null;
		c = ctx.getContentResolver().query(content,
				new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{name}, null
		);
		// The first matching row's _ID is appended to the images Uri, so id 42 gives
		// .../images/media/42. The cursor is closed on every branch.
		if (c != null && c.moveToFirst()) {
			final int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
			c.close();
			return Uri.withAppendedPath(content, String.valueOf(id));
		} else if (file.exists()) {
			if(c != null) c.close();
			final ContentValues mediaValues = new ContentValues();
			mediaValues.put(MediaStore.Images.Media.DATA, name);
			// The inserted row carries only the DATA column, and insert itself may return null.
			return ctx.getContentResolver().insert(content, mediaValues);
		} else {
			if(c != null) c.close();
			return null;
		}
	}

	private static String uniqueFileUri(final String dirPath, final String fileBaseName, final String fileExtension) {
		String name = fileBaseName + fileExtension;
		File file = new File(dirPath, name);
		int i = 0;
		while (file.exists()) {
			name = fileBaseName + (++i) + fileExtension;
			file = new File(dirPath, name);
		}
		return "file://" + dirPath + File.separator + name;
	}
	
	// For this implementation, hardware back works
	// as the native back
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{	
		// Handle item selection
		switch (item.getItemId()) {
        case R.id.captions:
        	// The current page changes with animation. Every other cached fragment still alive is
        	// updated without animation. Pages created later read captionState in getItem.
        	captionState = !captionState;
        	
        	final int current = pager.getCurrentItem();
        	refreshFragment(current, captionState, true);
        	
			for(int i = 0; i < adapter.getCount(); i++) {
				Fragment cached = null;
				// Entries may have been cleared by destroyItem or by garbage collection, so cached
				// can be null.
				final WeakReference<Fragment> weakRef = adapter.fragmentCache.get(i);
				if(weakRef != null) {
					cached = weakRef.get();
				}
				final PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
				if(i != current && fragment != null) {
					fragment.setCaptionVisible(captionState, false);
				}
			}

			return true;
        case R.id.set_as_wallpaper:
        	setWallpaperWithPermission();
			return true;
        case R.id.share:
        	// A null chooser, because sharing is off or the copy failed, leaves nothing to start.
        	final Intent chooser = createShareChooser(pager.getCurrentItem());
	        if(chooser != null) {
	        	startActivity(chooser);
	        }
			return true;
        default:
            return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final int position = pager.getCurrentItem();
		
		if(position != -1) {
			// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
			// Group 2 is consumed with no action.
			switch(item.getGroupId()) {
				case 1:
					if(wallpaperSupported) {
						setWallpaperWithPermission();
					}
					return true;
				case 2:
					return true;
				case 3:
					if(shareEnabled) {
						final Intent intent = createShareChooser(position);
						if(intent != null) {
							startActivity(intent);
						}
					}
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		}

		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if(wallpaperSupported) {
			// The group id alone selects the action in onContextItemSelected; every item id is 0.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if(shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		if(menu != null) {
			// Inflated items are removed when their feature is off. The share item is added in
			// code rather than inflated.
			if(!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if(!wallpaperSupported) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if(shareEnabled) {
			final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if(shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Photogallery_1590087907_23356149c1_activity_title);

		if(savedInstanceState != null) {
			// Falls back to true when the key is absent.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionState = captionsEnabled;
		}

		imageLoader = ImageLoader.getInstance(this);

		final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED );
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
    	pager = (PhotoViewPager) findViewById(R.id.pager);
    	// 16 dp is converted to pixels for the screen density, so a density of 2.0 gives a 32 px
    	// gap between pages.
    	pager.setPageMargin(
    			(int) TypedValue.applyDimension(
    					TypedValue.COMPLEX_UNIT_DIP, 
    					16, 
    					getResources().getDisplayMetrics()));
    	pager.setAdapter(adapter);
    	pager.setOnPageChangeListener(this);
    	
    	// A missing extra or -1 keeps the first page. false jumps to the page without the scroll
    	// animation.
    	if(restorePosition) {
			final int index;

			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				index = extras.getInt("index_position", -1);
			} else {
				index = -1;
			}

			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Repeats the content-area ad load when the base activity signals a delayed load.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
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
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			// Uses the same key and default as onCreate, so both restore paths agree.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	// Save the caption visibility state
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if(outState != null) {
			// Read back in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionState);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
    }
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1590087907_23356149c1_activity_title);
	}	

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return parentHelper.isReachable(this, "material");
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
	protected int getDetailOverridesResId() {
		// Unpinned detail styles are swapped for their pinned counterparts; any other style is
		// returned unchanged.
		int style = super.getDetailOverridesResId();

		if(style == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			style = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if(style == R.style.DetailOverrides_UnpinnedNoImage) {
			style = R.style.DetailOverrides_PinnedNoImage;
		}

		return style;
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	/**
	 * Provides one page per photo_files entry and keeps weak references to fragments by position.
	 * This lets the caption toggle reach live fragments without keeping destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		Map<Integer, WeakReference<Fragment>> fragmentCache;

		public PhotoPagerAdapter(final FragmentManager fm) {
			super(fm);
			
			fragmentCache = new HashMap<>();
		}
		
		@Override
	    public void destroyItem(final ViewGroup container, final int position, final Object obj) {
			super.destroyItem(container, position, obj);
			
			// The reference is cleared but the map entry stays; instantiateItem replaces it when
			// the page returns.
			final WeakReference<Fragment> weakRef = fragmentCache.get(position);
			if(weakRef != null) {
				weakRef.clear();
			}
		}
		
		@Override
		public int getCount() {
			final Resources res = getResources();
			// The array is read again on each call, and empty entries are counted as pages too.
			return res.getStringArray(R.array.Photogallery_1590087907_23356149c1_photo_files).length;
		}
		
		@Override
		public Fragment getItem(final int position) {
			final Resources res = getResources();
			if (res != null) {
				final String[] photoFiles = res.getStringArray(
						R.array.Photogallery_1590087907_23356149c1_photo_files);
				final String[] photoTitles = res.getStringArray(
						R.array.Photogallery_1590087907_23356149c1_photo_titles);
				final String[] photoCaptions = res.getStringArray(
						R.array.Photogallery_1590087907_23356149c1_photo_captions);

				// The titles and captions arrays must be at least as long as photo_files, because
				// the same position indexes all three.
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// New pages take the caption state at the moment they are created, so they
					// match the current toggle.
					return PhotoViewerFragment.newInstance("Photogallery_1590087907_23356149c1/gallery_4/" +
							photoFiles[position], photoTitles[position], photoCaptions[position], captionState, imageLoader);
				}
			}

			return null;
		}

		@Override
	    public Object instantiateItem(final ViewGroup container, final int position) {
	        // super returns the fragment that the FragmentManager already holds, or builds one
	        // through getItem.
	        final Object object = super.instantiateItem(container, position);

	        if(object != null) {
	        	final PhotoViewerFragment fragment = (PhotoViewerFragment) object;

	        	WeakReference<Fragment> weakRef = fragmentCache.get(position);
				if(weakRef != null) {
					weakRef.clear();
				}

	        	weakRef = new WeakReference<>(fragment);
	        	fragmentCache.put(position, weakRef);
	        }

	        return object;
	    }
	}
}
