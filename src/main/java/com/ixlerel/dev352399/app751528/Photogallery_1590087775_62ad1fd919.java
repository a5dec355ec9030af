/*
 * Shows the bundled asset photos in a square-cell grid, opens a detail activity on tap and offers
 * set-as-wallpaper and share on long press. The wallpaper action records the chosen position, asks
 * for WRITE_EXTERNAL_STORAGE if needed, possibly behind a rationale dialog, and continues in
 * onRequestPermissionsResult. setWallpaper either copies the asset into a public Pictures
 * subfolder, registers it in MediaStore and offers a "Set as" chooser, or streams the asset
 * straight to WallpaperManager. The wallpaperRequested flag is shared with a receiver registered
 * in onCreate and unregistered in onDestroy, which shows a success toast after a wallpaper change.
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

public class Photogallery_1590087775_62ad1fd919 extends AndromoActivity implements ItemClickListener {
	/**
	 * Static so the static nested view holder can read it when deciding whether to offer a context
	 * menu.
	 */
	private static boolean canSetWallpaper = !BuildFlags.isWallpaperDisabled();
	private static boolean canShare = true;

	/**
	 * -1 means not loaded yet; onCreate fills it once from AppConfig.
	 */
	int themeColor = -1;
	/**
	 * Set to 2 before asking; PermissionRationaleListener passes it to requestPermissions, so the
	 * answer reaches case 2 of onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	PhotoAdapter adapter;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * Holds the long-pressed position across the asynchronous permission request.
	 */
	private int pendingPosition;
	private int lastPosition = -1;
	/**
	 * True between handing a stream to WallpaperManager and the change broadcast; cleared on
	 * failure or once the receiver has shown its toast.
	 */
	private boolean wallpaperRequested = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

	private int itemSize = 0;
	private int spanCount = 0;
	/**
	 * 1 picks the grid with spacing; 0 and any other value pick a plain list.
	 */
	private int layoutType = 1;
	
	private Uri prepareImageFile(final int position, final boolean isWallpaper) {
		Uri dstUri = null;
		File dstFile = null;

		String photoFileName = getPhotoPath(position);
		if (photoFileName != "") {
			Uri srcUri = Uri.parse(photoFileName);
			if (srcUri != null) {
				String name = srcUri.getLastPathSegment();
				// The extension comes from the last path segment, e.g. "gallery_1/sunset.png"
				// gives ".png"; a name with no dot gets ".jpg".
				String ext = name.contains(".") ? name.substring(name.lastIndexOf(".")) : ".jpg";
				final String imagesFolderName = "Dark World";
			
				// A wallpaper copy is always named "wallpaper" plus the source extension, so
				// repeated requests give wallpaper.jpg, wallpaper1.jpg and so on. A name without an
				// extension gets ".jpg".
				if (isWallpaper) {
					if (name == null || !name.contains(".")) {
						name = "wallpaper";
						ext = ".jpg";						
					} else {
						ext = name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					}
				} else {
					if (name == null || "".equals(name)) {
						name = "image";
						ext = ".jpg";						
					}
				}
			
				File storageFolder;
			
				// getExternalStoragePublicDirectory exists from API 8 on; older systems get the
				// same Pictures path built by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					storageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + imagesFolderName);
				} else {
					storageFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + imagesFolderName);
				}

				// The folder is created on first use so uniqueFileUri can probe names inside it.
				if (!storageFolder.exists()) {
					storageFolder.mkdirs();
				}

				String folderPath = storageFolder.getAbsolutePath();
				String uriStr = null;
			
				if (folderPath != null) {
					uriStr = uniqueFileUri(folderPath, name, ext);
				}

				if (uriStr != null) {
					dstUri = Uri.parse(uriStr);
					if (dstUri != null) {
						dstFile = new File(dstUri.getPath());
					}
				}

				if (dstFile != null) {
					try {
						copyStream(getResources().getAssets().openFd(photoFileName), dstFile);
						// The scan broadcast lets MediaStore and gallery apps pick up the new
						// file.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri));
					} catch (IOException e) {
						// The partial copy is removed, so no media row is made for it.
						e.printStackTrace();
						dstFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				
			}		
		}
		
		return dstUri;
	}

	/**
	 * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
	 * its content Uri, e.g. id 42 gives EXTERNAL_CONTENT_URI + "/42". If there is no row but the
	 * file exists, a row holding only DATA is inserted and its Uri returned; otherwise null.
	 */
	private static Uri findMediaUri(Context context, File imageFile) {
		String path = imageFile.getAbsolutePath();
		
		Cursor cursor = context.getContentResolver().query(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			new String[] { MediaStore.Images.Media._ID },
			MediaStore.Images.Media.DATA + "=? ",
			new String[] { path }, null);

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			return Uri.withAppendedPath(baseUri, "" + id);
		}
		// The cursor is closed on both the found and the not-found path.
		if (cursor != null) { cursor.close(); }
		if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, path);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			return null;
		}
	}
	
	private static String uniqueFileUri(String path, String name, String ext) {
		int counter = 0;
		String dstName = name + ext;
		File dstFile = new File(path, dstName);
		while (dstFile.exists()) {
			counter++;
			dstName = name + counter + ext;
			dstFile = new File(path, dstName);
		}
		return "file://" + path + File.separator + dstName;
	}
	
	/**
	 * Copies the asset through an 8 KB buffer into out; errors are printed and rethrown to the
	 * caller, and both streams are closed in finally.
	 */
	private static void copyStream(AssetFileDescriptor in, File out) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buffer = new byte[8192];
			int count;
			is = new BufferedInputStream(in.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(out));
			// read returns -1 at the end, and only count bytes are written because the last chunk
			// is usually shorter than the buffer.
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null) { is.close(); }
				if (os != null) { os.close(); }
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Builds the asset path "Photogallery_1590087775_62ad1fd919/gallery_1/<entry>" from the
	 * photo_files array, or "" for an empty entry. Grid positions come from photo_index_files, so
	 * this relies on photo_files having an entry at the same index.
	 */
	private String getPhotoPath(int position) {
		String parentFolderName = "Photogallery_1590087775_62ad1fd919";
		String childFolderName = "gallery_1";
		String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1590087775_62ad1fd919_photo_files);
		if (!"".equals(photoFiles[position])) {
			return parentFolderName + "/" + childFolderName + "/" + photoFiles[position];
		}
		return "";
	}
	
	/**
	 * On API 9 and above the chooser path is always used; the direct WallpaperManager path runs
	 * only on older systems where WallpaperHelper does not prefer the chooser.
	 */
	private void setWallpaper(int position) {
		if (!canSetWallpaper) { return; }
		// From API 9, or when WallpaperHelper prefers the chooser, the image goes through the system
		// "Set as" chooser. Otherwise the asset stream is handed to WallpaperManager directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
			setWallpaperViaChooser(position);
		} else {
			String photoFileName = getPhotoPath(position);
			if (photoFileName != "") {
				try {
					// Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that follows
					// finds it true and shows the success toast.
					wallpaperRequested = true;
					InputStream is = getResources().getAssets().open(photoFileName);
					try {
						WallpaperManager.getInstance(this).setStream(is);
					} finally {
						// Closed in finally, so the asset stream is released even when setStream
						// throws.
						is.close();
					}
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperRequested = false;
					String msg = getString(R.string.failed_to_set_wallpaper);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Copies the photo to shared storage, turns the copy into a MediaStore content Uri and offers
	 * it through an ACTION_ATTACH_DATA chooser with read and write grants. When no activity can
	 * take the intent, WallpaperHelper's fallback runs if it has one; otherwise the asset is
	 * streamed to WallpaperManager as in setWallpaper.
	 */
	private void setWallpaperViaChooser(int position) {
		if (!canSetWallpaper) { return; }
		String photoFileName = getPhotoPath(position);
		if (photoFileName != "") {
			final Uri pictureFileUri = prepareImageFile(position, canSetWallpaper);
			final File imageFile = new File(pictureFileUri.getPath());
			Uri imageUri = findMediaUri(this, imageFile);

			// When no media Uri can be found or inserted, nothing is launched and no message is
			// shown.
			if (imageUri != null) {
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(imageUri, "image/*");
				intent.putExtra("mimeType", "image/*");
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getActivityTitleForAnalytics();
				
				try {
					startActivity(chooser);
				} catch (final ActivityNotFoundException e) {
					if (WallpaperHelper.hasFallback()) {
						WallpaperHelper.runFallback(this);
					} else {
						try {
							if (photoFileName != "") {
								try {
									wallpaperRequested = true;
									InputStream is = getResources().getAssets().open(photoFileName);
									try {
										WallpaperManager.getInstance(this).setStream(is);
									} finally {
										is.close();
									}
									getActivityTitleForAnalytics();
								} catch (IOException ex) {
									wallpaperRequested = false;
									String msg = getString(R.string.failed_to_set_wallpaper);
									Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
								}
							}
						} catch (final NullPointerException ex) { }
					}
				}
			}
		}
	}

	/**
	 * Opens the detail activity, loaded by class name, with the tapped position in
	 * "index_position"; CLEAR_TOP reuses an existing instance in the stack. If the class cannot be
	 * loaded, the tap does nothing.
	 */
	@Override
	public final void onItemClick(int position) {
		try {
			Class<?> cls = Class.forName("com.ixlerel.dev352399.app751528.Photogallery_1590087775_62ad1fd919_Content");
			Intent i = new Intent(this, cls);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("index_position" , position);
			ActivityLauncher.launch(this, i);
		} catch(ClassNotFoundException e) { }
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1590087775_62ad1fd919_activity_title);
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
		return getResources().
			getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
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
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * onCreateContextMenu stores the adapter position as the item id and the action as the group
	 * id: 1 for wallpaper, 3 for share.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int position = item.getItemId();
		if (position != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				case 1:
					if (!canSetWallpaper) { break; }
					// The code 2 here matches both the direct request below and case 2 in
					// onRequestPermissionsResult.
					permissionRequestCode = 2;
					pendingPosition = position;
					int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						// The rationale dialog appears when the user has declined before; its OK
						// button issues the request through PermissionRationaleListener.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String msg = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener = new PermissionRationaleListener(this);
							AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
							alertBuilder.setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
						} else {
							ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}
					} else {
						// With the permission already held, the wallpaper is set at once, with no
						// round trip.
						setWallpaper(pendingPosition);
					}
					break;
				// Group 2 is consumed with no action.
				case 2:
					break;
				case 3:
					if (canShare) {
						Intent shareIntent = null;
						if (canShare) {
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("image/jpeg");
							String photoFileName = getPhotoPath(position);
							if (photoFileName != "") {
								sendIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("content://com.ixlerel.dev352399.app751528.provider.FileAssetProvider/"
										+ photoFileName));
								shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
							}
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			// Handled groups report true even when the feature turned out to be disabled.
			return true;
		}
		// Items with no adapter position are passed on to the superclass.
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with unregisterReceiver in onDestroy; the receiver lives for the whole life of
		// the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		
		if (themeColor == -1) { themeColor = AppConfig.getThemeColor(this); }

		setToolbarTitle(R.string.Photogallery_1590087775_62ad1fd919_activity_title);
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
	
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			// The cell starts at a third of the shorter side, and columns are rounded up, then the
			// cell is shrunk to fill the width exactly. Portrait 1080x1920: min(360, 640)=360,
			// 1080/360=3, no remainder, cell 360. Landscape 1920x1080: cell 360, 1920/360=5, 5 <
			// 5.33 so 6 columns, cell 1920/6=320.
			itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = display.getWidth() / itemSize;
			// add a column when the width does not divide evenly
			if (spanCount < (double) display.getWidth() / itemSize) {
				spanCount++;
			}
			itemSize = display.getWidth() / spanCount;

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
			adapter = new PhotoAdapter(this, itemSize, this);
			
			RecyclerView.ItemDecoration itemDecoration;
			
			// Spacing is added only to the grid; the list layout gets no decoration.
			if (layoutType == 1) {
				float spacing = 4f;
				itemDecoration = new SpacingItemDecoration(this, spacing);
				recyclerView.addItemDecoration(itemDecoration);
			}
			
			recyclerView.setAdapter(adapter);
		}

		// The ad is loaded into contentAdLayout here and again in onDelayedAdLoad.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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

	/**
	 * Case 2 resumes the wallpaper request for the position saved before asking. A denial or an
	 * empty result array, as when the dialog is cancelled, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
		String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(pendingPosition);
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

	/**
	 * Non-static so it can read and clear the activity's flag; wallpaper changes not started by
	 * this activity's direct stream path leave the flag false and show no toast.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			if (wallpaperRequested) {
				String note = getString(R.string.wallpaper_set_successfully);
				Toast.makeText(context, note, Toast.LENGTH_LONG).show();
				wallpaperRequested = false;				
			}
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Lists the thumbnails named in photo_index_files, one cell per entry, and hands each holder
	 * the cell size and the activity as its click listener.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;
		private ImageLoader imageLoader = null;
		Resources resources;
		String[] photoFiles;
		int photoIndexArrayId = R.array.Photogallery_1590087775_62ad1fd919_photo_index_files;
		private int itemSize;
		private ItemClickListener listener;
		
		public PhotoAdapter(final Context context, final int itemSize, final ItemClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoIndexArrayId);
			this.itemSize = itemSize;
			this.listener = listener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			final PhotoViewHolder photos = (PhotoViewHolder)holder;

			if (photos != null && photos.thumbnail != null) {
				String parentFolderName = "Photogallery_1590087775_62ad1fd919";
				String childFolderName = "gallery_1";
				// For an entry "sunset.png" the thumbnail path is
				// "Photogallery_1590087775_62ad1fd919/gallery_1/sunset.png".
				String imageUri = parentFolderName + "/" + childFolderName + "/" + photoFiles[position];
				final ImageLoadTask loadTask = new ImageLoadTask(photos.thumbnail, imageUri);
				// The tag holds the requested path while the image may still be loading; when
				// loadDrawable returns a drawable right away, it is shown and the tag is cleared.
				photos.thumbnail.setTag(imageUri);
				final BitmapDrawable bitmap = imageLoader.loadDrawable(imageUri, loadTask);
				if (bitmap != null) {
					photos.thumbnail.setImageDrawable(bitmap);
					photos.thumbnail.setTag(null);
				}
			}

		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view, itemSize, listener);
		}

		/**
		 * Sizes each thumbnail as an itemSize square and forwards taps to the listener. A context
		 * menu is registered only when wallpaper or share is enabled.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnCreateContextMenuListener {
				private ItemClickListener clickListener;
				ImageView thumbnail = null;
				
				public PhotoViewHolder(final View itemView, final int itemSize, final ItemClickListener listener) {
					super(itemView);
					this.clickListener = listener;
					itemView.setOnClickListener(this);
					if (canSetWallpaper || canShare) {
						itemView.setOnCreateContextMenuListener(this);
					}

					thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
					if (thumbnail != null) {
						thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
					}
				}

				@Override
				public final void onClick(final View view) {
					if (clickListener != null) {
						// The position is read at tap time, so it follows the adapter's current
						// order, not the order at bind time.
						final int position = getAdapterPosition();
						clickListener.onItemClick(position);
					}
				}

				@Override
				public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					// The position goes into each item's id and the action into its group id,
					// which onContextItemSelected reads back.
					int position = getAdapterPosition();
					menu.setHeaderTitle(R.string.photo_context_menu_title);
					if (canSetWallpaper) {
						menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
					}
					if (canShare) {
						menu.add(3, position, 0, R.string.photo_context_menu_share);
					}
				}
			}
	}
}
