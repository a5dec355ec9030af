/*
 * Opens each of the seven detail screens under Robolectric with native graphics, the way their
 * grids start them: a class named by the gallery plus "_Content", an index_position extra and
 * CLEAR_TOP. It checks paging, caption toggling, wallpaper and sharing. SCREENS pairs each
 * activity name with its asset folder, and open resolves the class by reflection. Before each test
 * a LegacyMediaStore is registered under the media store authority, so wallpaper copies get ids
 * and the inserted paths can be read back. Pages are reached through the pager adapter's fragment
 * at a position. idle advances the main looper by a second, so slides and posted loads finish.
 */
package com.ixlerel.dev352399.app751528;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/** The seven detail screens, opened as their grids open them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {
    /**
     * Each row holds the activity name, which is also its resource-array prefix, and the asset
     * folder beneath it. The folder numbers do not follow row order.
     */
    private static final String[][] SCREENS = {
            {"Photogallery_1590087324_8310ca8568", "gallery_0"}, {"Photogallery_1590087599_93ad6a6742", "gallery_2"},
            {"Photogallery_1590087775_62ad1fd919", "gallery_1"}, {"Photogallery_1590087907_23356149c1", "gallery_4"},
            {"Photogallery_1590227595_8e6ccaaf0d", "gallery_3"}, {"Photogallery_1590227926_1e0f191542", "gallery_5"},
            {"Photogallery_1590250792_a2d2c9e04f", "gallery_6"}};
    /**
     * Asset folder of the first screen; photo paths are FIRST + "photo_" + (position + 1) +
     * ".png".
     */
    private static final String FIRST = "Photogallery_1590087324_8310ca8568/gallery_0/";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit makes a new test object per method, so each test gets an empty store whose first
     * insert has id 1.
     */
    private final PhotoGalleryTest.LegacyMediaStore mediaStore = new PhotoGalleryTest.LegacyMediaStore();

    @Before
    public void setUpHost() {
        // Registers this very instance, so a test can inspect mediaStore.paths after the activity
        // inserted into it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    private ActivityController<? extends Activity> open(String gallery, int index) throws Exception {
        // The class is package + gallery + "_Content"; asSubclass throws ClassCastException if it
        // is not an Activity.
        Class<? extends Activity> screen = Class.forName(getClass().getPackage().getName() + "." + gallery + "_Content")
                .asSubclass(Activity.class);
        Intent intent = new Intent(app, screen).putExtra("index_position", index).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The controller is returned rather than the activity, so tests can recreate or destroy
        // the screen.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    private static void idle() {
        // idleFor advances the looper clock by one second and runs whatever falls due, so delayed
        // posts and animations up to that length complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static PhotoViewPager pager(Activity activity) {
        return (PhotoViewPager) activity.findViewById(R.id.pager);
    }

    /** The view of a live page. */
    private static View page(Activity activity, int position) {
        PhotoViewPager pager = pager(activity);
        // instantiateItem hands back the fragment for that position, and its view is what the
        // assertions inspect.
        return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static boolean captionShown(Activity activity, int position) {
        return page(activity, position).findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
    }

    private static void option(Activity activity, int id) {
        // performIdentifierAction is true only when an item with that id exists and handled the
        // action, so a missing toolbar item fails here.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        idle();
    }

    /** Long-presses the current photo and picks the context menu's item with that title. */
    private static void contextItem(Activity activity, String title) {
        // The long press on the photo opens the context menu as an alert dialog with a list.
        assertTrue(page(activity, pager(activity).getCurrentItem()).findViewById(R.id.photo).performLongClick());
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // Clicks row i with a null view and id i, which is how the dialog's list delivers
                // the choice.
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached only when no row's text equals the title.
        throw new AssertionError("no context item " + title);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops once read gives -1 or 0. The stream is closed afterwards, but not if a read
        // throws.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private byte[] asset(String path) throws IOException {
        return read(app.getAssets().open(path));
    }

    private static Intent chosen(Activity activity, String action) {
        // Takes the next started intent and requires a chooser whose wrapped intent has the given
        // action; callers get the wrapped intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    private static File wallpaperFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dark World");
    }

    @Test
    public void opensOnTheTappedPhotoAndSwipesToTheNext() throws Exception {
        Activity activity = open(SCREENS[0][0], 1).get();
        assertEquals("Gallery 1", activity.getTitle().toString());
        // Starting at index 1 of three photos, it checks pages 1 and 2; each title and caption
        // comes from the gallery's string arrays at the same index.
        for (int position = 1; position <= 2; position++) {
            assertEquals(position, pager(activity).getCurrentItem());
            View page = page(activity, position);
            assertEquals(activity.getResources().getStringArray(R.array.Photogallery_1590087324_8310ca8568_photo_titles)[position],
                    ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
            assertEquals(activity.getResources().getStringArray(R.array.Photogallery_1590087324_8310ca8568_photo_captions)[position],
                    ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
            assertTrue(captionShown(activity, position));
            BitmapDrawable shown = null;
            // Decoding runs off the main thread, so this waits up to 200 rounds of 10 ms. sameAs
            // then compares pixels with the decoded asset, not drawable identity.
            for (int wait = 0; wait < 200 && shown == null; wait++) {
                Thread.sleep(10);
                idle();
                shown = (BitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable();
            }
            byte[] photo = asset(FIRST + "photo_" + (position + 1) + ".png");
            assertTrue(shown.getBitmap().sameAs(BitmapFactory.decodeByteArray(photo, 0, photo.length)));
            // A smooth scroll; idle's one-second advance lets it settle before the next round
            // checks getCurrentItem.
            pager(activity).setCurrentItem(position + 1, true);
            idle();
        }
    }

    @Test
    public void captionsToggleForEveryLivePageAndHoldWhilePagingAndAcrossRecreation() throws Exception {
        for (String[] screen : SCREENS) {
            ActivityController<? extends Activity> controller = open(screen[0], 2);
            Activity activity = controller.get();
            assertEquals(2, pager(activity).getCurrentItem());
            // The photo view's tag is its asset path, screen/folder/photo_3.png, which ties each
            // screen to its folder.
            assertEquals(screen[0] + "/" + screen[1] + "/photo_3.png", page(activity, 2).findViewById(R.id.photo).getTag());
            // One toggle hides the caption on the current page and on page 1, which the pager
            // keeps alive beside it.
            option(activity, R.id.captions);
            assertFalse(screen[0], captionShown(activity, 2));
            assertFalse(screen[0], captionShown(activity, 1));

            // After recreation the current page and the hidden-caption state both survive.
            controller.recreate();
            idle();
            activity = controller.get();
            assertEquals(2, pager(activity).getCurrentItem());
            assertFalse(screen[0], captionShown(activity, 2));
            assertFalse(screen[0], captionShown(activity, 1));
            // Jumping to page 0 without animation; its newly shown page must also follow the
            // hidden state.
            pager(activity).setCurrentItem(0, false);
            idle();
            assertFalse(screen[0], captionShown(activity, 0));
            option(activity, R.id.captions);
            assertTrue(screen[0], captionShown(activity, 0));
            assertTrue(screen[0], captionShown(activity, 1));
            // Each screen is torn down before the next one opens.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void captionShownAgainWhileItsHideStillSlidesStaysShown() throws Exception {
        Activity activity = open(SCREENS[0][0], 2).get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // No idle here, so the hide slide on page 2 is still running when paging and toggling
        // happen.
        assertTrue(menu.performIdentifierAction(R.id.captions, 0));
        // Page 2's caption is still sliding out when the user moves on and turns captions back on:
        // page 1 (current) slides in, page 2 is shown at once.
        pager(activity).setCurrentItem(1, false);
        // Turning captions back on mid-slide must end with both pages shown, not left hidden by
        // the unfinished slide.
        assertTrue(menu.performIdentifierAction(R.id.captions, 0));
        idle();
        assertTrue(captionShown(activity, 1));
        assertTrue(captionShown(activity, 2));
    }

    @Test
    public void setsTheCurrentPhotoAsWallpaperFromBothMenus() throws Exception {
        // Granted up front, so the wallpaper action copies at once without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = open(SCREENS[0][0], 2).get();
        option(activity, R.id.set_as_wallpaper);
        Intent attach = chosen(activity, Intent.ACTION_ATTACH_DATA);
        assertEquals("image/*", attach.getType());
        File copy = new File(wallpaperFolder(), "wallpaper.png");
        // Id 1 because this was the first insert, and the stored path is the copy's absolute path.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
        assertEquals(copy.getAbsolutePath(), mediaStore.paths.get(0));
        assertArrayEquals(asset(FIRST + "photo_3.png"), read(new FileInputStream(copy)));

        // The same action from the context menu writes a second copy named wallpaper1.png.
        contextItem(activity, "Set as wallpaper");
        chosen(activity, Intent.ACTION_ATTACH_DATA);
        assertTrue(new File(wallpaperFolder(), "wallpaper1.png").exists());

        // No app takes the chooser: the system's wallpaper picker opens in its place.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        // The picker is registered for a plain SET_WALLPAPER intent, so that fallback resolves
        // once checkActivities is on.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        shadowOf(app).checkActivities(true);
        option(activity, R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedStoragePermissionSetsNothing() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Denied with the rationale flag set, so the wallpaper option shows the explanation dialog
        // first.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Activity activity = open(SCREENS[0][0], 0).get();
        option(activity, R.id.set_as_wallpaper);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // Cancelling the dialog requests nothing.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        option(activity, R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The request also appears as a started ACTION_REQUEST_PERMISSIONS activity, and popping
        // it leaves the queue empty for the next check.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denied result starts nothing and writes no wallpaper.png.
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(wallpaperFolder(), "wallpaper.png").exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant callback completes the pending wallpaper action for page 0.
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        chosen(activity, Intent.ACTION_ATTACH_DATA);
    }

    @Test
    public void sharesTheCurrentPhotoThroughTheProviderFromBothMenus() throws Exception {
        Activity activity = open(SCREENS[0][0], 1).get();
        option(activity, R.id.share);
        Uri shared = chosen(activity, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI comes from the app's own provider, and reading it yields the current
        // photo's bytes.
        assertEquals("com.ixlerel.dev352399.app751528.provider", shared.getAuthority());
        assertArrayEquals(asset(FIRST + "photo_2.png"), read(app.getContentResolver().openInputStream(shared)));

        // The page is switched first, because share works on the current page, photo_1 here.
        pager(activity).setCurrentItem(0, false);
        idle();
        contextItem(activity, "Share");
        shared = chosen(activity, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(asset(FIRST + "photo_1.png"), read(app.getContentResolver().openInputStream(shared)));
    }

    @Test
    public void shareFromTheOptionsMenuStartsNothingWhenThePhotoCannotBeCopied() throws Exception {
        // A file stands where the app's files folder should be, so no copy of the photo can be written there.
        File files = app.getFilesDir();
        // delete only succeeds on an empty folder, and a plain file then takes its name, so copies
        // for sharing cannot be written.
        assertTrue(files.delete() && files.createNewFile());
        for (String[] screen : SCREENS) {
            Activity activity = open(screen[0], 0).get();
            option(activity, R.id.share);
            // A failed copy must start no chooser and must leave the screen open, on each of the
            // seven screens.
            assertNull(screen[0], shadowOf(activity).getNextStartedActivity());
            assertFalse(screen[0], activity.isFinishing());
        }
    }
}
