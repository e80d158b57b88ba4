/*
 * Tests the floating speed bubble: the e3 switch in MainActivity storing FlOAT_SWITCH and starting
 * or stopping XuanfuService, the overlay-permission dialog and its result, the app starting the
 * service at launch, and dragging with edge snapping. TrafficStats is shadowed, so a test sets a
 * byte total and moves the looper to the next tick. It then compares the bubble's text with the
 * rate worked out from the service's own lastTime readings. The bubble is the floatView field of
 * the FloatWindowManager singleton, read through TestSupport.get.
 */
package com.dornelor.speed.test.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelor.speed.test.R;
import com.dornelor.speed.test.TestSupport;
import com.dornelor.speed.test.floatwindow.FloatWindowManager;
import com.dornelor.speed.test.myactivity.MainActivity;
import com.dornelor.speed.test.myactivity.MyApp;
import com.dornelor.speed.test.myview.FloatStateView;
import com.dornelor.speed.test.util.AppStoreHelper;
import com.dornelor.speed.test.util.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.AppTrafficStats.class)
public class FloatWindowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    /**
     * Returns the resource id the e4 image was loaded from, which tells the on and off switch
     * icons apart.
     */
    private static int icon(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.e4)).getDrawable()).getCreatedFromResId();
    }

    private static FloatStateView bubble(Application app) throws Exception {
        return (FloatStateView) TestSupport.get(FloatWindowManager.getInstance(app), "floatView");
    }

    @Test
    public void switchOnStartsTheServiceWhoseBubbleShowsTheRateAndOffStopsIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Clears services started during launch so the next started service is the one the switch
        // asks for.
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.e3).performClick();
        assertTrue(SharedPrefs.getBoolean(app, "FlOAT_SWITCH", false));
        assertEquals(R.mipmap.u, icon(main));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(XuanfuService.class.getName(), start.getComponent().getClassName());
        main.findViewById(R.id.e3).performClick();
        assertFalse(SharedPrefs.getBoolean(app, "FlOAT_SWITCH", true));
        assertEquals(R.mipmap.t, icon(main));
        assertEquals(XuanfuService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The activity is torn down before the service is driven on its own from the captured
        // start intent.
        controller.pause().stop().destroy();

        // Sets the byte total the service's first reading will see.
        ShadowTrafficStats.setTotalRxBytes(1000000);
        XuanfuService service = Robolectric.buildService(XuanfuService.class, start).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        long firstTick = (long) TestSupport.get(service, "lastTime");
        ShadowTrafficStats.setTotalRxBytes(1000000 + 153600);
        // Sleeping and then idling 1 s brings the next tick. The expected text is formatted from
        // the added bytes times 1000 over the gap between the two lastTime readings, so a 1000 ms
        // gap would give 153600.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        long interval = (long) TestSupport.get(service, "lastTime") - firstTick;
        assertEquals(AppStoreHelper.formatSpeed(153600 * 1000 / interval), bubble(app).getText().toString());
        // The bubble shows while something, such as a status bar, keeps the probe short of the screen.
        View probe = (View) TestSupport.get(service, "floatLayout");
        // Lays the probe out starting 24 pixels down, then fires the global-layout callback as a
        // real layout pass would.
        probe.layout(0, 24, 1, probe.getHeight());
        probe.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bubble(app).isAttachedToWindow());
    }

    @Test
    public void withoutPermissionTheDialogLeadsToSettingsAndAGrantTurnsItOn() {
        // Without overlay permission, tapping the switch shows an a7 dialog instead of turning it
        // on.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.e3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.a7), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the overlay-permission settings screen for a result. The
        // switch stays off until that result comes back.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertFalse(SharedPrefs.getBoolean(app, "FlOAT_SWITCH", false));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).clearStartedServices();
        // Coming back from settings with permission now granted turns the switch on and starts the
        // service.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(SharedPrefs.getBoolean(app, "FlOAT_SWITCH", false));
        assertEquals(R.mipmap.u, icon(main));
        assertEquals(XuanfuService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void appStartWithTheSwitchOnStartsTheService() {
        // With the switch stored on, the application's onCreate starts XuanfuService by itself.
        SharedPrefs.put(app, "FlOAT_SWITCH", true);
        shadowOf(app).clearStartedServices();
        ((MyApp) app).onCreate();
        assertEquals(XuanfuService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0. The event is recycled after dispatch
        // because obtain hands out pooled objects.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void bubbleFollowsTheDragAndSnapsToTheNearerEdge() throws Exception {
        FloatWindowManager overlay = FloatWindowManager.getInstance(app);
        // Layout params must be set up before show adds the bubble to the window.
        overlay.initLayoutParams();
        overlay.show();
        shadowOf(Looper.getMainLooper()).idle();
        FloatStateView bubble = bubble(app);
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 400);
        // A 20 pixel move leaves y at 400, so small moves do not count as a drag; the larger move
        // to y 300 does move the bubble.
        touch(bubble, MotionEvent.ACTION_MOVE, 30, 420);
        assertEquals(400, ((WindowManager.LayoutParams) bubble.getLayoutParams()).y);
        touch(bubble, MotionEvent.ACTION_MOVE, 200, 300);
        assertEquals(300, ((WindowManager.LayoutParams) bubble.getLayoutParams()).y);
        float r = bubble.height / 2f;
        // While the bubble is being dragged, all eight corner radii equal half its height.
        assertArrayEquals(new float[]{r, r, r, r, r, r, r, r}, ((GradientDrawable) bubble.getBackground()).getCornerRadii(), 0);
        touch(bubble, MotionEvent.ACTION_UP, 250, 300);
        // Released at x 250 on a 320 pixel wide screen, the bubble snaps right with a 3 pixel gap
        // and zeroes the radius at index 2. Released at x 100, it snaps left to x 3 and zeroes
        // index 0.
        assertEquals(320 - bubble.width - 3, ((WindowManager.LayoutParams) bubble.getLayoutParams()).x);
        assertEquals(0, ((GradientDrawable) bubble.getBackground()).getCornerRadii()[2], 0);
        touch(bubble, MotionEvent.ACTION_DOWN, 250, 300);
        touch(bubble, MotionEvent.ACTION_UP, 100, 300);
        assertEquals(3, ((WindowManager.LayoutParams) bubble.getLayoutParams()).x);
        assertEquals(0, ((GradientDrawable) bubble.getBackground()).getCornerRadii()[0], 0);
    }
}
