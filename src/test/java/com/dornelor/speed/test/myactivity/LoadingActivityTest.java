/*
 * Runs LoadingActivity under Robolectric and checks that its three animation stages play through,
 * the name is typed into ce, MainActivity is started and the splash finishes. It also checks that
 * pressing back mid-splash finishes the splash without starting anything. Timed callbacks drive
 * the stages and the typing, so the tests advance the main looper by hand while they poll.
 */
package com.dornelor.speed.test.myactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dornelor.speed.test.R;
import com.dornelor.speed.test.TestSupport;
import com.dornelor.speed.test.myview.MyScaleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void splashPlaysItsThreeStagesTypesTheNameAndOpensMain() throws Exception {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        MyScaleView scale = splash.findViewById(R.id.df);
        // A one-slot array lets the polling lambda store the started intent; a plain local would
        // have to be effectively final.
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 40000);
        // Each stage's end starts the next; the third's starts the typing, and the needle rests at 240.
        assertEquals(3, TestSupport.get(splash, "animStep"));
        assertEquals(240f, TestSupport.get(scale, "position"));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(splash.getString(R.string.a3), ((TextView) splash.findViewById(R.id.ce)).getText().toString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheSplashOpensNothing() throws Exception {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // At 700 ms in, the splash is still running when back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        splash.onBackPressed();
        // Advances the looper 5 s in 50 ms steps, with short real sleeps between steps. That is
        // long enough for every stage to have ended had back not stopped it.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
