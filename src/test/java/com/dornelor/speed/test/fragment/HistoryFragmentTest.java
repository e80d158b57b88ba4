/*
 * Checks MainActivity's history page against records seeded into shared preferences. It covers row
 * contents in both speed units, reuse of recycled rows, swipe-to-delete that also rewrites the
 * stored list, and opening the details screen for a row.
 */
package com.dornelor.speed.test.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelor.speed.test.R;
import com.dornelor.speed.test.TestSupport;
import com.dornelor.speed.test.model.SpeedRecord;
import com.dornelor.speed.test.myactivity.HistoricalDetailsActivity;
import com.dornelor.speed.test.myactivity.MainActivity;
import com.dornelor.speed.test.myview.YzzTab;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    /**
     * Builds a record stamped with the current time and a fixed address, so rows differ only by
     * network name and rates.
     */
    static SpeedRecord record(String network, double down, double up) {
        SpeedRecord record = new SpeedRecord();
        record.setTime(System.currentTimeMillis());
        record.setNetworkName(network);
        record.setIpAddress("203.0.113.7");
        record.setDownloadRate(down);
        record.setUploadRate(up);
        return record;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void listsSavedRecordsInBothUnitsDeletesOneAndOpensAnother() throws Exception {
        // Seeds the stored history as Gson JSON before MainActivity is built: home at 2 ×
        // 1,048,576 down and office at 512 × 1024.
        app.getSharedPreferences("speedtext_history", 0).edit().putString("gsonStr", new Gson().toJson(
                Arrays.asList(record("home", 2 * 1048576, 1048576), record("office", 512 * 1024, 256 * 1024)))).commit();
        // Clicking the second tab of the bar ex shows the history page; its rows appear only after
        // the looper runs, hence the wait below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((YzzTab) main.findViewById(R.id.ex)).getChildAt(1).performClick();
        ListView list = main.findViewById(R.id.cg);
        TestSupport.idleUntil(() -> list.getChildCount() == 2, 40000);
        View first = list.getChildAt(0);
        assertEquals("home", text(first, R.id.bz));
        assertEquals("203.0.113.7", text(first, R.id.c1));
        // In mbps, 2,097,152 is expected as 2.0, that is divided by 1,048,576.
        assertEquals("2.0", text(first, R.id.c0));
        assertEquals("mbps", ((TextView) main.findViewById(R.id.bn)).getText().toString());
        // A row made for the second record and reused for the first opens the first.
        View reused = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(0, reused, list).findViewById(R.id.cd).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("home", ((SpeedRecord) opened.getSerializableExtra("listItemData")).getServer());
        // Tapping eu switches the unit; after the looper runs, the same rate reads 2048.0 in kb/s,
        // that is divided by 1024.
        main.findViewById(R.id.eu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2048.0", text(list.getChildAt(0), R.id.c0));
        assertEquals("kb/s", ((TextView) main.findViewById(R.id.bo)).getText().toString());

        View surface = first.findViewById(R.id.cd);
        // A left swipe on the row: down at x 300, moves every 30 px from 280 to 100, then up at
        // 100.
        touch(first, MotionEvent.ACTION_DOWN, 300);
        for (float x = 280; x >= 100; x -= 30) {
            touch(first, MotionEvent.ACTION_MOVE, x);
        }
        touch(first, MotionEvent.ACTION_UP, 100);
        // The front surface must end slid left by exactly the delete button's width, within 1 px.
        assertEquals(-first.findViewById(R.id.et).getWidth(), surface.getTranslationX(), 1);
        first.findViewById(R.id.et).performClick();
        // Deleting removes the row; the wait covers the list being refreshed.
        TestSupport.idleUntil(() -> list.getChildCount() == 1, 40000);
        // The row that remains must show closed, with no swipe offset carried over from the
        // deleted one.
        assertEquals(0, list.getChildAt(0).findViewById(R.id.cd).getTranslationX(), 0);
        String saved = app.getSharedPreferences("speedtext_history", 0).getString("gsonStr", null);
        // The stored JSON is rewritten with one record left.
        assertEquals(1, new JsonParser().parse(saved).getAsJsonArray().size());

        // The remaining row is office, so tapping it must open HistoricalDetailsActivity with that
        // record.
        list.getChildAt(0).findViewById(R.id.cd).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(HistoricalDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("office", ((SpeedRecord) details.getSerializableExtra("listItemData")).getServer());
    }
}
