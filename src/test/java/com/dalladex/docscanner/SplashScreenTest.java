/*
 * Launches SplashScreen as the home screen would and checks where it hands off. With no ad
 * filling, it should start MainActivity at four seconds and finish. A pause should hold the
 * hand-off until resume. When it is not the root of its task, it should finish at once. Each test
 * reads the application shadow's next started activity and moves the main looper's clock with
 * TestSupport.idle, so timing is exact and nothing runs on a real clock.
 */
package com.dalladex.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.scanlibrary.ScanConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Builds the MAIN/LAUNCHER intent a launcher sends, aimed at SplashScreen, so the activity is
     * created as on a launch from the home screen.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
    }

    @Test
    public void opensMainActivityAfterFourSecondsWhenNoAdFills() {
        // crop_help is static and outlives a test, so it is set to "shown" first to prove that
        // creating the splash resets it to "notshown" rather than leaving a value from earlier.
        ScanConstants.crop_help = "shown";
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher()).setup().get();
        assertEquals("notshown", ScanConstants.crop_help);

        // 3900 ms is just short of the hand-off: adLoaded is still false and nothing has started
        // yet; the next 100 ms brings the total to exactly 4000 ms.
        TestSupport.idle(3900);
        assertFalse(splash.adLoaded);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TestSupport.idle(100);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void movesOnWhenResumedAfterAPauseThatDidNotStopIt() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class, launcher()).setup();
        // pause without stop: 4100 ms, already past the usual four seconds, must start nothing
        // while the activity is paused.
        controller.pause();
        TestSupport.idle(4100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        controller.resume();
        // After resume, the hand-off must come within 4000 ms.
        TestSupport.idle(4000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void finishesAtOnceWhenLaunchedIntoATaskThatHoldsActivities() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class, launcher());
        // This must be set before create(), because the task-root check is made as the activity is
        // created.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();

        assertTrue(controller.get().isFinishing());
        // A null delayHandler shows that no delayed hand-off was scheduled for a splash that
        // finishes at once.
        assertNull(controller.get().delayHandler);
    }
}
