/*
 * Drives a gallery grid activity under Robolectric, started the way the launcher starts it, and
 * checks its thumbnails, tap navigation, long-press menu, storage-permission wallpaper flow and
 * sharing through the app's asset provider. Every test goes through open. open first registers a
 * fresh LegacyMediaStore under the media store authority, so saved wallpaper copies can be
 * inserted and looked up by path. It then builds and sets up the activity and drains the main
 * looper. WallpaperStore replaces WallpaperManager through the class's Config, and its static
 * field outlives a single test, so a test that reads it clears it first.
 */
package com.ixlerel.dev352399.app751528;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The photo grids, opened as the launcher opens them; the seven share their code paths. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoGalleryTest.WallpaperStore.class)
public class PhotoGalleryTest {
    /**
     * GALLERY is both the activity class name and the root asset folder. FOLDER is the first
     * gallery's asset folder, so asset paths are built as FOLDER + "photo_2.png".
     */
    private static final String GALLERY = "Photogallery_1590087324_8310ca8568";
    private static final String FOLDER = GALLERY + "/gallery_0/";
    /**
     * A shared photo's URI is this prefix followed by its asset path, for example PROVIDER +
     * FOLDER + "photo_3.png".
     */
    private static final String PROVIDER = "content://com.ixlerel.dev352399.app751528.provider.FileAssetProvider/";
    /**
     * The same array goes to the shadow to grant or deny, to onRequestPermissionsResult, and into
     * the comparison with what the activity requested.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The host's media store as an app with legacy storage (targetSdk 28) sees it: rows found and
     * inserted by their _data path. Robolectric's own one refuses _data, as for scoped storage.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * List order sets the row ids: the first inserted path gets id 1, the second id 2. This is
         * why the first saved wallpaper is expected at EXTERNAL_CONTENT_URI + "/1".
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only selectionArgs[0] is read, as a _data path; the selection text and projection
            // are ignored. A known path gives one row whose id is its index plus one, matching
            // what insert returned. An unknown path gives an empty cursor, and a null
            // selectionArgs throws.
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            if (paths.contains(selectionArgs[0])) {
                rows.addRow(new Object[]{paths.indexOf(selectionArgs[0]) + 1});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The path is appended even if it is already listed, and the returned id is the new
            // list size. A duplicate therefore gets a new id, while query keeps answering with the
            // first one's id.
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void idle() {
        // Runs everything queued on the main looper, so posted callbacks, broadcasts and dialog
        // clicks take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The host's wallpaper service: keeps the wallpaper that is set. It stands in for Robolectric's
     * own one, which names a class of SDK 36 and so cannot load on SDK 35.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperStore {
        /**
         * Static so that the test can read what the shadow instance stored. Nothing here resets it
         * between tests, so tests that check it set it to null first.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            // Keeps the full stream bytes and ignores the crop hint, backup flag and which value.
            // It reports 1 as the wallpaper id.
            wallpaper = read(data);
            return 1;
        }
    }

    private <T extends Activity> T open(Class<T> screen) {
        // A new provider per open means each opened screen sees an empty store, and its first
        // insert gets id 1.
        Robolectric.buildContentProvider(LegacyMediaStore.class).create(MediaStore.AUTHORITY);
        // The intent names the class explicitly, as the launcher does. setup runs the lifecycle
        // through to a visible, resumed activity, and idle then lets posted layout and load work
        // run.
        T activity = Robolectric.buildActivity(screen, new Intent().setClassName(app, screen.getName())).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView.ViewHolder holder(Activity activity, int position) {
        // Gives null when that position is not laid out. Callers dereference the result directly,
        // so they rely on all three cells being laid out after open.
        return ((RecyclerView) activity.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position);
    }

    private static ImageView thumbnail(Activity activity, int position) {
        return (ImageView) holder(activity, position).itemView.findViewById(R.id.thumbnail);
    }

    /** The long-press menu of the cell at the position, built as the host builds it. */
    private static ContextMenuBuilder contextMenu(Activity activity, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // createContextMenu asks the cell's view to fill the builder through its context-menu
        // listener, as a long press would.
        holder(activity, position).itemView.createContextMenu(menu);
        return menu;
    }

