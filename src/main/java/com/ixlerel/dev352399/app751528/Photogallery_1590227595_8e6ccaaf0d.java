/*
 * Shows the photos bundled as app assets in a grid, and lets the user open one, share it, or set
 * it as wallpaper from a long-press menu. PhotoAdapter binds thumbnails named in one string array,
 * and taps go through onItemClick to a detail activity that is looked up by class name. A
 * wallpaper request first checks the storage permission. setWallpaper then either copies the asset
 * to public storage, registers it with the media store and opens a "set as" chooser, or streams
 * the asset straight to WallpaperManager. wallpaperPending links that direct set to
 * WallpaperReceiver, which shows one success toast when the change broadcast arrives.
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

public class Photogallery_1590227595_8e6ccaaf0d extends AndromoActivity implements ItemClickListener {
   /**
    * Fixed once at class load from the build flag. The view holders also read it to decide whether
    * the wallpaper menu entry exists.
    */
   private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
   /**
    * Nothing in this class reassigns it. It gates both the share menu entry and the share action.
    */
   private static boolean shareEnabled = true;
   /**
    * One checker is shared by every instance and is used only by isParentReachable.
    */
   private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();
   PhotoAdapter adapter;
   protected RecyclerView recyclerView;
   protected RecyclerView.LayoutManager layoutManager;
   /**
    * Set to 2 before a permission request, because onRequestPermissionsResult only acts on code 2.
    */
   int permissionRequestCode;
   /**
    * Keeps the chosen item across the asynchronous permission request, so the result handler knows
    * which photo to use.
    */
   private int pendingPosition;
   /**
    * -1 means the theme colour has not been loaded yet. onCreate fills it only in that case.
    */
   int themeColor;
   private int restoredPosition;
   /**
    * True only while a direct WallpaperManager set is in flight. It is cleared on failure or by
    * the receiver once the change broadcast arrives.
    */
   private boolean wallpaperPending;
   /**
    * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
    * activity.
    */
   private final BroadcastReceiver wallpaperReceiver;
   /**
    * Worked out in onCreate from the display size. It is also the square thumbnail size handed to
    * the adapter.
    */
   private int columnWidth;
   private int columnCount;
   /**
    * 1 selects a grid with spacing. 0 or any other value selects a plain vertical list.
    */
   private int layoutStyle;

   public Photogallery_1590227595_8e6ccaaf0d() {
      this.themeColor = -1;
      this.restoredPosition = -1;
      this.wallpaperPending = false;
      this.wallpaperReceiver = new Photogallery_1590227595_8e6ccaaf0d.WallpaperReceiver();
      this.columnWidth = 0;
      this.columnCount = 0;
      this.layoutStyle = 1;
   }

   private Uri copyPhotoToStorage(int position, boolean forWallpaper) {
      String assetPath = this.getPhotoPath(position);
      File targetFile = null;
      if(assetPath != "") {
         Uri assetUri = Uri.parse(assetPath);
         if(assetUri != null) {
            String fileName = assetUri.getLastPathSegment();
            // Takes the text from the last dot, so "sea.png" gives ".png". A name without a dot,
            // such as "sea", falls back to ".jpg".
            String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
            // For a wallpaper the copy is always named "wallpaper" and keeps the asset's
            // extension (".jpg" when it has none). Otherwise the asset's own file name is kept.
            if(forWallpaper) {
               if(fileName != null && fileName.contains(".")) {
                  extension = fileName.substring(fileName.lastIndexOf("."));
                  fileName = "wallpaper";
               } else {
                  fileName = "wallpaper";
                  extension = ".jpg";
               }
            } else if(fileName == null || "".equals(fileName)) {
               fileName = "image";
               extension = ".jpg";
            }

            File directory;
            // getExternalStoragePublicDirectory exists only from Froyo on. Older devices get the
            // same folder layout built by hand from the storage root.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
               directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dark World");
            } else {
               directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dark World");
            }

            // Creates the folder and any missing parents the first time a photo is saved.
            if(!directory.exists()) {
               directory.mkdirs();
            }

            String targetPath = directory.getAbsolutePath();
            if(targetPath != null) {
               targetPath = uniqueFileUri(targetPath, fileName, extension);
            }

            Uri targetUri;
            if(targetPath != null) {
               targetUri = Uri.parse(targetPath);
               if(targetUri != null) {
                  targetFile = new File(targetUri.getPath());
               }
            } else {
               targetUri = null;
            }

            if(targetFile != null) {
               try {
                  // openFd works only for assets stored uncompressed in the package. Otherwise it
                  // throws an IOException, which lands in the catch below.
                  copyAsset(this.getResources().getAssets().openFd(assetPath), targetFile);
                  // The scan request makes the new file visible to the media store and to gallery
                  // apps.
                  this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
               } catch (IOException e) {
                  // The partial copy is removed, so no media row is made for it.
                  e.printStackTrace();
                  targetFile.delete();
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               }
            }

            return targetUri;
         }
      }

      return null;
   }

   // Returns the media store uri of the image file, registering the file if it isn't known yet.
   private static Uri findOrInsertMediaUri(Context context, File file) {
      String absolutePath = file.getAbsolutePath();
      // Matches the DATA column against the exact absolute path, so a file is found only if it was
      // indexed under that same path.
      Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
      if(cursor != null && cursor.moveToFirst()) {
         // Builds the content uri from the row id. For example, id 42 gives the images collection
         // uri followed by "/42".
         int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
         cursor.close();
         return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      }

      if(cursor != null) {
         cursor.close();
      }

      // A new row is inserted only for a file that exists on disk. When the file is neither
      // indexed nor present, the result is null.
      if(file.exists()) {
         ContentValues values = new ContentValues();
         values.put(MediaStore.Images.Media.DATA, absolutePath);
         return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }

      return null;
   }

   private static String uniqueFileUri(String directory, String baseName, String extension) {
      String fileName = baseName + extension;
      File file = new File(directory, fileName);
      int counter = 0;
      while(file.exists()) {
         counter++;
         fileName = baseName + counter + extension;
         file = new File(directory, fileName);
      }

      return "file://" + directory + File.separator + fileName;
   }

   /**
    * Copies the asset into file in 8 KB chunks and closes both streams in the finally block. Read,
    * write and close errors are logged and rethrown, so the caller can delete the partial file.
    */
   private static void copyAsset(AssetFileDescriptor descriptor, File file) throws IOException {
      InputStream input = null;
      OutputStream output = null;
      try {
         byte[] buffer = new byte[8192];
         input = new BufferedInputStream(descriptor.createInputStream());
         output = new BufferedOutputStream(new FileOutputStream(file));
         int read;
         // read returns -1 at the end of the stream. Only read bytes are written, because the last
         // chunk is usually shorter than the buffer.
         while((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
         }
      } catch (IOException e) {
         e.printStackTrace();
         throw e;
      } finally {
         try {
            if(input != null) {
               input.close();
            }

            if(output != null) {
               output.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
            throw e;
         }
      }
   }

   /**
    * Maps a grid position to its asset path inside the gallery folder, using the full-size photo
    * array. An empty entry gives "". The position must be within that array, which is assumed to
    * line up with the index array the adapter shows.
    */
   private String getPhotoPath(int position) {
      String[] photoFiles = this.getResources().getStringArray(R.array.Photogallery_1590227595_8e6ccaaf0d_photo_files);
      if(!"".equals(photoFiles[position])) {
         return "Photogallery_1590227595_8e6ccaaf0d/gallery_3/" + photoFiles[position];
      } else {
         return "";
      }
   }

   /**
    * Does nothing while wallpaper support is off.
    */
   private void setWallpaper(int position) {
      if(wallpaperEnabled) {
         // From Gingerbread on, or when the helper prefers it, the user picks the target app
         // through a chooser instead of the photo being set directly.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
            this.openSetAsChooser(position);
            return;
         }

         String assetPath = this.getPhotoPath(position);
         if(assetPath != "") {
            try {
               // Raised before setStream so the change broadcast, whenever it arrives, finds it
               // set and shows the success toast.
               this.wallpaperPending = true;
               InputStream stream = this.getResources().getAssets().open(assetPath);
               try {
                  WallpaperManager.getInstance(this).setStream(stream);
               } finally {
                  stream.close();
               }
            } catch (IOException e) {
               // Lowered again so a later wallpaper change made elsewhere does not show the
               // success toast.
               this.wallpaperPending = false;
               Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               return;
            }

            this.getActivityTitleForAnalytics();
         }
      }

   }

   /**
    * Copies the photo to storage, looks up or creates its media store row, and offers it through
    * an ACTION_ATTACH_DATA chooser. wallpaperEnabled is true inside this branch, so the copy is
    * always named as a wallpaper.
    */
   private void openSetAsChooser(int position) {
      if(wallpaperEnabled) {
         String assetPath = this.getPhotoPath(position);
         if(assetPath != "") {
            Uri fileUri = this.copyPhotoToStorage(position, wallpaperEnabled);
            Uri mediaUri = findOrInsertMediaUri(this, new File(fileUri.getPath()));
            if(mediaUri != null) {
               Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
               attachIntent.setDataAndType(mediaUri, "image/*");
               attachIntent.putExtra("mimeType", "image/*");
               // The read and write grants let the chosen app open the media uri.
               attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
               Intent chooser = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
               chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               this.getActivityTitleForAnalytics();

               try {
                  this.startActivity(chooser);
               } catch (ActivityNotFoundException e) {
                  if(WallpaperHelper.hasFallback()) {
                     WallpaperHelper.runFallback(this);
                  } else {
                     try {
                        if(assetPath != "") {
                           try {
                              this.wallpaperPending = true;
                              InputStream stream = this.getResources().getAssets().open(assetPath);
                              try {
                                 WallpaperManager.getInstance(this).setStream(stream);
                              } finally {
                                 stream.close();
                              }
                           } catch (IOException ioException) {
                              this.wallpaperPending = false;
                              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                              return;
                           }

                           this.getActivityTitleForAnalytics();
                        }
                     } catch (NullPointerException nullPointerException) {
                        return;
                     }
                  }
               }
            }
         }
      }

   }

   @Override
   public final void onItemClick(int position) {
      Class contentClass;
      try {
         contentClass = Class.forName("com.ixlerel.dev352399.app751528.Photogallery_1590227595_8e6ccaaf0d_Content");
      } catch (ClassNotFoundException e) {
         return;
      }

      Intent intent = new Intent(this, contentClass);
      // CLEAR_TOP reuses an existing detail screen on the stack rather than stacking it again.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", position);
      ActivityLauncher.launch(this, intent);
   }

   @Override
   protected String getActivityTitleForAnalytics() {
      // The same string is used as the toolbar title in onCreate.
      return this.getString(R.string.Photogallery_1590227595_8e6ccaaf0d_activity_title);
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
      return this.getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected boolean isDetailActivity() {
      return false;
   }

   @Override
   protected boolean isParentReachable() {
      // Delegates to the shared checker, passing the "material" key.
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

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      if(itemId != RecyclerView.NO_POSITION) {
         switch(item.getGroupId()) {
         case 1:
            if(wallpaperEnabled) {
               // Both the request code and the position are stored before any asynchronous prompt,
               // so onRequestPermissionsResult can finish the job.
               this.permissionRequestCode = 2;
               this.pendingPosition = itemId;
               // Without the storage permission, the copy made for the chooser cannot be written.
               if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                  // The platform says to show a rationale, typically after an earlier denial, so a
                  // dialog explains the need before asking again.
                  if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                     String message = this.getString(R.string.file_save_permission_request);
                     DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                           // Only the positive button requests the permission. Any other button closes
                           // the dialog without requesting it.
                           if(which == DialogInterface.BUTTON_POSITIVE) {
                              ActivityCompat.requestPermissions(Photogallery_1590227595_8e6ccaaf0d.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Photogallery_1590227595_8e6ccaaf0d.this.permissionRequestCode);
                           }

                        }
                     };
                     (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                  } else {
                     // The literal 2 is the same code just stored in permissionRequestCode.
                     ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                  }
               } else {
                  // The permission is already held, so the wallpaper is set at once.
                  this.setWallpaper(this.pendingPosition);
               }
            }
            break;
         // The menu builder never adds group 2, so this branch only consumes the event.
         case 2:
            break;
         case 3:
            if(shareEnabled) {
               Intent chooser;
               if(shareEnabled) {
                  Intent shareIntent = new Intent(Intent.ACTION_SEND);
                  shareIntent.setType("image/jpeg");
                  String photoPath = this.getPhotoPath(itemId);
                  if(photoPath != "") {
                     // Shares through the app's own asset provider by appending the asset path to
                     // its authority. The type is always image/jpeg, whatever the file's
                     // extension.
                     shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.ixlerel.dev352399.app751528.provider.FileAssetProvider/" + photoPath));
                     chooser = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
                  } else {
                     chooser = null;
                  }
               } else {
                  chooser = null;
               }

               if(chooser != null) {
                  this.startActivity(chooser);
               }
            }
            break;
         default:
            return super.onContextItemSelected(item);
         }

         // Groups 1, 2 and 3 all report the event as handled, even when their action did nothing.
         return true;
      } else {
         return super.onContextItemSelected(item);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      // The receiver is registered before anything else, and onDestroy balances it.
      this.registerReceiver(this.wallpaperReceiver, filter);
      if(this.themeColor == -1) {
         this.themeColor = AppConfig.getThemeColor(this);
      }

      this.setToolbarTitle(R.string.Photogallery_1590227595_8e6ccaaf0d_activity_title);
      this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
      if(this.recyclerView != null) {
         Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
         // Worked example: at 1000x1800 the first width is min(333, 600) = 333. The count is
         // 1000/333 = 3, which is raised to 4 because 3 < 3.003. The final width is 1000/4 = 250.
         this.columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
         this.columnCount = display.getWidth() / this.columnWidth;
         // Compares integer division with real division to round the count up. A screen width that
         // divides exactly, such as 1080/360 = 3, is left unchanged.
         if(this.columnCount < (double)display.getWidth() / this.columnWidth) {
            ++this.columnCount;
         }

         // The final width shares the screen evenly among the columns and is rounded down.
         this.columnWidth = display.getWidth() / this.columnCount;
         this.recyclerView.setHasFixedSize(true);
         switch(this.layoutStyle) {
         case 0:
            this.layoutManager = new LinearLayoutManager(this);
            break;
         case 1:
            this.layoutManager = new GridLayoutManager(this, this.columnCount);
            break;
         default:
            this.layoutManager = new LinearLayoutManager(this);
         }

         this.recyclerView.setLayoutManager(this.layoutManager);
         // The column width becomes the thumbnail edge, so every grid cell is square.
         this.adapter = new PhotoAdapter(this, this.columnWidth, this);
         if(this.layoutStyle == 1) {
            // Spacing is added only in grid mode.
            this.recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
         }

         this.recyclerView.setAdapter(this.adapter);
      }

      // Ads are loaded here and again in onDelayedAdLoad into the same layout.
      AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Balances the registration made in onCreate.
      this.unregisterReceiver(this.wallpaperReceiver);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if(requestCode != 2) {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      } else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
         this.setWallpaper(this.pendingPosition);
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
   protected void setContentView() {
      this.setContentView(R.layout.photo_index_main);
   }

   /**
    * Supplies one cell per entry of the index array and fills each cell's thumbnail through the
    * shared image loader.
    */
   public static final class PhotoAdapter extends RecyclerView.Adapter {
      private ImageLoader imageLoader = null;
      int indexArrayId;
      private final LayoutInflater inflater;
      Resources resources;
      String[] photoFiles;
      private int thumbnailSize;
      private ItemClickListener itemClickListener;

      public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener itemClickListener) {
         // This index array names the thumbnails shown in the grid, while getPhotoPath reads a
         // separate array for the full-size files.
         this.indexArrayId = R.array.Photogallery_1590227595_8e6ccaaf0d_photo_index_files;
         this.inflater = LayoutInflater.from(context);
         this.imageLoader = ImageLoader.getInstance(context);
         this.resources = context.getResources();
         this.photoFiles = this.resources.getStringArray(this.indexArrayId);
         this.thumbnailSize = thumbnailSize;
         this.itemClickListener = itemClickListener;
      }

      @Override
      public final int getItemCount() {
         return this.photoFiles.length;
      }

      @Override
      public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         PhotoAdapter.PhotoViewHolder viewHolder = (PhotoAdapter.PhotoViewHolder)holder;
         if(viewHolder != null && viewHolder.thumbnail != null) {
            String photoPath = "Photogallery_1590227595_8e6ccaaf0d/gallery_3/" + this.photoFiles[position];
            ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, photoPath);
            // The requested path is stored as the view's tag before loading starts.
            viewHolder.thumbnail.setTag(photoPath);
            BitmapDrawable drawable = this.imageLoader.loadDrawable(photoPath, task);
            // When the loader returns a drawable at once, it is shown and the tag is cleared.
            // Otherwise the view keeps the tag and is left to the task made above.
            if(drawable != null) {
               viewHolder.thumbnail.setImageDrawable(drawable);
               viewHolder.thumbnail.setTag(null);
            }
         }

      }

      @Override
      public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // Inflated with attachToRoot set to false, because RecyclerView attaches the view itself.
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
         return new PhotoViewHolder(view, this.thumbnailSize, this.itemClickListener);
      }

      /**
       * Each cell sends taps to the click listener and builds its own long-press menu.
       */
      public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
         ImageView thumbnail = null;
         private ItemClickListener clickListener;

         public PhotoViewHolder(View view, int size, ItemClickListener clickListener) {
            super(view);
            this.clickListener = clickListener;
            view.setOnClickListener(this);
            // The context menu is hooked up only when at least one of its actions is enabled.
            if(Photogallery_1590227595_8e6ccaaf0d.wallpaperEnabled || Photogallery_1590227595_8e6ccaaf0d.shareEnabled) {
               view.setOnCreateContextMenuListener(this);
            }

            this.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
            if(this.thumbnail != null) {
               // Gives the thumbnail a square size by size layout.
               this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            }

         }

         @Override
         public final void onClick(View view) {
            if(this.clickListener != null) {
               // Reads the holder's current position, which follows items that have been inserted
               // or moved since binding.
               int position = this.getAdapterPosition();
               this.clickListener.onItemClick(position);
            }

         }

         @Override
         public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // The position is stored as the menu item id, so onContextItemSelected knows which
            // photo was pressed.
            int position = this.getAdapterPosition();
            menu.setHeaderTitle(R.string.photo_context_menu_title);
            if(Photogallery_1590227595_8e6ccaaf0d.wallpaperEnabled) {
               menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
            }

            if(Photogallery_1590227595_8e6ccaaf0d.shareEnabled) {
               menu.add(3, position, 0, R.string.photo_context_menu_share);
            }

         }
      }
   }

   /**
    * An inner class, so it can read and clear the activity's wallpaperPending flag. It shows the
    * success toast at most once per direct set.
    */
   final class WallpaperReceiver extends BroadcastReceiver {
      private WallpaperReceiver() {
      }

      @Override
      public final void onReceive(Context context, Intent intent) {
         if(Photogallery_1590227595_8e6ccaaf0d.this.wallpaperPending) {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            Photogallery_1590227595_8e6ccaaf0d.this.wallpaperPending = false;
         }

      }
   }
}
