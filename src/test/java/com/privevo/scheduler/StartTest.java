/*
 * Launches the app through its launcher intent under Robolectric, waits for the first activity to
 * finish and start the next one, then builds that one and checks that it is HomeScreen with its
 * six tiles laid out. Native graphics mode lets the decor view really draw, so the screen can be
 * saved as a PNG.
 */
package com.privevo.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app as the launcher does: SplashActivity hands over to HomeScreen, whose six tiles
 * show. Also the README's start command: it prints the activity showing and writes
 * target/homescreen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void splashHandsOverToHomeScreenWithSixTiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        Intent next = null;
        // This is a real-time wait of at most 50 × 100 ms = 5 s. It ends early once the splash is
        // finishing, and the assertion below fails if it never was.
        for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
        }
        next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash started nothing", next);
        assertTrue(splash.isFinishing());
        // Builds whatever class the started intent names, so the type check below tests the
        // splash's real target; asSubclass throws if that class is not an Activity.
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Runs the tasks posted to the main looper, so layout and posted work finish before sizes
        // and permissions are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing: " + home.getClass().getSimpleName());
        assertEquals(HomeScreen.class, home.getClass());
        assertEquals(10, shadowOf(home).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.SET_WALLPAPER));

        int[] tiles = {R.id.linear_wifi, R.id.linear_sms, R.id.linear_profile,
                R.id.linear_wallpaper, R.id.linear_email, R.id.linear_setting};
        for (int id : tiles) {
            View tile = home.findViewById(id);
            // A tile passes only if it is shown and laid out with a non-zero width and height.
            assertTrue(tile.isShown() && tile.getWidth() > 0 && tile.getHeight() > 0);
        }

        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is resolved against the working directory, and the target folder must already
        // exist or the stream throws FileNotFoundException.
        File png = new File("target/homescreen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
