/*
 * Shows the bundled gallery photos in a swipeable pager with one viewer fragment per page, and
 * lets the user toggle captions, share the current photo or set it as wallpaper. Photo names come
 * from a string array resource and become asset paths under a fixed folder; the adapter and the
 * share and wallpaper code all index that same array by pager position. Wallpaper actions first
 * pass a storage-permission check. They then either stream the asset into WallpaperManager or
 * export it to public storage and offer an attach-data chooser. A broadcast receiver, registered
 * in onCreate and removed in onDestroy, reports success while wallpaperPending is set, and caption
 * visibility lives in captionsVisible, which is saved with the instance state and pushed to live
 * fragments.
 */
package com.ixlerel.dev352399.app751528;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.annotation.NonNull;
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

public class Photogallery_1590087599_93ad6a6742_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	int selectedPosition = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Gates the wallpaper menu entries and both wallpaper paths; it is false when the build flag
	 * disables wallpaper.
	 */
	private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
	 * exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * Set true just before a direct WallpaperManager write and cleared by the receiver or on
	 * failure, so only wallpaper changes started here produce the success toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Holds 2, the code that onRequestPermissionsResult matches to resume setting the wallpaper.
	 */
	private int storagePermissionRequestCode;

	/**
	 * Starts from captionsEnabled, is flipped by the captions menu item and is saved under
	 * "CaptionState".
	 */
	private boolean captionsVisible = captionsEnabled;
	private ImageLoader imageLoader = null;

	private static final AndromoActivity.ReachabilityChecker parentHelper = new AndromoActivity.ReachabilityChecker();

	@SuppressLint("InlinedApi")
	private Uri exportPhoto(int position, boolean isWallpaper) {
		String file = getPhotoAssetPath(position);
		if (file == "") {
			return null;
		}
		Uri photoUri = Uri.parse(file);
		if (photoUri == null) {
			return null;
		}
		File dir;
		String filename = photoUri.getLastPathSegment();
		// The extension runs from the last dot, so "sunset.png" gives ".png"; a name without a dot
		// gets ".jpg".
		String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";
		// For wallpaper the base name becomes "wallpaper" and the extension is kept, so
		// "sunset.png" is saved as wallpaper.png, or wallpaper1.png if that already exists.
		if (isWallpaper) {
			if (filename != null && filename.contains(".")) {
				ext = filename.substring(filename.lastIndexOf("."));
				filename = "wallpaper";
			} else {
				filename = "wallpaper";
				ext = ".jpg";
			}
		} else {
			if (filename == null || "".equals(filename)) {
				filename = "image";
				ext = ".jpg";
			}
		}
		// API 8 and later use the public Pictures directory; older devices build a Pictures path
		// under the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir = new File(pictures, File.separator + "Dark World");
		} else {
			File pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures");
			dir = new File(pictures, File.separator + "Dark World");
		}
		
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String targetLocation = dir.getAbsolutePath();
		if (targetLocation != null) {
			targetLocation = uniqueFilePath(targetLocation, filename, ext);
		}
		Uri uri = null;
		File target = null;
		if (targetLocation != null) {
			uri = Uri.parse(targetLocation);
			if (uri != null) {
				target = new File(uri.getPath());
			}
		}
		if (target != null) {
			try {
				copyAssetToFile(getResources().getAssets().openFd(file), target);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			} catch (IOException e) {
				e.printStackTrace();
				target.delete();
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
		return uri;
	}
	
	/**
	 * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
	 * its content Uri. If no row matches but the file exists, it inserts a row with that path and
	 * returns the new Uri; otherwise it returns null. The cursor is closed on every branch.
	 */
	private static Uri getMediaUri(Context context, File file) {
		String filePath = file.getAbsolutePath();
		
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				new String[] { MediaStore.Images.Media._ID }, 
				MediaStore.Images.Media.DATA + "=? ", 
				new String[] { filePath }, 
				null);
		
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			return contentUri;
		} else if (file.exists()) {
			if (cursor != null) cursor.close();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			if (cursor != null) cursor.close();
			return null;
		}
	}
	
	private static String uniqueFilePath(String dir, String prefix, String ext) {
		String sep = File.separator;
		String filename = prefix + ext;
		File f = new File(dir, filename);
		int counter = 0;
		while (f.exists()) {
			filename = prefix + ++counter + ext;
			f = new File(dir, filename);
		}
		return "file://" + dir + sep + filename;
	}
	
	/**
	 * Entry point for every wallpaper action. With write permission already granted it sets the
	 * wallpaper for the current page at once. Otherwise it requests the permission with code 2,
	 * after a rationale dialog when the system asks for one, and onRequestPermissionsResult
	 * continues on grant.
	 */
	private void checkStoragePermission() {
		storagePermissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				String message = getString(R.string.file_save_permission_request);
				// Both dialog buttons share this listener, so only the positive button requests
				// the permission and cancel ends the flow.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Photogallery_1590087599_93ad6a6742_Content.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 
									storagePermissionRequestCode);
						}
					}
				};
				showPermissionRationale(message, listener);
			} else {
				// No explanation needed, we can request the permission
				ActivityCompat.requestPermissions(this, 
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
				// The result of the permission request is handled in the
				// onRequestPermissionsResult callback method
			}
		} else {
			setWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * instantiateItem hands back the fragment already attached at that position, so this reaches
	 * the live page and changes its caption. Out-of-range positions are ignored, which lets
	 * onPageScrolled pass position + 1 on the last page.
	 */
	private void updateFragmentAt(int position, boolean captions, boolean animate) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			Object object = pagerAdapter.instantiateItem(pager, position);
			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				if (fragment != null) {
					fragment.setCaptionVisible(captions, animate);
				}
			}
		}
	}
	
	/**
	 * Streams the asset in 8 KB chunks into destFile; read or write failures are logged and
	 * rethrown to the caller. Both streams are closed in finally, and a failure while closing is
	 * also rethrown.
	 */
	private static void copyAssetToFile(AssetFileDescriptor descriptor, File destFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			int bytesRead;

			in = new BufferedInputStream(descriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));

			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
		} catch (final IOException e) {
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

	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.create().show();
	}

	/**
	 * Copies the asset into the app's private files directory as "<current millis><ext>" and
	 * shares it through a FileProvider Uri with authority package name + ".provider" plus a read
	 * grant. It returns null when sharing is off, the position has no asset, or any exception
	 * occurs while copying.
	 */
	private Intent createShareIntent(int position) {
		if (shareEnabled == true) {
			Intent intent = new Intent(Intent.ACTION_SEND);

			intent.setType("image/*");

			String file = getPhotoAssetPath(position);
			if (file != "") {
				String ext = file.contains(".") ? file.substring(file.lastIndexOf(".")) : ".jpg";
				String filename = System.currentTimeMillis() + ext;
				File temp = new File(getFilesDir(), filename);
				InputStream assetInput = null;
				FileOutputStream tempOutput = null;
				try {
					assetInput = getAssets().open(file);
					byte[] buffer = new byte[1024];
					tempOutput = new FileOutputStream(temp);
					int bytesRead;
					// Copies until read returns 0 or -1, then closes both streams before the Uri
					// is built.
					while ((bytesRead = assetInput.read(buffer, 0, buffer.length)) > 0) {
						tempOutput.write(buffer, 0, bytesRead);
					}
					tempOutput.close();
					assetInput.close();
					Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", temp);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					return intent;
				} catch (Exception e) {
					try {
						if (assetInput != null) assetInput.close();
						if (tempOutput != null) tempOutput.close();
					} catch (IOException e1) {
					}
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Wraps the share intent in a system chooser titled with share_using; a null intent stays
	 * null, so callers skip startActivity.
	 */
	private Intent createShareChooser(int position) {
		if (shareEnabled == true) {
			Intent intent = createShareIntent(position);
			if (intent != null) {
				// Title of dialog
				return Intent.createChooser(intent, getString(R.string.share_using));
			} else {
				return null;
			}
		}
		return null;
	}

	private String getPhotoAssetPath(int position) {
		String[] files = getResources().getStringArray(R.array.Photogallery_1590087599_93ad6a6742_photo_files);
		if (position >= 0 && position < files.length && !"".equals(files[position])) {
			return "Photogallery_1590087599_93ad6a6742/gallery_2/" + files[position];
		}
		return "";
	}

	/**
	 * Below Gingerbread, unless the helper prefers a chooser, the asset is streamed straight into
	 * WallpaperManager with wallpaperPending set so the receiver can confirm. An IO failure resets
	 * the flag and shows a toast. All other cases go to setAsImage.
	 */
	private void setWallpaper(int position) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
				String file = getPhotoAssetPath(position);
				if (file != "") {
					try {
						wallpaperPending = true;
						InputStream assetInput = getResources().getAssets().open(file);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try {
							manager.setStream(assetInput);
						} finally {
							assetInput.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				setAsImage(position);
			}
		}
	}

	/**
	 * Exports the photo as a wallpaper-named file in public storage and resolves it to a
	 * MediaStore Uri so other apps can read it. It then launches an ACTION_ATTACH_DATA chooser
	 * with read and write grants. If no activity handles it, the helper's fallback runs when
	 * present; otherwise the asset is written to WallpaperManager directly, as in setWallpaper.
	 */
	private void setAsImage(int position) {
		if (wallpaperEnabled == true) {
			String file = getPhotoAssetPath(position);
			if (file != "") {
				Uri imageuri = exportPhoto(position, wallpaperEnabled);
				File image = new File(imageuri.getPath());
				Uri uri = getMediaUri(this, image);
				if (uri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// The grants let the chosen app open the MediaStore Uri.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException anfe) {
						if (WallpaperHelper.hasFallback()) {
							WallpaperHelper.runFallback(this);
						} else {
							try {
								if (file != "") {
									try {
										wallpaperPending = true;
										InputStream assetInput = getResources().getAssets().open(file);
										WallpaperManager manager = WallpaperManager.getInstance(this);
										try {
											manager.setStream(assetInput);
										} finally {
											assetInput.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException e) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
								// We will ignore this exception
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * During a swipe both the leaving page and the entering page are on screen, so both receive
	 * the current caption state without animation.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		updateFragmentAt(position, captionsVisible, false);
		updateFragmentAt(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.activeView = null;
		// Applies caption state to the new page without animation, because it may have been
		// created before the last toggle.
		updateFragmentAt(position, captionsVisible, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1590087599_93ad6a6742_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Swaps the two unpinned detail themes for their pinned counterparts; every other theme passes
	 * through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		// Handle special DetailOverride_ cases for this activity
		int chosenTheme = super.getDetailOverridesResId();
		if (chosenTheme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			chosenTheme = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (chosenTheme == R.style.DetailOverrides_UnpinnedNoImage) {
			chosenTheme = R.style.DetailOverrides_PinnedNoImage;
		}
		return chosenTheme;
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
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentHelper.isReachable(this, "material");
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
	 * Dispatches on the group ids from onCreateContextMenu: group 1 starts the wallpaper flow and
	 * group 3 shares. Group 2 is consumed without action, and any other group goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = pager.getCurrentItem();
		if (position != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					checkStoragePermission();
				}
				break;
			case 2:
				break;
			case 3:
				if (shareEnabled) {
					Intent shareChooser = createShareChooser(position);
					if (shareChooser != null) {
						startActivity(shareChooser);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Photogallery_1590087599_93ad6a6742_activity_title);
		// A restored bundle without "CaptionState" defaults to visible; a fresh start uses
		// captionsEnabled.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

		imageLoader = ImageLoader.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 16dp to pixels for the gap between pages; at density 2.0 this gives 32 px.
		int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(gap);
		pager.setAdapter(pagerAdapter);
		// The activity listens to page changes so captions follow swipes and selections.
		pager.setOnPageChangeListener(this);
		if (useIntentIndex) {
			// Get parameters from the caller Intent
			Intent intent = this.getIntent();

			int index = -1;
			Bundle extras = intent.getExtras();
			if (extras != null) {
				index = extras.getInt("index_position", -1);
			}

			// Now select the index
			if (index != -1) {
				// Jumps to the requested photo without a scroll animation; an index of -1 leaves
				// the pager on the first page.
				pager.setCurrentItem(index, false);
			}
		}
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);				
		AdLoader.loadAd(this, adLayout, AdSettings.AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Set the context menu header
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			// Group ids 1 and 3 are what onContextItemSelected switches on; item ids are all 0.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (captionsEnabled == false) {
				menu.removeItem(R.id.captions);
			}
			if (wallpaperEnabled == false) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled == true) {
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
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

		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.captions:
			// The current page animates its caption change; every other page still held by a weak
			// reference is updated without animation, and collected or cleared references are
			// skipped.
			captionsVisible = !captionsVisible;
			int index = pager.getCurrentItem();
			updateFragmentAt(index, captionsVisible, true);
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				WeakReference<Fragment> reference = pagerAdapter.pageFragments.get(i);
				PhotoViewerFragment fragment = (PhotoViewerFragment) (reference != null ? reference.get() : null);
				if ((i != index) && (fragment != null)) {
					fragment.setCaptionVisible(captionsVisible, false);
				}
			}
			return true;

		case R.id.share:
			Intent shareChooser = createShareChooser(pager.getCurrentItem());
			if (shareChooser != null) {
				startActivity(shareChooser);
			}
			return true;

		// Goes through the permission check, which sets the wallpaper at once when write access is
		// already granted.
		case R.id.set_as_wallpaper:
			checkStoragePermission();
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
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Make sure it's our original permission request
		switch (requestCode) {
		// Storage permission requests
		case 2: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setWallpaper(pager.getCurrentItem());
			}
		}
		break;
		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads back the flag saved by onSaveInstanceState, defaulting to visible when the key
			// is missing.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState
			// read.
			outState.putBoolean("CaptionState", captionsVisible);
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

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Supplies one viewer fragment per entry of the photo array. pageFragments maps each position
	 * to a weak reference to the fragment last instantiated there, so the activity can reach live
	 * pages without keeping destroyed ones alive. destroyItem clears a reference but leaves its
	 * map entry.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object obj) {
			super.destroyItem(container, position, obj);

			WeakReference<Fragment> wrf = pageFragments.get(position);
			if (wrf != null) {
				wrf.clear();
			}
		}
		
		@Override
		public final int getCount() {
			// Re-reads the resource array on each call, so the page count always equals the number
			// of file entries.
			return getResources().getStringArray(R.array.Photogallery_1590087599_93ad6a6742_photo_files).length;
		}

		@Override
		public final Fragment getItem(int i) {
			final Resources resources = getResources();
			if (resources != null) {
				final String[] files = resources.getStringArray(R.array.Photogallery_1590087599_93ad6a6742_photo_files);
				final String[] titles = resources.getStringArray(R.array.Photogallery_1590087599_93ad6a6742_photo_titles);
				final String[] captions = resources.getStringArray(R.array.Photogallery_1590087599_93ad6a6742_photo_captions);
				if (files != null && titles != null && captions != null) {
					String file = "Photogallery_1590087599_93ad6a6742/gallery_2/" + files[i];
					return PhotoViewerFragment.newInstance(file, titles[i], captions[i], captionsVisible, imageLoader);
				}
			}
			return null;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object instance = super.instantiateItem(container, position);
			if (instance != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) instance;
				// A fragment recreated for a position replaces the old reference, which is cleared
				// first.
				WeakReference<Fragment> wrf = pageFragments.get(position);
				if (wrf != null) {
					wrf.clear();
				}
				pageFragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return instance;
		}
	}

	/**
	 * On any wallpaper-changed broadcast it shows the success toast only while a write from this
	 * activity is pending, then clears the flag so later changes stay silent.
	 */
	final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
