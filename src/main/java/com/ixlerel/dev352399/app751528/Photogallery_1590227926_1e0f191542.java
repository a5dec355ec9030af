/*
 * Shows a grid of photo thumbnails taken from bundled assets, opens a detail screen when one is
 * tapped, and offers long-press actions to set the photo as wallpaper or share it. onCreate sizes
 * square cells from the display and connects a RecyclerView to GalleryAdapter. Its holders report
 * taps back through onItemClick and build a context menu whose item id is the adapter position. A
 * wallpaper request first passes a storage-permission check. It then either streams the asset
 * straight to WallpaperManager, or exports it to public pictures storage, resolves a MediaStore
 * uri and hands that to a "set as" chooser. pendingPosition carries the chosen index across the
 * permission round trip, and wallpaperPending links a direct set to the toast shown when the
 * system reports the wallpaper change.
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

public class Photogallery_1590227926_1e0f191542 extends AndromoActivity
    implements ItemClickListener {
  /**
   * -1 means the colour has not been read yet; onCreate fills it from AppConfig only while it
   * still holds -1.
   */
  int themeColor = -1;
  private int lastIndex = -1;
  /**
   * Static, so it is computed once per process when the class loads; it gates the wallpaper menu
   * item and both wallpaper paths.
   */
  private static boolean allowWallpaper = !BuildFlags.isWallpaperDisabled();
  /**
   * Gates the share menu item; with both this and allowWallpaper false, holders register no
   * context-menu listener at all.
   */
  private static boolean allowShare = true;
  /**
   * Set just before a direct WallpaperManager write and cleared on failure or by
   * WallpaperReceiver, so the success toast appears only for changes this activity started.
   */
  private boolean wallpaperPending = false;
  /**
   * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
   * unregister call fails.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  private static ReachabilityChecker navHelper = new ReachabilityChecker();
  /**
   * Cell edge in pixels, worked out in onCreate and passed to the adapter as the thumbnail size.
   */
  private int itemSize = 0;
  private int spanCount = 0;
  /**
   * 0 selects a linear list, 1 a grid with spacing, and any other value falls back to a list.
   */
  private int layoutMode = 1;
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  GalleryAdapter adapter;

  /**
   * Handles ACTION_WALLPAPER_CHANGED; it acts only while wallpaperPending is set, then clears the
   * flag so later wallpaper changes from elsewhere stay silent.
   */
  final class WallpaperReceiver extends BroadcastReceiver {
    private WallpaperReceiver() {}

    public final void onReceive(Context context, Intent intent) {
      if (Photogallery_1590227926_1e0f191542.this.wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Photogallery_1590227926_1e0f191542.this.wallpaperPending = false;
      }
    }
  }

  /**
   * Item count is the length of the thumbnail-name array, and each thumbnail is loaded through
   * ImageLoader keyed by its asset path.
   */
  public static final class GalleryAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private ImageLoader imageLoader = null;
    String[] photoFiles;
    /**
     * Thumbnails come from this array, while menu actions read the separate _photo_files array at
     * the same position, so both arrays must stay index-aligned for an action to hit the photo
     * shown.
     */
    int photoArrayId = R.array.Photogallery_1590227926_1e0f191542_photo_index_files;
    Resources resources;
    private int thumbSize;
    private ItemClickListener clickListener;

    public GalleryAdapter(Context context, int size, ItemClickListener listener) {
      inflater = LayoutInflater.from(context);
      imageLoader = ImageLoader.getInstance(context);
      resources = context.getResources();
      photoFiles = resources.getStringArray(photoArrayId);
      thumbSize = size;
      clickListener = listener;
    }

    public static final class ThumbnailHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
      ImageView thumbnail = null;
      private ItemClickListener clickListener;

      public ThumbnailHolder(View view, int size, ItemClickListener listener) {
        super(view);
        clickListener = listener;

        view.setOnClickListener(this);

        // The context-menu listener is attached only if at least one action is enabled, so a
        // long-press never opens an empty menu.
        if (allowWallpaper || allowShare) {
          view.setOnCreateContextMenuListener(this);
        }

        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // Forces a square cell of size by size pixels, e.g. 360 by 360 on a 1080-pixel-wide
          // display.
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        }
      }

      @Override
      public final void onClick(View view) {
        int position;

        if (clickListener != null) {
          // May be RecyclerView.NO_POSITION (-1) while the holder is detached or the data is
          // changing; the value is passed on unchanged.
          position = getAdapterPosition();
          clickListener.onItemClick(position);
        }
      }

      @Override
      public final void onCreateContextMenu(
          ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        // The position becomes the menu item id so onContextItemSelected knows which photo was
        // chosen; the group id picks the action, 1 for wallpaper and 3 for share.
        int position = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (allowWallpaper) {
          menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        }
        if (allowShare) {
          menu.add(3, position, 0, R.string.photo_context_menu_share);
        }
      }
    }

    public final int getItemCount() {
      return photoFiles.length;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      final ThumbnailHolder holderView = (ThumbnailHolder) holder;
      String tag;

      if (holderView != null && holderView.thumbnail != null) {
        // The asset path serves as both the loader key and the view tag.
        tag = "Photogallery_1590227926_1e0f191542/gallery_5/" + photoFiles[position];
        ImageLoadTask task = new ImageLoadTask(holderView.thumbnail, tag);
        // The view is tagged with the requested path before loading. When loadDrawable returns a
        // drawable at once, it is shown directly and the tag is cleared; otherwise the tag stays
        // while the task handed to the loader is pending.
        holderView.thumbnail.setTag(tag);
        BitmapDrawable drawable = imageLoader.loadDrawable(tag, task);
        if (drawable != null) {
          holderView.thumbnail.setImageDrawable(drawable);
          holderView.thumbnail.setTag(null);
        }
      }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View rowView;

      rowView =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.index_grid_entry, parent, false);
      // viewType is ignored, so every row uses one layout, the thumb size and the listener
      // captured at construction.
      return new ThumbnailHolder(rowView, thumbSize, clickListener);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Looks up the MediaStore row whose DATA column equals the file's absolute path and builds a
   * content uri from its _ID, e.g. _ID 42 gives EXTERNAL_CONTENT_URI plus "/42". With no row but
   * the file on disk, it inserts a row for that path and returns the insert result. It returns
   * null when there is neither.
   */
  private static Uri findMediaUri(Context context, File file) {
    Uri uri = null;
    String filePath;
    Cursor cursor;
    String[] projection;
    String selectionClause;
    String[] selectionArgs;
    int index;

    filePath = file.getAbsolutePath();
    projection = new String[] {MediaStore.Images.Media._ID};
    selectionClause = MediaStore.Images.Media.DATA + "=? ";
    selectionArgs = new String[] {filePath};

    cursor =
        context
            .getContentResolver()
            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selectionClause, selectionArgs, null);

    if (cursor != null && cursor.moveToFirst()) {
      index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
      uri =
          Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(index)));
    } else if (file.exists()) {
      // Create new entry if not in the gallery already
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DATA, filePath);
      uri =
          context
              .getContentResolver()
              .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    // Closed after both branches, since the cursor is opened before the row-or-insert choice.
    if (cursor != null) {
      cursor.close();
    }

    return uri;
  }

  private static String uniqueFileUri(String dirName, String fileName, String ext) {
    String filePath;
    File file;
    int i;

    filePath = fileName + ext;
    file = new File(dirName, filePath);
    for (i = 1; file.exists(); i++) {
      filePath = fileName + i + ext;
      file = new File(dirName, filePath);
    }
    return new StringBuilder()
        .append("file://")
        .append(dirName)
        .append(File.separator)
        .append(filePath)
        .toString();
  }

  /**
   * Copies in 8 KB chunks until read returns -1. An IOException is logged and rethrown so
   * exportPhoto can delete the partial file. Closing the buffered output flushes its remaining
   * bytes, so a failure there also surfaces as IOException.
   */
  private static void copyAsset(final AssetFileDescriptor inFd, final File outFile)
      throws IOException {
    BufferedInputStream in = null;
    BufferedOutputStream out = null;

    try {
      byte[] buf = new byte[8192];
      int len;

      in = new BufferedInputStream(inFd.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(outFile));
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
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

  private Uri exportPhoto(int index, boolean isWallpaper) {
    String assetName;
    Uri sourceUri, fileUri;
    int pos;
    String extension;
    String fileName, outFileName, outDirPath;
    File outFile, outDir;
    AssetFileDescriptor assetFD;

    assetName = getPhotoAssetPath(index);
    outFile = null;
    fileUri = null;
    if (assetName != "") {
      sourceUri = Uri.parse(assetName);
      if (sourceUri != null) {
        fileName = sourceUri.getLastPathSegment();
        pos = fileName.lastIndexOf(".");
        // A name without an extension gets ".jpg".
        extension = pos != -1 ? fileName.substring(pos) : ".jpg";
        // E.g. "photo.png" becomes wallpaper.png, and "photo" with no dot becomes wallpaper.jpg.
        if (isWallpaper) {
          if (fileName != null && fileName.contains(".")) {
            pos = fileName.lastIndexOf(".");
            extension = fileName.substring(pos);
            fileName = "wallpaper";
          } else {
            fileName = "wallpaper";
            extension = ".jpg";
          }
        } else {
          if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            extension = ".jpg";
          }
        }

        outFileName = null;

        // From FROYO on, the public pictures directory API is used; older builds join the path by
        // hand under external storage. Both append the same subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          String basePath =
              Environment.getExternalStoragePublicDirectory(
                      Environment.DIRECTORY_PICTURES)
                  .getAbsolutePath();
          basePath += File.separator + "Dark World";
          outDir = new File(basePath);
        } else {
          String basePath = Environment.getExternalStorageDirectory() + File.separator + "Pictures";
          basePath += File.separator + "Dark World";
          outDir = new File(basePath);
        }

        // Created on demand, including any missing parent directories.
        if (!outDir.exists()) {
          outDir.mkdirs();
        }
        outDirPath = outDir.getAbsolutePath();
        if (outDirPath != null) {
          outFileName = uniqueFileUri(outDirPath, fileName, extension);
        }

        if (outFileName != null) {
          fileUri = Uri.parse(outFileName);
          if (fileUri != null) {
            outFile = new File(fileUri.getPath());
          }
        }

        if (outFile != null) {
          try {
            assetFD = getResources().getAssets().openFd(assetName);
            copyAsset(assetFD, outFile);
            Intent intent =
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
            sendBroadcast(intent);
          } catch (IOException e) {
            // The partial copy is removed, so no media row is made for it.
            e.printStackTrace();
            outFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }

    return fileUri;
  }

  private String getPhotoAssetPath(int index) {
    String photoAssetsArray[];
    String value;

    // Maps index to "<gallery folder>/<name>"; an empty entry yields "", which callers treat as no
    // photo. index must lie within the array.
    photoAssetsArray = getResources().getStringArray(R.array.Photogallery_1590227926_1e0f191542_photo_files);
    value = "";
    if (!"".equals(photoAssetsArray[index])) {
      value = "Photogallery_1590227926_1e0f191542/gallery_5" + "/" + photoAssetsArray[index];
    }
    return value;
  }

  /**
   * Before GINGERBREAD, unless WallpaperHelper prefers a chooser, this streams the asset directly
   * to WallpaperManager; otherwise it uses the chooser path. wallpaperPending is raised before the
   * write so the receiver's toast fires, and lowered again with an error toast on IOException.
   */
  private void setAsWallpaper(int index) {
    String assetPath;
    InputStream assetInputStream;

    if (!allowWallpaper) {
      return;
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
      assetPath = getPhotoAssetPath(index);
      if (assetPath != "") {
        try {
          wallpaperPending = true;
          assetInputStream = getResources().getAssets().open(assetPath);
          try {
            WallpaperManager.getInstance(this).setStream(assetInputStream);
          } finally {
            // The inner finally releases the asset stream even when setStream throws.
            assetInputStream.close();
          }
          getActivityTitleForAnalytics();
        } catch (IOException e) {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    } else {
      setWallpaperWithChooser(index);
    }
  }

  /**
   * Exports the photo, resolves its MediaStore uri, and offers an ACTION_ATTACH_DATA chooser with
   * read and write grants. Nothing happens when no media uri is found. If no activity can handle
   * the chooser, WallpaperHelper's fallback runs when available; otherwise the asset is streamed
   * directly to WallpaperManager as in setAsWallpaper.
   */
  private void setWallpaperWithChooser(int index) {
    Uri uri, mediaUri;
    File file;
    String assetPath;
    InputStream assetInputStream;

    if (!allowWallpaper) {
      return;
    }
    assetPath = getPhotoAssetPath(index);
    if (assetPath != "") {
      uri = exportPhoto(index, allowWallpaper);
      file = new File(uri.getPath());
      mediaUri = findMediaUri(this, file);

      if (mediaUri != null) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(mediaUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooserIntent =
            Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        try {
          startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
          // The fallback returns early, so the direct write below runs only when the helper has
          // none.
          if (WallpaperHelper.hasFallback()) {
            WallpaperHelper.runFallback(this);
            return;
          }
          try {
            if (assetPath != "") {
              try {
                wallpaperPending = true;
                assetInputStream = getResources().getAssets().open(assetPath);
                try {
                  WallpaperManager.getInstance(this).setStream(assetInputStream);
                } finally {
                  assetInputStream.close();
                }
                getActivityTitleForAnalytics();
              } catch (IOException ee) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                    .show();
              }
            }
          } catch (NullPointerException ee) {
          }
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    String assetPath;
    Intent intent;

    int index = item.getItemId();
    if (index == RecyclerView.NO_POSITION) {
      return super.onContextItemSelected(item);
    } else {
      switch (item.getGroupId()) {
        case 1:
          if (allowWallpaper) {
            // Request code 2 must match the case in onRequestPermissionsResult; the dialog passes
            // this field, while the direct request below passes the literal 2.
            permissionRequestCode = 2;
            pendingPosition = index;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
              if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Both dialog buttons share this listener; only the positive one requests the
                // permission, so cancel just closes the dialog and the wallpaper is not set.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                  public final void onClick(DialogInterface di, int btnNum) {
                    if (btnNum == DialogInterface.BUTTON_POSITIVE) {
                      ActivityCompat.requestPermissions(Photogallery_1590227926_1e0f191542.this,
                          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                          permissionRequestCode);
                    }
                  }
                };
                String message = getString(R.string.file_save_permission_request);
                AlertDialog.Builder builder =
                    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                builder.create().show();
              } else {
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
              }
            } else {
              // With the permission already held, the wallpaper is set at once from the stored
              // position.
              setAsWallpaper(pendingPosition);
            }
          }
          return true;

        case 2:
          return true;

        case 3:
          intent = null;
          if (allowShare) {
            if (allowShare) {
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("image/jpeg");
              assetPath = getPhotoAssetPath(index);
              if (assetPath != "") {
                // The asset path is appended to the app's FileAssetProvider authority, so the
                // receiving app reads the photo through that provider rather than a copied file.
                intent.putExtra(
                    Intent.EXTRA_STREAM,
                    Uri.parse("content://com.ixlerel.dev352399.app751528.provider.FileAssetProvider/" + assetPath));
                intent = Intent.createChooser(
                    intent, getString(R.string.share_using));
              } else {
                // An empty asset path leaves no intent, so nothing is started.
                intent = null;
              }
            }
          }
          if (intent != null) {
            startActivity(intent);
          }
          return true;

        default:
          return super.onContextItemSelected(item);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Display display;
    WindowManager wm;

    super.onCreate(savedInstanceState);

    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered before the gallery is built, so a wallpaper change reported during this
    // activity's lifetime reaches the receiver.
    registerReceiver(wallpaperReceiver, filter);
    if (themeColor == -1) {
      themeColor = AppConfig.getThemeColor(this);
    }
    setToolbarTitle(R.string.Photogallery_1590227926_1e0f191542_activity_title);

    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    if (recyclerView != null) {
      wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      display = wm.getDefaultDisplay();

      itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      spanCount = display.getWidth() / itemSize;
      if (spanCount < (double) display.getWidth() / (double) itemSize) {
        spanCount++;
      }
      // Recomputed so that spanCount cells fill the width, apart from the integer remainder.
      itemSize = display.getWidth() / spanCount;
      recyclerView.setHasFixedSize(true);

      // 0 = list, 1 = grid
      switch (layoutMode) {
        case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1:
          layoutManager = new GridLayoutManager(this, spanCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
      }

      recyclerView.setLayoutManager(layoutManager);
      adapter = new GalleryAdapter(this, itemSize, this);

      // The spacing decoration is added only in grid mode.
      if (layoutMode == 1) {
        recyclerView.addItemDecoration(
            new SpacingItemDecoration(this, 4.0F));
      }
      recyclerView.setAdapter(adapter);
    }
    // onDelayedAdLoad repeats this same load into contentAdLayout.
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 2:
        // Only the first result is checked because exactly one permission is requested; a denial
        // does nothing.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsWallpaper(pendingPosition);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
  public void onDestroy() {
    super.onDestroy();
    // Undoes the registration made in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onItemClick(int position) {

    Class<?> targetClass = null;
    String className;

    try {
      className =
          "com.ixlerel.dev352399.app751528.Photogallery_1590227926_1e0f191542_Content";

      targetClass = Class.forName(className);
      Intent intent = new Intent(this, targetClass);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", position);
      ActivityLauncher.launch(this, intent);
    } catch (ClassNotFoundException e) {
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Photogallery_1590227926_1e0f191542_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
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
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  // Reachability check -->
  @Override
  protected boolean isParentReachable() {
    // Delegates to the static, process-wide helper, passing the fixed "material" string.
    return navHelper.isReachable(this, "material");
  }

  // End of reachability stuff <--

  @Override
  protected void setContentView() {
    // The layout must provide R.id.recycler and R.id.contentAdLayout, which onCreate looks up;
    // without the recycler, gallery setup is skipped.
    setContentView(R.layout.photo_index_main);
  }

  // Context menu handling -->
  int permissionRequestCode;
  /**
   * Holds the menu-chosen index so the wallpaper action can run when the asynchronous permission
   * result arrives.
   */
  private int pendingPosition;

}
