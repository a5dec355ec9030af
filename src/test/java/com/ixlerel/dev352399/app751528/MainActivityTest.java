/*
 * Robolectric tests of the launcher screen and of its column layout. MainActivity's list is laid
 * out by hand so that its view holders exist; tapping an entry must start the matching screen, and
 * up on a gallery screen must return to the launcher and finish that screen.
 * ColumnGridLayoutManager is checked to pick the column count whose width comes closest to the
 * reference column width, including when the list is attached again.
 */
package com.ixlerel.dev352399.app751528;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheNineScreensAndOpensTheTappedOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        // Without a measure and a layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would give null.
        recycler.layout(0, 0, 1080, 1920);
        assertEquals(9, recycler.getAdapter().getItemCount());
        // Position 7 is the radio entry and position 8 is Preferences; position 0 is the first
        // gallery.
        TextView radio = (TextView) recycler.findViewHolderForAdapterPosition(7).itemView;
        assertEquals("Radio", radio.getText().toString());
        assertEquals("Gallery 1", ((TextView) recycler.findViewHolderForAdapterPosition(0).itemView).getText().toString());

        radio.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The radio screen is checked by its class name as a string.
        assertEquals("com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e", started.getComponent().getClassName());

        TextView preferences = (TextView) recycler.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("Preferences", preferences.getText().toString());
        preferences.performClick();
        assertEquals(PodcastPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upGoesBackToTheLauncher() {
        Photogallery_1590087324_8310ca8568 screen = Robolectric.setupActivity(Photogallery_1590087324_8310ca8568.class);
        // Selecting home must be handled (true), start MainActivity and finish this screen.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void spanCountIsTheOneClosestToTheReferenceColumn() {
        // reference width 1080 px (360 dp at xxhdpi), initial 2, width 1600: target 540, 3 columns
        // give 533 and 4 give 400, so the search stops at 3.
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(Robolectric.setupActivity(MainActivity.class), 2);
        RecyclerView recycler = new RecyclerView(Robolectric.setupActivity(MainActivity.class));
        recycler.layout(0, 0, 1600, 800);
        // Points the manager at a list of known width; calculateSpanCount then reads its width
        // from here.
        manager.recyclerViewRef = new WeakReference<>(recycler);
        assertEquals(3, manager.calculateSpanCount(2));
        // At the reference width of 1080 px the starting count of 2 is kept.
        recycler.layout(0, 0, 1080, 800);
        assertEquals(2, manager.calculateSpanCount(2));
    }

    @Test
    @Config(qualifiers = "land")
    public void launcherKeepsItsColumnCountWhenItsListIsAttachedAgain() {
        // 470 px wide, reference 360 px over 2 columns: 3 columns (156 px) come closest to 180.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling lets the first layout pass apply the computed span count.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        GridLayoutManager manager = (GridLayoutManager) recycler.getLayoutManager();
        assertEquals(3, manager.getSpanCount());
        ViewGroup parent = (ViewGroup) recycler.getParent();
        // Attached again, the count is worked out from 2 once more, not from the 3 it applied.
        parent.removeView(recycler);
        parent.addView(recycler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, manager.getSpanCount());
    }
}
