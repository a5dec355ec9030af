/*
 * Shows the gallery's bundled asset photos as a thumbnail grid, opens a detail screen on tap, and
 * offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the thumbnails
 * from the display and hands them to PhotoAdapter, whose view holders send taps back through
 * onItemClick and build the context menu, with the adapter position carried as the item id.
 * Choosing wallpaper checks storage permission first and keeps the position in pendingPhotoIndex
 * so onRequestPermissionsResult can resume. setAsWallpaper then either streams the asset into
 * WallpaperManager or copies it into the public Pictures folder, registers it with MediaStore and
 * offers a "set as" chooser. wallpaperInProgress is raised before a direct set and cleared by
 * WallpaperReceiver, which shows a success toast.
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
import android.provider.MediaStore.Images;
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

public class Photogallery_1590250792_a2d2c9e04f extends AndromoActivity
    implements ItemClickListener {

  /**
   * Read once when the class loads. It gates the wallpaper menu entry, the permission flow and
   * both wallpaper methods.
   */
  private static final boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
  /**
   * Share is fixed on, so the share entry is always added to the menu and the holder always gets a
   * context-menu listener.
   */
  private static final boolean shareEnabled = true;

  /**
   * Passed to requestPermissions and matched in onRequestPermissionsResult; any other request code
   * is handed to the superclass.
   */
  private static final int PERMISSION_REQUEST_STORAGE = 2;

  /**
   * Static, so one checker is shared by every instance of this screen; isParentReachable queries
   * it.
   */
  private static AndromoActivity.ReachabilityChecker reachabilityChecker =
      new AndromoActivity.ReachabilityChecker();

  /**
   * Set just before the rationale dialog is shown, and read by that dialog's OK handler when it
   * requests the permission.
   */
  int storageRequestCode;
  /**
   * Adapter position kept across the asynchronous permission request, so the wallpaper can still
   * be applied once the permission is granted.
   */
  private int pendingPhotoIndex;

  /**
   * -1 marks the colour as not loaded yet; onCreate fills it in from AppConfig.
   */
  int themeColor = -1;
  private int lastIndex = -1;

  /**
   * Raised just before a direct WallpaperManager write. It is lowered on IOException or by
   * WallpaperReceiver, which shows the success toast only while it is raised.
   */
  private boolean wallpaperInProgress = false;

  /**
   * Registered in onCreate and unregistered in onDestroy; being final, the same instance is used
   * for both calls.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

  /**
   * Target number of thumbnails along the shorter screen side; onCreate divides by it to get a
   * first thumbnail size.
   */
  private static final int N_COLS = 3;
  private static final int GRID_ITEM_PADDING = 4;

  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  PhotoAdapter adapter;

  /**
   * thumbnailWidth and spanCount are both computed in onCreate. layoutStyle 1 selects the grid,
   * and any other value selects a linear list.
   */
  private int thumbnailWidth = 0;
  private int spanCount = 0;
  private int layoutStyle = 1;

  /**
   * Copies the asset at photoIndex into a subfolder of the public Pictures directory under a name
   * not yet taken, then asks the media scanner to index it. The returned URI uses the file scheme,
   * built by buildUniqueFilePath.
   */
  private Uri copyPhotoToGallery(final int photoIndex, final boolean isWallpaper) {
    Uri imageUri = null;
    File imageFile = null;

    String fileAsset = getPhotoAssetPath(photoIndex);
    // An empty path means the photo list has no file for this index.
    if (fileAsset != "") {
      Uri assetUri = Uri.parse(fileAsset);
      if (assetUri != null) {
        // The last path segment is the asset's own file name, so ".../gallery_6/sunset.png" gives
        // "sunset.png".
        String assetFileName = assetUri.getLastPathSegment();
        String baseName = assetFileName;
        // The extension keeps its leading dot, so "a.jpg" gives ".jpg"; a name without one gets ".jpg".
        String ext = assetFileName.contains(".") ? assetFileName.substring(assetFileName.lastIndexOf(".")) : ".jpg";

        File storageDir;

        // Wallpaper copies always use the base name "wallpaper", and other copies keep the asset's
        // file name. A name without an extension falls back to ".jpg".
        if (isWallpaper) {
          if (assetFileName != null && assetFileName.contains(".")) {
            ext = assetFileName.substring(assetFileName.lastIndexOf("."));
            baseName = "wallpaper";
          } else {
            baseName = "wallpaper";
            ext = ".jpg";
          }
        } else if (assetFileName == null || "".equals(assetFileName)) {
          baseName = "image";
          ext = ".jpg";
        }

        String subfolderName = "Dark World";

        // API 8 and later use the platform's public Pictures directory; older releases build the
        // same path by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment
              .DIRECTORY_PICTURES), File.separator + subfolderName);
        } else {
          storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator +
              subfolderName);
        }

        // If mkdirs fails, the copy below raises FileNotFoundException, an IOException that the
        // handler further down catches.
        if (!storageDir.exists()) {
          storageDir.mkdirs();
        }

        String imagePath = storageDir.getAbsolutePath();
        if (imagePath != null) {
          // Picks a name that does not exist yet: if "wallpaper.jpg" is already there, the result
          // ends in "wallpaper1.jpg".
          imagePath = buildUniqueFilePath(imagePath, baseName, ext);
        }

        if (imagePath != null) {
          imageUri = Uri.parse(imagePath);

          if (imageUri != null) {
            imageFile = new File(imageUri.getPath());
          }
        }

        if (imageFile != null) {
          try {
            // openFd requires the asset to be stored uncompressed in the package; otherwise it
            // throws, and that error lands in the IOException handler.
            AssetFileDescriptor fdAsset = getResources().getAssets().openFd(fileAsset);
            copyAssetToFile(fdAsset, imageFile);

            // The broadcast lets MediaStore and gallery apps discover the new file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
            sendBroadcast(mediaScanIntent);
          } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written copy. The toast shows the wallpaper failure message
            // whichever caller asked for the copy.
            imageFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }

    }

    // Null only when the asset path is empty. If the copy throws, the partial file is removed and
    // the target URI is still returned.
    return imageUri;
  }

  /**
   * Maps a file on disk to a MediaStore content URI. It first looks for a row whose DATA column
   * equals the absolute path, and otherwise inserts a row if the file exists. It returns null when
   * the file is missing and not indexed, or when the insert yields null. The cursor is closed on
   * both paths.
   */
  private static Uri findOrInsertMediaUri(Context context, File imageFile) {
    String imagePath = imageFile.getAbsolutePath();
    Uri imageUri = null;

    ContentResolver resolver = context.getContentResolver();
    Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{Images
        .Media._ID}, Images.Media.DATA + "=? ", new String[]{imagePath}, null);

    // The scanner broadcast is asynchronous, so the row may not exist yet; in that case it is
    // inserted here directly.
    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
      imageUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    } else {
      if (imageFile.exists()) {
        ContentValues values = new ContentValues();
        values.put(Images.Media.DATA, imagePath);

        imageUri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
      }
    }
    if (cursor != null) {
      cursor.close();
    }

    return imageUri;
  }

  /**
   * Tries nameWithoutExt+ext first, then adds 1, 2, 3 and so on until the name is free. With
   * "image.jpg" and "image1.jpg" present it picks "image2.jpg". The loop ends once a free name is
   * found, and the result is never null.
   */
  private static String buildUniqueFilePath(String dirPath, String nameWithoutExt, String ext) {
    String absoluteFilePath = null;
    String fileName = nameWithoutExt + ext;
    File f = new File(dirPath, fileName);
    for (int i = 1; f.exists(); i++) {
      fileName = nameWithoutExt + i + ext;
      f = new File(dirPath, fileName);
    }

    absoluteFilePath = "file://" + dirPath + File.separator + fileName;

    return absoluteFilePath;
  }

  /**
   * Streams the asset to outputFile in 8 KB chunks and closes both streams in finally. Errors are
   * logged and rethrown, so the caller can delete the partial file and report the failure.
   */
  private static void copyAssetToFile(AssetFileDescriptor fdAsset, File outputFile) throws
      IOException {

    InputStream in = null;
    OutputStream out = null;

    try {
      byte[] buffer = new byte[8192];
      in = new BufferedInputStream(fdAsset.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(outputFile));

      int read;
      // read returns -1 at end of stream; only the bytes actually read are written, which covers a
      // short final chunk.
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      // Closing the buffered output flushes it, so a failure here is rethrown and also counts as a
      // failed copy.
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

  // Asset path of the photo at the given index, or an empty string
  private String getPhotoAssetPath(int photoIndex) {
    // The array is indexed directly, so photoIndex must lie within its bounds or an
    // ArrayIndexOutOfBoundsException is thrown.
    String[] photos = getResources().getStringArray(R.array
        .Photogallery_1590250792_a2d2c9e04f_photo_files);
    if (!"".equals(photos[photoIndex])) {
      // The path is relative to the assets root, so the entry "a.jpg" becomes
      // "Photogallery_1590250792_a2d2c9e04f/gallery_6/a.jpg".
      return "Photogallery_1590250792_a2d2c9e04f/gallery_6" + "/" + photos[photoIndex];
    } else {
      return "";
    }
  }

  /**
   * Opens the detail activity, found by name through reflection, with the tapped position in the
   * "index_position" extra. CLEAR_TOP removes any activities above an existing instance in the
   * task. If the class is missing, the tap does nothing.
   */
  @Override
  public final void onItemClick(int index) {
    String clsName = "com.ixlerel.dev352399.app751528.Photogallery_1590250792_a2d2c9e04f_Content";
    try {
      Class<?> cls = Class.forName(clsName);
      Intent intent = new Intent(this, cls);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", index);
      ActivityLauncher.launch(this, intent);
    } catch (ClassNotFoundException e) {
      // do nothing
    }
  }

  @Override protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }

  @Override protected String getActivityTitleForAnalytics() {
    return getString(R.string.Photogallery_1590250792_a2d2c9e04f_activity_title);
  }

  @Override protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override protected boolean isDetailActivity() {
    return false;
  }

  @Override protected boolean isToolbarEnabled() {
    return true;
  }

  @Override public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override protected boolean isParentReachable() {
    return reachabilityChecker.isReachable(this, "material");
  }

  /**
   * Loads an ad into the same contentAdLayout that onCreate also fills.
   */
  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered before the grid is built and kept until onDestroy, so wallpaper changes are heard
    // for the activity's whole life.
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, filter);

    // The theme colour is read only when it has not been set yet.
    if (themeColor == -1) {
      themeColor = AppConfig.getThemeColor(this);
    }

    {
      setToolbarTitle(R.string.Photogallery_1590250792_a2d2c9e04f_activity_title);
    }

    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    if (recyclerView != null) {

      // Thumbnail size comes from the default display's full width and height, not from the
      // RecyclerView's measured size.
      WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();

      int windowWidth = display.getWidth();
      int windowHeight = display.getHeight();

      // For 1080x1920: min(360, 640) is 360, the span is 1080/360 = 3, and the thumbnail stays
      // 360. For 1920x1080: min(640, 360) is 360, the span is 1920/360 = 5, which rounds up to 6,
      // and the thumbnail becomes 1920/6 = 320.
      thumbnailWidth = Math.min(windowWidth / N_COLS, windowHeight / N_COLS);
      spanCount = windowWidth / thumbnailWidth;
      // Rounds the span up when the width is not an exact multiple, so the thumbnails shrink to
      // fill the row instead of leaving a gap.
      if (spanCount < windowWidth / (double) thumbnailWidth) {
        spanCount++;
      }
      // Recomputed so that spanCount thumbnails fit the window width, allowing for integer
      // truncation.
      thumbnailWidth = windowWidth / spanCount;
      recyclerView.setHasFixedSize(true);

      // default falls through to case 0, so any style other than 1 gets a linear list.
      switch (layoutStyle) {
        default:
        case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1:
          layoutManager = new GridLayoutManager(this, spanCount);
          break;
      }

      recyclerView.setLayoutManager(layoutManager);
      // Passing this activity as the listener is what routes taps from the view holders to
      // onItemClick.
      adapter = new PhotoAdapter(this, thumbnailWidth, this);

      // Spacing between cells is added only for the grid layout.
      switch (layoutStyle) {
        default:
        case 0:
          break;
        case 1:
          recyclerView.addItemDecoration(new SpacingItemDecoration(this, GRID_ITEM_PADDING));
          break;
      }

      recyclerView.setAdapter(adapter);

    }

    // Runs even when no RecyclerView was found in the layout.
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  @Override public void onStart() {
    super.onStart();
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {

    return super.onOptionsItemSelected(item);
  }

  /**
   * Below API 9, unless the chooser is preferred, streams the asset straight into
   * WallpaperManager; otherwise it goes through showSetAsChooser. It does nothing when wallpaper
   * is disabled or the asset path is empty.
   */
  private void setAsWallpaper(int index) {
    if (wallpaperEnabled == true) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
          !WallpaperHelper.isChooserPreferred()) {
        String fileAsset = getPhotoAssetPath(index);
        if (fileAsset != "") {
          try {
            // Raised before setStream so that the change broadcast finds it set and shows the
            // success toast.
            wallpaperInProgress = true;
            InputStream ims = getResources().getAssets().open(fileAsset);
            WallpaperManager manager = WallpaperManager.getInstance(this);
            try {
              manager.setStream(ims);
            } finally {
              // The asset stream is closed even when setStream throws.
              ims.close();
            }
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperInProgress = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      } else {
        showSetAsChooser(index);
      }
    }
  }

  /**
   * Copies the photo to the gallery, resolves its MediaStore URI and offers an ACTION_ATTACH_DATA
   * chooser with read and write grants. If no activity can handle it, WallpaperHelper's fallback
   * runs when one exists; otherwise the asset is set directly.
   */
  private void showSetAsChooser(int index) {
    if (wallpaperEnabled == true) {
      Intent intent = null;

      String fileAsset = getPhotoAssetPath(index);
      if (fileAsset != "") {
        // wallpaperEnabled is true here because of the check above, so copies are named
        // "wallpaper", "wallpaper1" and so on.
        Uri fileUri = copyPhotoToGallery(index, wallpaperEnabled);
        File file = new File(fileUri.getPath());
        Uri imgUri = findOrInsertMediaUri(this, file);
        if (imgUri != null) {
          String mimeType = "image/*";
          intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(imgUri, mimeType);
          intent.putExtra("mimeType", mimeType);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // NEW_TASK starts the chooser in a task of its own.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivityTitleForAnalytics();
          try {
            startActivity(chooser);
          } catch (ActivityNotFoundException e) {
            // Without a fallback, repeats the direct-set steps of setAsWallpaper, including
            // raising wallpaperInProgress first.
            if (WallpaperHelper.hasFallback() == false) {
              try {
                if (fileAsset != "") {
                  wallpaperInProgress = true;
                  InputStream ims = getResources().getAssets().open(fileAsset);
                  WallpaperManager manager = WallpaperManager.getInstance(this);
                  try {
                    manager.setStream(ims);
                  } finally {
                    ims.close();
                  }
                  getActivityTitleForAnalytics();
                }
              } catch (IOException e2) {
                wallpaperInProgress = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast
                    .LENGTH_LONG).show();
              } catch (NullPointerException e3) {
                // do nothing
              }
            } else {
              WallpaperHelper.runFallback(this);
            }
          }
        }
      }
    }
  }

  /**
   * The item id carries the adapter position and the group id carries the action, matching
   * onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed without any action.
   * Unknown groups go to the superclass.
   */
  @Override public boolean onContextItemSelected(MenuItem item) {
    int index = item.getItemId();
    // NO_POSITION appears when the holder had no adapter position at the moment the menu was
    // built.
    if (index != RecyclerView.NO_POSITION) {
      switch (item.getGroupId()) {
        case 1: // Wallpaper
          if (wallpaperEnabled) {
            storageRequestCode = PERMISSION_REQUEST_STORAGE;
            pendingPhotoIndex = index;

            // With permission already granted, the wallpaper is applied at once. Otherwise a
            // rationale dialog or a direct request follows, and the answer arrives in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                  .WRITE_EXTERNAL_STORAGE)) {

                String message = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener onClickListener = new DialogInterface
                    .OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    // Cancel does nothing, and pendingPhotoIndex keeps its value until the next
                    // request.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                      ActivityCompat.requestPermissions(Photogallery_1590250792_a2d2c9e04f.this, new
                          String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);

                    }
                  }
                };

                new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, onClickListener)
                    .setNegativeButton(android.R.string.cancel, onClickListener)
                    .create()
                    .show();
              } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_STORAGE);
              }
            } else {
              setAsWallpaper(pendingPhotoIndex);
            }
          }
          return true;

        case 2: // Set As
          return true;

        case 3: // Share
          if (shareEnabled) {
            Intent intent = null;
            if (shareEnabled == true) {
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("image/jpeg");
              String fileAsset = getPhotoAssetPath(index);
              if (fileAsset != "") {
                // The stream URI is the provider authority followed by the asset path, so the
                // receiving app reads the photo through that provider.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                    "content://com.ixlerel.dev352399.app751528.provider.FileAssetProvider/"
                        + fileAsset));
                // Wrapping the intent in a chooser lets the user pick the target app each time.
                intent = Intent.createChooser(intent, getString(R.string.share_using));
              } else {
                intent = null;
              }
            }

            if (intent != null) {
              startActivity(intent);
            }
          }
          return true;

        default:
          break;
      }
    }
    return super.onContextItemSelected(item);
  }

  /**
   * Only the storage request is handled here. A denial, or an empty result from an interrupted
   * request, leaves the wallpaper unset without any message.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    if (requestCode != PERMISSION_REQUEST_STORAGE) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      setAsWallpaper(pendingPhotoIndex);
    }
  }

  /**
   * Paired with the registerReceiver call in onCreate.
   */
  @Override public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(wallpaperReceiver);
  }

  /**
   * An inner, non-static class, so it can read and clear the activity's wallpaperInProgress.
   * Wallpaper changes this screen did not start produce no toast.
   */
  final class WallpaperReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      if (wallpaperInProgress) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperInProgress = false;
      }
    }

  }

  /**
   * One item per entry in the photo_index_files array, read once at construction. The positions it
   * reports are used as indexes into photo_files by getPhotoAssetPath.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter {

    private ItemClickListener clickListener;
    private final LayoutInflater inflater;
    private ImageLoader imageLoader = null;

    int photoIndexArrayId = R.array.Photogallery_1590250792_a2d2c9e04f_photo_index_files;

    Resources resources;
    String[] photoFiles;

    private int thumbnailSize;

    public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
      this.inflater = LayoutInflater.from(context);
      this.imageLoader = ImageLoader.getInstance(context);

      this.resources = context.getResources();
      this.photoFiles = resources.getStringArray(photoIndexArrayId);

      this.thumbnailSize = thumbnailSize;
      this.clickListener = clickListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
          .index_grid_entry, viewGroup, false);

      // Every holder gets the same square size and the same click listener.
      return new PhotoViewHolder(view, this.thumbnailSize, this.clickListener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
      PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
      if (holder != null) {
        if (holder.thumbnail != null) {
          String filename = "Photogallery_1590250792_a2d2c9e04f/gallery_6" + "/" +
              this.photoFiles[index];

          // The tag records which file this recycled view is now waiting for. When the loader
          // returns a drawable at once, it is shown directly and the tag is cleared.
          ImageLoadTask task = new ImageLoadTask(holder.thumbnail, filename);
          holder.thumbnail.setTag(filename);
          BitmapDrawable drawable = this.imageLoader.loadDrawable(filename, task);
          if (drawable != null) {
            holder.thumbnail.setImageDrawable(drawable);
            holder.thumbnail.setTag(null);
          }
        }
      }
    }

    @Override
    public final int getItemCount() {
      return this.photoFiles.length;
    }

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {

      ImageView thumbnail = null;
      private ItemClickListener listener;

      public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener clickListener) {
        super(itemView);
        this.listener = clickListener;
        itemView.setOnClickListener(this);

        // With share fixed on, this condition always holds and every item gets a context menu.
        if ((wallpaperEnabled == true || shareEnabled == true)) {
          itemView.setOnCreateContextMenuListener(this);
        }

        this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        if (this.thumbnail != null) {
          // Each thumbnail is square, thumbnailSize on both sides.
          this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize,
              thumbnailSize));
        }
      }

      @Override
      public final void onClick(View v) {
        if (this.listener != null) {
          // getAdapterPosition can be NO_POSITION (-1) while a change is pending; the value is
          // passed on unchanged.
          int photoViewPosition = getAdapterPosition();
          this.listener.onItemClick(photoViewPosition);
        }
      }

      @Override public final void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu
          .ContextMenuInfo contextMenuInfo) {
        // Stored as each menu item's id so onContextItemSelected can recover which photo was
        // long-pressed.
        int index = getAdapterPosition();

        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
          // Group ids 1 and 3 match the cases in onContextItemSelected.
          contextMenu.add(1, index, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
          contextMenu.add(3, index, Menu.NONE, R.string.photo_context_menu_share);
        }
      }
    }
  }
}
