/*
 * Exercises MainActivity under Robolectric: tab and pager syncing, the speed-unit switch and its
 * stored preference, and the side drawer with its SDK-backed entries. It also covers the rating
 * and update dialogs, the back-to-exit dialog, and the gift badge's delayed full-screen ad. Every
 * launch shares the app's preferences, so a later launch in the same test sees what an earlier one
 * stored. Time moves only by idling the main looper, and AndroidSdk.calls is read as the list of
 * SDK calls made.
 */
package com.dornelor.speed.test.myactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.dornelor.speed.test.R;
import com.dornelor.speed.test.TestSupport;
import com.dornelor.speed.test.myview.YzzTab;
import com.dornelor.speed.test.util.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Moves the main looper's clock forward, running every task that falls due within that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.al);
        YzzTab tabs = main.findViewById(R.id.ex);
        // Checks both directions: a tab click moves the pager, and a pager move changes which tab
        // is selected.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void unitSwitchIsStoredToldToBothPagesAndRestored() {
        MainActivity main = launch();
        // Tapping eu switches to kb/s. The choice is saved under SWITCH_UNIT, and both pages'
        // labels change once the looper runs the posted work.
        main.findViewById(R.id.eu).performClick();
        idle(100);
        assertFalse(SharedPrefs.getBoolean(app, "SWITCH_UNIT", true));
        assertTrue(((TextView) main.findViewById(R.id.b2)).getText().toString().endsWith("kb/s"));
        assertEquals("kb/s", ((TextView) main.findViewById(R.id.bn)).getText().toString());
        // A second launch reads the stored false and colours the eu label with R.color.c.
        TextView kb = launch().findViewById(R.id.eu);
        assertEquals(ContextCompat.getColor(app, R.color.c), kb.getCurrentTextColor());
    }

    @Test
    public void drawerOpensAndItsEntriesCallTheSdk() {
        // The gdpr flag is set before launch because e5's visibility is decided when the activity
        // is created, as the relaunch at the end shows.
        AndroidSdk.gdpr = true;
        MainActivity main = launch();
        main.findViewById(R.id.ck).performClick();
        // Drawing the decor view at each step lets the drawer's slide animation advance until
        // isDrawerOpen turns true.
        for (int i = 0; i < 30; i++) {
            idle(20);
            main.getWindow().getDecorView().draw(new Canvas());
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.b5)).isDrawerOpen(Gravity.LEFT));
        assertEquals(View.VISIBLE, main.findViewById(R.id.e5).getVisibility());
        // The e5 and e6 taps reach the SDK as resetGDPR and rateUs, and one of them also starts a
        // VIEW intent.
        main.findViewById(R.id.e5).performClick();
        main.findViewById(R.id.e6).performClick();
        assertTrue(AndroidSdk.calls.contains("resetGDPR") && AndroidSdk.calls.contains("rateUs"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        AndroidSdk.gdpr = false;
        assertEquals(View.GONE, launch().findViewById(R.id.e5).getVisibility());
    }

    @Test
    public void fourthLaunchAsksForARatingUntilAnswered() {
        // The first three launches show no dialog. The launch count carries across launches, so
        // the fourth one asks for a rating.
        for (int i = 0; i < 3; i++) {
            launch();
            assertNull(ShadowDialog.getLatestDialog());
        }
        launch();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // Tapping c5 closes the rating dialog and stores isHasComment, which keeps later launches
        // from asking again.
        rating.findViewById(R.id.c5).performClick();
        assertFalse(rating.isShowing());
        assertTrue(SharedPrefs.getBoolean(app, "isHasComment", false));
        // Clears the shadow's latest dialog so the null check below reflects only the next launch.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateDialogOpensTheStoreAndBackAsksBeforeExit() {
        // With isAppUpdate set, launch shows an update dialog whose dx button opens the store page
        // for this package.
        SharedPrefs.put(app, "isAppUpdate", true);
        MainActivity main = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.dx).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
        // Back shows an exit dialog: c5 keeps the activity running, while dx finishes it.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.c5).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dx).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void giftBadgeAsksForTheAdAfterFourSecondsUnlessBackedOutOrLeft() {
        // The controller is kept so the activity can be paused later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View overlay = main.findViewById(R.id.cj);
        main.findViewById(R.id.ch).performClick();
        long tapped = SystemClock.uptimeMillis();
        // The ad call comes from a delayed task, so the looper is advanced in 50 ms steps until
        // the call appears.
        while (!AndroidSdk.calls.contains("showFullAd:gift")) {
            idle(50);
        }
        // Animation frames move the looper's clock on too, so the wait is measured, not set.
        assertTrue(SystemClock.uptimeMillis() - tapped >= 4000);
        idle(500);
        assertEquals(View.GONE, overlay.getVisibility());

        // In the second round, back right after the tap hides the overlay and the pending ad call
        // never runs. In the third round, pausing the activity cancels it the same way.
        AndroidSdk.calls.clear();
        main.findViewById(R.id.ch).performClick();
        main.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        idle(5000);
        assertFalse(AndroidSdk.calls.contains("showFullAd:gift"));
        main.findViewById(R.id.ch).performClick();
        controller.pause();
        idle(5000);
        assertFalse(AndroidSdk.calls.contains("showFullAd:gift"));
    }
}
