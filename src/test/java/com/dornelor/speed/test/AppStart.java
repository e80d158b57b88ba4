/*
 * Drives the launch flow end to end and prints what happens instead of asserting. It starts a
 * local speed server, builds the splash and pumps the main looper until the splash starts another
 * activity. It then builds that activity from the same intent and dumps every visible text on its
 * window.
 */
package com.dornelor.speed.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornelor.speed.test.myactivity.LoadingActivity;
import com.dornelor.speed.test.myactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import speedserver.SpeedServer;

/**
 * The app's start, as Android does it, with Robolectric as host: the application from the
 * manifest, the launcher LoadingActivity until it opens MainActivity, then what that screen
 * shows. Not a test of the suite; run it with mvn -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // A local SpeedServer built with 1024 * 1024 serves the run and is stopped at the end.
        SpeedServer server = new SpeedServer(1024 * 1024).use();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        final LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // A one-slot array lets the lambda store the started intent, since a lambda may capture
        // only effectively final locals.
        final Intent[] next = new Intent[1];
        // Waits up to 40 s of real time, with the looper clock moving on 20 ms a round so delayed
        // posts on the splash can fire.
        TestSupport.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 40000);
        System.out.println("splash: " + ((TextView) splash.findViewById(R.id.ce)).getText()
                + ", then " + next[0].getComponent().getShortClassName() + (splash.isFinishing() ? ", splash finished" : ""));
        // Passing the splash's intent hands its extras to MainActivity as a real launch would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        System.out.println("main screen shows:");
        print(main.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped, whether it is INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
