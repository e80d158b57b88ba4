/*
 * Tests NotificationService, which posts notification 102 with the current download rate as its
 * text, and the e7 drawer row in MainActivity that turns it off and on. The service is built from
 * the intent the application already started, and its ticks fall every 2 s of looper time.
 * TrafficStats is shadowed so each test can set the byte total a tick reads. Rates are checked
 * against the gap between two lastTime readings rather than a fixed period.
 */
package com.dornelor.speed.test.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.dornelor.speed.test.R;
import com.dornelor.speed.test.TestSupport;
import com.dornelor.speed.test.myactivity.MainActivity;
import com.dornelor.speed.test.util.AppStoreHelper;
import com.dornelor.speed.test.util.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.AppTrafficStats.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    /**
     * Reads the text line of notification 102, the id the service posts under.
     */
    private CharSequence posted() {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(102);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void startedByTheAppItPostsTheRateOfEachTick() throws Exception {
        // The application started the service while it was starting up, so that intent is already
        // queued before the test does anything.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        ShadowTrafficStats.setTotalRxBytes(1000000);
        NotificationService service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1).get();
        // The first tick is due 2 s after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        long firstTick = (long) TestSupport.get(service, "lastTime");
        // 409600 more bytes arrive before the next tick; with a 2000 ms gap, the expected text
        // would be formatted from 204800.
        ShadowTrafficStats.setTotalRxBytes(1000000 + 409600);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        long interval = (long) TestSupport.get(service, "lastTime") - firstTick;
        assertEquals(AppStoreHelper.formatSpeed(409600 * 1000 / interval), posted().toString());
        // No new bytes arrive by the third tick, so the shown rate falls to "0B/s".
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("0B/s", posted().toString());
    }

    @Test
    public void drawerRowTurnsItOffClearingTheNotificationAndOnAgain() {
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNotNull(posted());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Turning the row off stores false under TONGZHILAN_SWITCH and stops the service;
        // destroying the service then removes notification 102.
        main.findViewById(R.id.e7).performClick();
        assertFalse(SharedPrefs.getBoolean(app, "TONGZHILAN_SWITCH", true));
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(102));
        shadowOf(app).clearStartedServices();
        // Turning the row back on starts the service again with a from extra of notification.
        main.findViewById(R.id.e7).performClick();
        assertTrue(SharedPrefs.getBoolean(app, "TONGZHILAN_SWITCH", false));
        assertEquals("notification", shadowOf(app).getNextStartedService().getStringExtra("from"));
    }
}
