/*
 * Runs the app's launch path as a device would, then waits for the background thumbnail loads,
 * renders the window to a PNG and prints a summary. The launcher activity is read from the
 * manifest, so the run follows whatever the manifest declares.
 */
package com.mivorio.dev750372.app905565;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start, hosted by Robolectric: it opens the launcher activity on a phone-sized screen,
 * waits for the thumbnails, saves a screenshot to target/start-screen.png and prints what the
 * screen holds. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent main = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass fails at once if the manifest names a class that is not an Activity.
        final Class<? extends Activity> mainClass =
                Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(mainClass, main).setup().get();

        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        int loaded = 0;
        // Polls at most 100 times, about five seconds. It stops once at least one thumbnail is
        // loaded and every child has one; if no child ever loads, loaded stays 0 and the loop runs
        // to the limit.
        for (int tries = 0; tries < 100 && (loaded == 0 || loaded < grid.getChildCount()); tries++) {
            // The sleep gives the background threads time to decode, and idling the main looper
            // then runs their onPostExecute, which sets the drawables.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Counted afresh each round, so the total covers only the current children.
            loaded = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) {
                    loaded++;
                }
            }
        }

        final View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes drawing into this bitmap produce real pixels.
        final Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // Relative to the working directory. FileOutputStream does not create the target folder,
        // so it must already exist.
        final File file = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Toolbar title: " + toolbar.getTitle());
        // Compares the children shown with the adapter's full count, which is larger when the grid
        // does not fit on the screen.
        System.out.println("Thumbnails shown: " + loaded + " of " + grid.getAdapter().getItemCount());
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
