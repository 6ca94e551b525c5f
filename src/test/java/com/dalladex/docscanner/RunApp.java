/*
 * Runs the app headless for a fixed span of looper time. It launches the first LAUNCHER activity,
 * advances the main looper clock in fixed steps, and after each step follows at most one started
 * activity. The activity that was left is stopped, and destroyed as well if it was finishing. Each
 * step logs the resumed activities. Screenshots are numbered in launch order, with one extra at
 * the end. The fixed 360x640dp xhdpi qualifiers and native graphics mode make the drawn screens
 * carry real pixels at a known size.
 */
package com.dalladex.docscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Start the app" runner (not matched by surefire's default includes, so only runs when asked):
 *   mvn -B test -Dtest=RunApp [-Drun.ms=5000] [-Drun.step.ms=500]
 * Launches the LAUNCHER activity from the manifest, advances the main looper clock, follows
 * startActivity() calls, prints the resumed activity and writes PNG screenshots to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        // Both spans are read from system properties and default to 5000 and 500 ms, which gives
        // ten steps.
        long runMs = Long.getLong("run.ms", 5000);
        long stepMs = Long.getLong("run.step.ms", 500);
        Application app = RuntimeEnvironment.getApplication();

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) throw new AssertionError("no LAUNCHER activity in manifest");
        // If several activities match, the first resolved one is used.
        String launcher = launchers.get(0).activityInfo.name;
        System.out.println("[run] launcher activity: " + launcher);

        ActivityController<? extends Activity> current = launch(new Intent(main).setClassName(app, launcher));
        int shot = 0;
        screenshot(current.get(), shot++);
        for (long t = 0; t < runMs; t += stepMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            // Only one started intent is taken per step. Any others stay queued for later steps.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                System.out.println("[run] t=" + (t + stepMs) + "ms startActivity -> " + next.getComponent().getClassName());
                ActivityController<? extends Activity> prev = current;
                current = launch(next);
                // The previous activity is only paused and stopped, so it stays alive as if on the
                // back stack, unless it had called finish.
                if (prev.get().isFinishing()) prev.pause().stop().destroy(); else prev.pause().stop();
                screenshot(current.get(), shot++);
            }
            List<?> resumed = new java.util.ArrayList<>(
                    ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED));
            System.out.println("[run] t=" + (t + stepMs) + "ms resumed=" + names(resumed));
        }
        // The final shot reuses the last index without incrementing it, so its number follows the
        // last launch.
        screenshot(current.get(), shot);
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        // The activity class is loaded by the name in the intent's component, which this runner
        // always gets from the launcher lookup or a started intent.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. The idle afterwards runs
        // work posted during those steps before the first screenshot.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static String names(List<?> activities) {
        StringBuilder sb = new StringBuilder("[");
        // A separator is added only once the builder holds more than the opening bracket, so the
        // first name has no leading comma.
        for (Object a : activities) sb.append(sb.length() > 1 ? ", " : "").append(a.getClass().getSimpleName());
        return sb.append("]").toString();
    }

    private static void screenshot(Activity a, int n) throws Exception {
        View decor = a.getWindow().getDecorView();
        // Bitmap sizes are kept at least 1, since a decor view that was never laid out reports 0
        // and a bitmap cannot be 0 px wide or tall.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // The two-digit index prefix keeps the files sorted in the order they were taken.
        File f = new File(dir, String.format("%02d-%s.png", n, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("[run] screenshot " + f.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }
}
