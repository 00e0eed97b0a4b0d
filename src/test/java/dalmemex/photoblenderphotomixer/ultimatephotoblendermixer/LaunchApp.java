/*
 * Runs the app as a launcher would, with no assertions. The launch intent is resolved from the
 * package manager, its class is loaded by name and built as `MainScrAct`, and three seconds of
 * looper time are run before the window's view tree is walked and drawn. The test fails only if a
 * step throws, for example a wrong activity type or an unwritable output path.
 */
package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as a launcher would and shows its home screen: prints its words and
 * saves target/home-screen.png. Run on its own with `mvn -q test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // `Class.forName` followed by `asSubclass` throws `ClassCastException` if the launcher
        // activity is not a `MainScrAct`, so the launch fails right there.
        Class<?> screen = Class.forName(launch.getComponent().getClassName());
        MainScrAct home = Robolectric.buildActivity(screen.asSubclass(MainScrAct.class), launch).setup().get();
        System.out.println("application: " + app.getClass().getName() + ", screen: " + screen.getName());
        // Advances the main looper's clock by three seconds, so work posted with delays up to that
        // long runs before the screen is read and captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View root = home.getWindow().getDecorView();
        printWords(root);
        // The bitmap takes the decor view's laid-out size. `createBitmap` throws if either
        // dimension is zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory. `FileOutputStream` throws
        // `FileNotFoundException` if `target` does not exist there.
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that prints the text of each visible `TextView`, including subclasses such
     * as buttons. Returning at a non-visible view skips its whole subtree, so text under
     * `INVISIBLE` or `GONE` parents is left out.
     */
    private static void printWords(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printWords(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
