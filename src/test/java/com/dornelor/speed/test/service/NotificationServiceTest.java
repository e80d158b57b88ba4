package com.dornelor.speed.test.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.dornelor.speed.test.TestSupport;
import com.dornelor.speed.test.util.AppStoreHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    private CharSequence posted() {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(102);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void startedByTheAppItPostsTheRateOfEachTick() throws Exception {
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        ShadowTrafficStats.setTotalRxBytes(1000000);
        NotificationService service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        long firstTick = (long) TestSupport.get(service, "lastTime");
        ShadowTrafficStats.setTotalRxBytes(1000000 + 409600);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        long interval = (long) TestSupport.get(service, "lastTime") - firstTick;
        assertEquals(AppStoreHelper.formatSpeed(409600 * 1000 / interval), posted().toString());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("0B/s", posted().toString());
    }
}
