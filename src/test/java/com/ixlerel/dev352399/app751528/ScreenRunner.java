/*
 * Builds one activity of the app, chosen by a system property, together with RadioHost's services.
 * It draws the activity's decor view into a bitmap with native graphics at 360x640 dp and xhdpi,
 * then prints the visible texts depth first, with each view listed before its children.
 */
package com.ixlerel.dev352399.app751528;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric: the launcher, or the activity named by -Dscreen=ClassName.
 * Runs the services it starts (as RadioHost does for the host), draws its window to
 * target/screen.png and prints the texts it shows. Not part of the test run:
 * mvn -B test -Dtest=ScreenRunner [-Dscreen=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenRunner {

    @Test
    public void run() throws Exception {
        String name = System.getProperty("screen", MainActivity.class.getSimpleName());
        // A simple name gets MainActivity's package put in front of it, so "PodcastPreferences"
        // becomes com.ixlerel.dev352399.app751528.PodcastPreferences; a name containing a dot is
        // taken as already fully qualified.
        if (!name.contains(".")) {
            name = MainActivity.class.getPackage().getName() + "." + name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(name);
        // The host is created before the activity so that the stations' media and the service
        // binding are ready when the activity is set up.
        RadioHost host = new RadioHost();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        host.runServices();

        View window = activity.getWindow().getDecorView();
        // The size comes from the layout done during setup: at xhdpi, 360 x 640 dp is 720 x 1280
        // px. Bitmap.createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist there.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + name + " (" + png.getAbsolutePath() + ")");
        printTexts(window);
    }

    private static void printTexts(View view) {
        // Returning here skips the whole subtree, so the children of an INVISIBLE or GONE group
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
