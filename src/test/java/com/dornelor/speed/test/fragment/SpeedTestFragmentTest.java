/*
 * Exercises SpeedTestFragment, the first page of MainActivity's pager, against a local SpeedServer
 * shared by the whole class. It covers a full run on wifi, a run left in the background, a
 * download link that fails, the connection alerts, the gauge's rate bands, the full-screen ad
 * interval, and the ping, download and upload tasks on their own. Most waits keep the looper clock
 * frozen and move it on only through idle, so the run's delayed watchdogs fire only when a test
 * lets them.
 */
package com.dornelor.speed.test.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.dornelor.speed.test.R;
import com.dornelor.speed.test.TestSupport;
import com.dornelor.speed.test.model.SpeedRecord;
import com.dornelor.speed.test.myactivity.HistoricalDetailsActivity;
import com.dornelor.speed.test.myactivity.MainActivity;
import com.dornelor.speed.test.task.DownloadTask;
import com.dornelor.speed.test.task.PingTask;
import com.dornelor.speed.test.task.SpeedTestTask;
import com.dornelor.speed.test.util.SharedPrefs;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import speedserver.SpeedServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestFragmentTest {
    /**
     * One server for every test in the class, built with 4 * 1024 * 1024 and stopped after the
     * last test.
     */
    private static SpeedServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private SpeedTestFragment page;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SpeedServer(4 * 1024 * 1024).use();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id plus the
        // position, so this finds page 0 of the pager al.
        page = (SpeedTestFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.al + ":0");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    private void network(int type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A negative type means no active network at all; any other type is a connected network of
        // that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private TextView view(int id) {
        return page.getView().findViewById(id);
    }

    /**
     * Reads false until a run has saved its record.
     */
    private boolean saved() {
        return app.getSharedPreferences("speedtext", 0).getBoolean("datachange", false);
    }

    private static void idle(long seconds) {
        // Moves the looper clock on, running every delayed post that falls due within that many
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void wholeRunOnWifiSavesTheRecordAndOpensTheDetails() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        TextView start = view(R.id.ee);
        // Starting a run must relabel and disable the button at once, before any looper time
        // passes.
        start.performClick();
        assertEquals(app.getString(R.string.av), start.getText().toString());
        assertFalse(start.isEnabled());
        final Intent[] details = new Intent[1];
        // The looper's clock stands still, so the run's watchdogs are still due 10 s on.
        TestSupport.waitUntil(() -> (details[0] = shadowOf(app).getNextStartedActivity()) != null, 40000, Duration.ZERO);
        assertEquals(HistoricalDetailsActivity.class.getName(), details[0].getComponent().getClassName());
        SpeedRecord shown = (SpeedRecord) details[0].getSerializableExtra("listItemData");
        // Both phases must have measured a positive rate against the local server.
        assertTrue(shown.getDownloadSpeed() > 0 && shown.getUploadSpeed() > 0);
        assertTrue(start.isEnabled());
        assertEquals(app.getString(R.string.au), start.getText().toString());
        // The saving thread sets "datachange" last, after the record is committed.
        TestSupport.waitUntil(this::saved, 40000, Duration.ZERO);
        String saved = app.getSharedPreferences("speedtext_history", 0).getString("gsonStr", null);
        // The first stored record must hold exactly the download speed the details screen
        // received.
        assertEquals(shown.getDownloadSpeed(), new JsonParser().parse(saved).getAsJsonArray().get(0)
                .getAsJsonObject().get("downloadSpeed").getAsDouble(), 0);

        // The first run's watchdogs leave the next run alone: its ping, 3 s long, is not cancelled.
        idle(5);
        start.performClick();
        // Five seconds and then six put the first run's watchdogs, due 10 s on, inside this span
        // while the new ping is still running.
        idle(6);
        // cancelled is read by reflection from the fragment's private pingTester.
        assertFalse((boolean) TestSupport.get(TestSupport.get(page, "pingTester"), "cancelled"));
        // Leaving the screen drops the run: no watchdog moves it on to a new download.
        Object download = TestSupport.get(page, "downloadTester");
        controller.pause().stop().destroy();
        // 30 s is past every watchdog delay, so any that outlived the destroy would have replaced
        // downloadTester.
        idle(30);
        assertSame(download, TestSupport.get(page, "downloadTester"));
    }

    @Test
    public void aRunLeftInTheBackgroundGoesOnSavesAndFreesTheButton() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        TextView start = view(R.id.ee);
        start.performClick();
        // Paused straight after the click, before the looper has delivered the ping's result.
        controller.pause();
        // The ping's result is dropped while paused; its watchdog moves the run on.
        ((PingTask) TestSupport.get(page, "pingTester")).join();
        // Ten seconds of looper time let that watchdog fire.
        idle(10);
        // The clock then stands still while the download and upload finish in the background.
        TestSupport.waitUntil(start::isEnabled, 40000, Duration.ZERO);
        TestSupport.waitUntil(this::saved, 40000, Duration.ZERO);
        // No details screen is opened for a run that finished while paused.
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.resume();
        // After resume the button keeps its idle label instead of a running one.
        assertEquals(app.getString(R.string.au), start.getText().toString());
    }

    @Test
    public void aMissingDownloadLinkMovesOnToUploadOnce() throws Exception {
        // Points the download at the server's /missing path, so the download fails.
        System.setProperty("speed.download.url", server.url("/missing"));
        network(ConnectivityManager.TYPE_WIFI);
        view(R.id.ee).performClick();
        // The download thread is created only after the ping, so it is polled for first.
        // DownloadTask is a Thread, and joining it waits for its whole attempt, error report
        // included.
        TestSupport.waitUntil(() -> TestSupport.get(page, "downloadTester") != null, 40000, Duration.ZERO);
        ((Thread) TestSupport.get(page, "downloadTester")).join();
        server.use();
        // Every upload the download's reports started has begun by now.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SpeedTestTask) {
                // Joining every live SpeedTestTask waits for all uploads, so a second upload, if
                // one started, would also have opened details and fail the check below.
                thread.join();
            }
        }
        TestSupport.waitUntil(this::saved, 40000, Duration.ZERO);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one details screen: the first poll finds it and the second finds none.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alertsWithoutConnectionAndOffWifi() throws Exception {
        // With no active network the click must show alert a8 instead of starting.
        network(-1);
        TextView start = view(R.id.ee);
        start.performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.a8), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming that alert leaves the button at its idle label, so no run started.
        assertEquals(app.getString(R.string.au), start.getText().toString());
        assertFalse(alert.isShowing());

        // On mobile data the alert is b3, and confirming it starts the run, shown by the running
        // label av.
        network(ConnectivityManager.TYPE_MOBILE);
        start.performClick();
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.b3), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After this check, the ping that run started is cancelled so it does not outlive the
        // test.
        assertEquals(app.getString(R.string.av), start.getText().toString());
        ((PingTask) TestSupport.get(page, "pingTester")).cancel();
    }

    @Test
    public void gaugeFollowsTheRateBands() throws Exception {
        // startDownloadTest is private, so it is called through reflection.
        Method startDownload = SpeedTestFragment.class.getDeclaredMethod("startDownloadTest");
        startDownload.setAccessible(true);
        // The real download reports nothing while the page is paused, and it has ended before the
        // test's own rates are fed.
        Field paused = SpeedTestFragment.class.getDeclaredField("paused");
        paused.setAccessible(true);
        paused.set(page, true);
        startDownload.invoke(page);
        DownloadTask task = (DownloadTask) TestSupport.get(page, "downloadTester");
        task.cancel();
        task.join();
        paused.set(page, false);
        // The listener the fragment gave the task is fed rates directly, as if the download had
        // measured them.
        DownloadTask.ProgressListener listener = (DownloadTask.ProgressListener) TestSupport.get(task, "listener");
        Object scale = TestSupport.get(page, "scaleView");
        // One unit is 128 * 1024 * 8 = 1,048,576.
        double unit = 128 * 1024 * 8;
        double[] rates = {unit, 3 * unit, 5 * unit, 20 * unit, 30 * unit, 40 * unit, 100 * unit};
        // Expected needle steps out of 240: 1 unit gives 24, 3 give 36, 5 give 48, 20 give 120, 30
        // give 144, 40 give 168, and 100 fill the dial at 240.
        float[] steps = {24, 36, 48, 120, 144, 168, 240};
        for (int i = 0; i < rates.length; i++) {
            listener.onProgress(rates[i]);
            // 300 ms of looper time lets each needle animation reach its end, so position must
            // equal the step exactly.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(steps[i], (float) TestSupport.get(scale, "position"), 0);
        }
    }

    @Test
    public void fullAdWaitsForTheFirstCallThenForItsInterval() {
        // The first call shows no ad; the second, with no interval configured, shows one under
        // full_finish.
        page.showFullAdIfDue("full_finish", "full_finish_interval");
        assertTrue(AndroidSdk.calls.isEmpty());
        page.showFullAdIfDue("full_finish", "full_finish_interval");
        assertEquals(List.of("showFullAd:full_finish"), AndroidSdk.calls);
        // An interval of 60 in the extra data holds back a call made right after the last ad.
        AndroidSdk.extraData = "{\"full_finish_interval\":60}";
        page.showFullAdIfDue("full_finish", "full_finish_interval");
        assertEquals(1, AndroidSdk.calls.size());
        // Storing a time 61,000 ms ago under the interval key puts it past the 60 s interval, so
        // the next call shows a second ad.
        SharedPrefs.put(app, "full_finish_interval", System.currentTimeMillis() - 61000);
        page.showFullAdIfDue("full_finish", "full_finish_interval");
        assertEquals(2, AndroidSdk.calls.size());
    }

    @Test
    public void pingReadsTheAverageDownloadReportsAMissingLinkAndUploadRunsAfterACancel() throws Exception {
        List<String> heard = new ArrayList<>();
        PingTask.PingListener pings = new PingTask.PingListener() {
            public void onResult(String result) {
                heard.add("avg " + result);
            }

            public void onError() {
                heard.add("ping error");
            }
        };
        PingTask ping = new PingTask();
        ping.setListener(pings);
        // ping() reports through the listener before it returns, as the checks below rely on.
        ping.ping();
        // An empty host makes the second ping report an error; the property is set back right
        // after.
        System.setProperty("speed.ping.host", "");
        ping.ping();
        System.setProperty("speed.ping.host", "127.0.0.1");
        // The average must be heard as whole digits.
        assertTrue(heard.get(0).matches("avg \\d+"));
        assertEquals("ping error", heard.get(1));

        System.setProperty("speed.download.url", server.url("/missing"));
        DownloadTask download = new DownloadTask();
        download.setListener(new DownloadTask.ProgressListener() {
            public void onProgress(double speed) {
                heard.add("progress");
            }

            public void onError() {
                heard.add("download error");
            }

            public void onFinish() {
                heard.add("finish");
            }
        });
        // run() is called directly, so the download ends on this thread before the checks.
        download.run();
        server.use();
        // A missing link gives only an error, with no progress and no finish.
        assertEquals(List.of("download error"), heard.subList(2, 3));
        assertFalse(heard.contains("finish") || heard.contains("progress"));

        // A cancelled upload leaves the next one free to run.
        new SpeedTestTask().cancel();
        SpeedTestTask upload = new SpeedTestTask();
        upload.setListener(new SpeedTestTask.SpeedTestListener() {
            public void onProgress(double speed) {
            }

            public void onFinish(double result) {
                heard.add("upload " + (result > 0));
            }

            public void onError() {
                heard.add("upload error");
            }
        });
        // Run directly, the upload has reported its result by the next line.
        upload.run();
        assertEquals("upload true", heard.get(heard.size() - 1));
    }
}
