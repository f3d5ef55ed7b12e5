/*
 * Finds the launcher activity the manifest declares, starts it against a PlayerService bound
 * through Host, then walks the visible view tree printing each non-empty text, indented by depth,
 * and draws the decor view into a PNG. Native graphics mode and the fixed 360x640 dp xhdpi
 * qualifiers make the screenshot real rendered pixels at a fixed screen size.
 */
package com.calrevio.radioscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: launches the manifest's launcher activity, prints the
 * texts the first screen shows and saves a screenshot to target/screenshots/launch.png.
 * Outside surefire's default includes; run it with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        // The class comes from the launch intent, so the test follows whatever activity the
        // manifest marks as launcher.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Must run before setup, so that the activity's bindService finds the service already
        // registered and connected.
        Host.bindPlayerService();
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup()) {
            // Runs the main looper's pending tasks, so layout and posted work finish before sizes
            // and texts are read.
            shadowOf(Looper.getMainLooper()).idle();
            View root = controller.get().getWindow().getDecorView();
            System.out.println("== launched " + intent.getComponent().flattenToShortString()
                    + " (" + root.getWidth() + "x" + root.getHeight() + ")");
            dump(root, 0);
            // Takes the decor view's laid-out size; a zero width or height would make createBitmap
            // throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/launch.png");
            // Creates target/screenshots under the working directory when it is missing.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot " + png.getAbsolutePath());
        }
    }

    private static void dump(View v, int depth) {
        // An invisible or zero-width view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            StringBuilder indent = new StringBuilder();
            // Two spaces per level below the decor view; a TextView three levels down is printed
            // with six leading spaces.
            for (int i = 0; i < depth; i++) indent.append("  ");
            System.out.println(indent + v.getClass().getSimpleName() + ": \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
