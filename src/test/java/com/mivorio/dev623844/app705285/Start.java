/*
 * Relies only on the manifest: the launcher class is looked up by name and loaded by reflection,
 * so no screen class is named here. The main looper is idled in a fixed loop; then the decor view
 * is walked for output and drawn at display size.
 */
package com.mivorio.dev623844.app705285;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, not a test: Robolectric plays Android's part. It starts the manifest's launcher
 * activity, lets the thumbnails load, prints which screen is up and what it shows, and writes the
 * screen to target/screen.png. `mvn -B test` leaves it out; `mvn -B test -Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails at once with ClassCastException if the launcher class is not an
        // Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // A fixed 40 rounds of 25 ms, about one second, with no early exit, unlike
        // GalleryTest.await.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        System.out.println("Screen up: " + screen.getClass().getSimpleName() + ", title \"" + screen.getTitle() + "\"");
        View root = screen.getWindow().getDecorView();
        print(root);
        int width = app.getResources().getDisplayMetrics().widthPixels, height = app.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out exactly at the display size, so the decor view has those bounds
        // when it is drawn into a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream fails if target/
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static void print(View view) {
        // Depth-first walk: texts are printed only when non-empty, and images only when they have
        // an id, whose entry name labels them as shown or empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  text: " + ((TextView) view).getText());
        if (view instanceof ImageView && view.getId() != View.NO_ID)
            System.out.println("  image " + view.getResources().getResourceEntryName(view.getId()) + ": " + (((ImageView) view).getDrawable() != null ? "shown" : "empty"));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
