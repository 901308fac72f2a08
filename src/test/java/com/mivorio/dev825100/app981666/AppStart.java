/*
 * Boots the app under Robolectric the way a launcher would: the start activity comes from the
 * package's launch intent instead of being named, so the test follows whatever the manifest
 * declares. After setup the main looper is drained. Then every shown, non-empty text in the view
 * tree is printed, and the decor view is drawn into a PNG.
 */
package com.mivorio.dev825100.app981666;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivorio.dev825100.app981666.stubs.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as a device would: the manifest's MAIN/LAUNCHER activity,
 * then prints the texts on screen and writes target/screenshots/start.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Registered first, so MediaStoreProvider is in place before any activity code runs.
        MediaStoreProvider.register();
        Context context = RuntimeEnvironment.getApplication();
        // A manifest with no MAIN/LAUNCHER activity gives null here, and the test fails on the
        // next line.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks posted to the main looper during setup, so the printed texts and the
        // screenshot include their results.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + launcher.getName());
        printTexts(activity.getWindow().getDecorView());

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size; NATIVE graphics mode makes the draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        // Creates target/screenshots when needed; the stream then overwrites any earlier
        // start.png.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Visits views depth first, so texts print in tree order. Hidden views and empty texts are
        // skipped, and the children of a hidden group fail isShown themselves.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
