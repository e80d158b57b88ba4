/*
 * Drives HistoricalDetailsActivity under Robolectric with a SpeedRecord passed in its intent, then
 * checks the text it shows, the sample lists it gives two graph views, and its close button. Each
 * test builds the record through open, which launches the activity to the resumed state, and then
 * reads views by id. Graph data is filled in later, so the tests poll the cb view's data field
 * before reading either graph. Statics are reset after every test so one launch cannot leak into
 * the next.
 */
package com.dornelor.speed.test.myactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dornelor.speed.test.R;
import com.dornelor.speed.test.TestSupport;
import com.dornelor.speed.test.model.SpeedRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoricalDetailsActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    /**
     * Builds the record the activity reads from the listItemData extra: upload is half the
     * download rate, timeUsed is 2999, and both sample lists hold 1.0 in the given counts. setup()
     * runs the activity through create, start and resume before it is returned.
     */
    private static HistoricalDetailsActivity open(double down, String ip, int downSamples, int upSamples) {
        SpeedRecord record = new SpeedRecord();
        record.setDownloadRate(down);
        record.setUploadRate(down / 2);
        record.setTimeUsed(2999);
        record.setIpAddress(ip);
        // nCopies returns an immutable list, so it is copied into an ArrayList to give the record
        // a mutable one.
        record.setDownloadSamples(new ArrayList<>(Collections.nCopies(downSamples, 1.0)));
        record.setUploadSamples(new ArrayList<>(Collections.nCopies(upSamples, 1.0)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoricalDetailsActivity.class)
                .putExtra("listItemData", record);
        return Robolectric.buildActivity(HistoricalDetailsActivity.class, intent).setup().get();
    }

    private static String text(HistoricalDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRecordWithItsExternalIpAndReducedGraphs() throws Exception {
        HistoricalDetailsActivity details = open(102400, "203.0.113.7", 45, 60);
        assertEquals("0.1mbps", text(details, R.id.b1));
        assertEquals("0.05mbps", text(details, R.id.fm));
        // The b3 estimate is 819200 divided by the rate, cut to whole seconds: 819200 / 102400 = 8
        // gives "8s". At the same rate b4 shows 20s.
        assertEquals("8s", text(details, R.id.b3));
        assertEquals("20s", text(details, R.id.b4));
        // A timeUsed of 2999 shows as "2s", so the elapsed time is cut down to whole seconds, not
        // rounded.
        assertEquals("2s", text(details, R.id.f7));
        assertEquals("203.0.113.7", text(details, R.id.bw));
        assertEquals("203.0.113.7", text(details, R.id.bd));
        // 45 samples group by 2 into 23 points; 60 upload samples group by 2 into 30.
        TestSupport.idleUntil(() -> ((List<?>) TestSupport.get(details.findViewById(R.id.cb), "data")).size() > 0, 40000);
        assertEquals(23, ((List<?>) TestSupport.get(details.findViewById(R.id.ca), "data")).size());
        assertEquals(30, ((List<?>) TestSupport.get(details.findViewById(R.id.cb), "data")).size());
        // The f_ view closes the screen by finishing the activity.
        details.findViewById(R.id.f_).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void withoutExternalIpHidesItsRowAndShowsTheWifiAddress() throws Exception {
        HistoricalDetailsActivity details = open(0, null, 5, 5);
        assertEquals(View.GONE, details.findViewById(R.id.be).getVisibility());
        assertEquals("0.0.0.0", text(details, R.id.bw));
        assertEquals("", text(details, R.id.b3));
        TestSupport.idleUntil(() -> ((List<?>) TestSupport.get(details.findViewById(R.id.cb), "data")).size() > 0, 40000);
        // Five samples are not reduced, so the activity keeps the very same list object rather
        // than building a grouped copy.
        assertSame(TestSupport.get(details, "downloadList"), TestSupport.get(details, "downloadSamples"));
    }

    @Test
    public void timeEstimatesUseMinutesAndHours() {
        // Each rate is 819200 over a value half a second past the target, so truncation lands on
        // 125 s, 3725 s and 60 s. The last case shows that exactly 60 s stays "60s" and does not
        // roll into minutes.
        HistoricalDetailsActivity minutes = open(819200 / 125.5, "x", 1, 1);
        assertEquals("2m5s", text(minutes, R.id.b3));
        assertEquals("5m21s", text(minutes, R.id.b4));
        HistoricalDetailsActivity hours = open(819200 / 3725.5, "x", 1, 1);
        assertEquals("1h2m5s", text(hours, R.id.b3));
        assertEquals("2h38m57s", text(hours, R.id.b4));
        assertEquals("60s", text(open(819200 / 60.5, "x", 1, 1), R.id.b3));
    }
}