    private static MenuItem wallpaperItem(Activity activity, int position) {
        // Item 0 is "Set as wallpaper", as longPressOffersWallpaperAndShare checks.
        return contextMenu(activity, position).getItem(0);
    }

    private static byte[] read(InputStream in) throws IOException {
        // try-with-resources closes the caller's stream even if a read throws. Chunks of 8192
        // bytes are copied until read returns -1.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static File savedWallpaper(String name) {
        // Saved copies land in "Dark World" under the public Pictures folder: wallpaper.png first,
        // then wallpaper1.png.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dark World/" + name);
    }

    @Test
    public void showsTheGalleryThumbnailsUnderItsTitle() throws Exception {
        Photogallery_1590087324_8310ca8568 activity = open(Photogallery_1590087324_8310ca8568.class);
        assertEquals("Gallery 1", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertTrue(recycler.getItemDecorationAt(0) instanceof SpacingItemDecoration);
        // Thumbnails load off the main thread. The loop polls up to 50 times, 20 ms apart,
        // draining the looper each time, until the third cell has a drawable, which is roughly one
        // second at most.
        for (int i = 0; i < 50 && thumbnail(activity, 2).getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        ImageLoader loader = ImageLoader.getInstance(activity);
        for (int i = 0; i < 3; i++) {
            ImageView view = thumbnail(activity, i);
            // Each cell's thumbnail must be square.
            assertEquals(view.getLayoutParams().width, view.getLayoutParams().height);
            // the second load of a thumbnail answers from the cache and starts no task
            ImageLoadTask again = new ImageLoadTask(new ImageView(activity), FOLDER + "thumb_" + (i + 1) + ".png");
            // For a path already cached, loadDrawable returns the very drawable on screen and
            // never executes the task passed in, so that task stays PENDING.
            assertSame(view.getDrawable(), loader.loadDrawable(FOLDER + "thumb_" + (i + 1) + ".png", again));
            assertEquals(AsyncTask.Status.PENDING, again.getStatus());
        }
    }

    @Test
    public void tapOpensTheDetailScreenAtThatPhoto() {
        Photogallery_1590087324_8310ca8568 activity = open(Photogallery_1590087324_8310ca8568.class);
        holder(activity, 1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The detail screen's class is GALLERY + "_Content" in the same package.
        assertEquals(getClass().getPackage().getName() + "." + GALLERY + "_Content", started.getComponent().getClassName());
        // The tapped position travels as index_position, here 1 for the second cell.
        assertEquals(1, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void longPressOffersWallpaperAndShare() {
        Photogallery_1590087324_8310ca8568 activity = open(Photogallery_1590087324_8310ca8568.class);
        ContextMenuBuilder menu = contextMenu(activity, 2);
        assertEquals("Photo", menu.getHeaderTitle().toString());
        assertEquals(2, menu.size());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
        // Group and item ids are checked because the activity's onContextItemSelected dispatches
        // on them: wallpaper is group 1; share is group 3, item 2.
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals("Share", menu.getItem(1).getTitle().toString());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void wallpaperWaitsForTheStoragePermissionThenCopiesAndOffersSetAs() throws Exception {
        Photogallery_1590087324_8310ca8568 activity = open(Photogallery_1590087324_8310ca8568.class);
        // With the permission denied, choosing wallpaper must ask for it with request code 2
        // instead of copying.
        shadowOf(app).denyPermissions(WRITE);
        assertTrue(activity.onContextItemSelected(wallpaperItem(activity, 1)));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Pops the permission prompt so the next started-activity check sees only what the app
        // itself starts.
        shadowOf(activity).getNextStartedActivity(); // the host's permission prompt

        // A denied result must start nothing and write no file.
        activity.onRequestPermissionsResult(2, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!savedWallpaper("wallpaper.png").exists());

        shadowOf(app).grantPermissions(WRITE);
        // After a grant, the result callback resumes the pending request for position 1. It copies
        // photo_2.png byte for byte and opens a "Set as" chooser wrapping ATTACH_DATA on the
        // copy's media store URI.
        activity.onRequestPermissionsResult(2, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(read(app.getAssets().open(FOLDER + "photo_2.png")), read(new FileInputStream(savedWallpaper("wallpaper.png"))));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // Id 1 because the copy was the first path inserted into this test's LegacyMediaStore.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", attach.getData().toString());

        // granted already: no request, and the copy takes the next free name
        assertTrue(activity.onContextItemSelected(wallpaperItem(activity, 0)));
        // The existing wallpaper.png is not overwritten; the second copy becomes wallpaper1.png.
        assertArrayEquals(read(app.getAssets().open(FOLDER + "photo_1.png")), read(new FileInputStream(savedWallpaper("wallpaper1.png"))));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // the app did not set the wallpaper itself, so a change shows no toast
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void rationaleDialogAsksAgainOnlyFromItsPositiveButton() {
        // this screen's dialog runs through PermissionRationaleListener
        Photogallery_1590087775_62ad1fd919 activity = open(Photogallery_1590087775_62ad1fd919.class);
        shadowOf(app).denyPermissions(WRITE);
        // With the rationale flag set, the activity shows its explanation dialog instead of
        // requesting directly.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);

        activity.onContextItemSelected(wallpaperItem(activity, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button must not request the permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.onContextItemSelected(wallpaperItem(activity, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the positive button leads to a request, still with code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutSetAsAppItUsesThePickerElseSetsTheWallpaperItself() throws Exception {
        Photogallery_1590087324_8310ca8568 activity = open(Photogallery_1590087324_8310ca8568.class);
        shadowOf(app).grantPermissions(WRITE);
        // With checkActivities on, the shadow rejects intents that no registered activity handles.
        // With neither a set-as app nor a picker present, the activity sets the wallpaper itself,
        // which WallpaperStore records.
        shadowOf(app).checkActivities(true);
        // Clears any bytes left from an earlier test.
        WallpaperStore.wallpaper = null;

        activity.onContextItemSelected(wallpaperItem(activity, 0));
        assertArrayEquals(read(app.getAssets().open(FOLDER + "photo_1.png")), WallpaperStore.wallpaper);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // Because the activity set the wallpaper itself this time, the change broadcast now shows
        // a toast.
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

        // Registering an activity with a default-category SET_WALLPAPER filter gives the activity
        // a picker to start. It starts the picker instead of setting the wallpaper itself.
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
        activity.onContextItemSelected(wallpaperItem(activity, 0));
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareSendsTheProviderUriOfThePhoto() throws Exception {
        Photogallery_1590087324_8310ca8568 activity = open(Photogallery_1590087324_8310ca8568.class);
        // Item 1 of cell 2's menu is Share, so photo_3.png is expected.
        assertTrue(activity.onContextItemSelected(contextMenu(activity, 2).getItem(1)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PROVIDER + FOLDER + "photo_3.png", stream.toString());

        // the receiving app reads the photo and its row through the provider
        byte[] photo = read(app.getAssets().open(FOLDER + "photo_3.png"));
        assertArrayEquals(photo, read(app.getContentResolver().openInputStream(stream)));
        // A null projection still yields the _display_name and _size columns.
        try (Cursor row = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("photo_3.png", row.getString(row.getColumnIndexOrThrow("_display_name")));
            // _size is the asset's byte length.
            assertEquals(photo.length, row.getLong(row.getColumnIndexOrThrow("_size")));
        }
    }

    @Test
    public void providerReportsAMissingAsset() {
        Uri missing = Uri.parse(PROVIDER + FOLDER + "missing.png");
        try {
            app.getContentResolver().openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // Opening a missing asset fails with FileNotFoundException and the message "Unable to
            // open " followed by the URI.
            assertEquals("Unable to open " + missing, e.getMessage());
        }
        try (Cursor row = app.getContentResolver().query(missing, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The query still returns one row with the file name from the URI, but it has no _size
            // column.
            assertEquals(-1, row.getColumnIndex("_size"));
            assertEquals("missing.png", row.getString(row.getColumnIndexOrThrow("_display_name")));
        }
    }
}
