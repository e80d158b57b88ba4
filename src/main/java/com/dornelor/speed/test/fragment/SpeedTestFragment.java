/*
 * Runs a network test in three phases: a ping, then a download, then an upload, each started from
 * the end of the one before. Each phase has a watchdog posted on a main-thread handler that moves
 * the run on, or ends it, when its tester has reported nothing in time. A flag set by the tester's
 * callbacks stands that watchdog down. Callbacks keep raw rates and samples in fields and do their
 * view work through runOnUiThread. A finished upload saves the run as JSON in preferences and,
 * unless the fragment is paused, opens the details screen.
 */
package com.dornelor.speed.test.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dornelor.speed.test.R;
import com.dornelor.speed.test.model.SpeedRecord;
import com.dornelor.speed.test.task.DownloadTask;
import com.dornelor.speed.test.task.PingTask;
import com.dornelor.speed.test.task.SpeedTestTask;
import com.dornelor.speed.test.myactivity.HistoricalDetailsActivity;
import com.dornelor.speed.test.myview.MyScaleView;
import com.dornelor.speed.test.util.AppStoreHelper;
import com.dornelor.speed.test.util.NetworkUtil;
import com.dornelor.speed.test.util.SharedPrefs;
import com.dornelor.speed.test.util.FontManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class SpeedTestFragment extends LazyFragment implements View.OnClickListener {

    private MyScaleView scaleView;
    private TextView startButton;
    private TextView pingText;
    private TextView downloadText;
    private TextView uploadText;
    /**
     * Suffix for every rate text. Both choices are four characters, which is why rate texts pass 4
     * to setSpannedText.
     */
    private String unit = "mbps";
    /**
     * Ping as shown, without "ms". It holds "0.0" after a timed-out or failed ping and goes into
     * the records as is.
     */
    private String pingValue = "0.0";
    /**
     * Last raw download rate as the tester reported it, before unit conversion. It is saved with
     * the record and re-rendered by setMbpsUnit.
     */
    private double downloadRate;
    /**
     * Scratch value shared by every rate display. It is only read right after being set on the UI
     * thread.
     */
    private double displayRate;
    /**
     * Gauge position of the last move. Each move starts from here, and every phase resets it to 0.
     */
    private int prevScale;
    private int scale;
    private double uploadRate;
    private PingTask pingTester;
    private DownloadTask downloadTester;
    private SpeedTestTask uploadTester;
    private Handler handler;
    /**
     * Phase flags. Each is reset when its phase starts and set by any callback of its tester, so
     * that phase's watchdog then does nothing.
     */
    private boolean pingReceived;
    private boolean downloadFinished;
    /**
     * True between onPause and onResume. Callbacks then skip most UI work, but the run itself
     * keeps going.
     */
    private boolean paused;
    private boolean uploadFinished;
    private SharedPreferences prefs;
    /**
     * Sample series for the current run, each starting with a 0.0 entry. Both the saved record and
     * the shown record are filled from these fields.
     */
    private ArrayList<Double> uploadSamples;
    private ArrayList<Double> downloadSamples;
    /**
     * Wall-clock start of the whole run, ping included, used for the time a run took.
     */
    private long startTime;
    /**
     * Filled by SiteInfoThread on a background thread and not cleared between runs. A run that
     * ends before the lookup finishes keeps the earlier value, or null on the first run.
     */
    private String ipAddress;
    private String networkName;
    /**
     * Chooses the unit: true divides raw rates by 1024 twice for mbps, false divides once for
     * kb/s.
     */
    private boolean mbpsUnit;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, so a returning fragment reuses it.
        // initViews still runs each time to re-bind the fields and make a new handler.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.b5, null);
        }
        activity = getActivity();
        initViews(rootView);
        scaleView.setsNums(new int[]{0, 1, 5, 10, 15, 20, 30, 40, 60, 80, 100});
        initListeners();
        refreshTexts();
        return rootView;
    }

    private void initViews(View rootView) {
        prefs = getContext().getSharedPreferences("speedtext_history", Context.MODE_PRIVATE);
        handler = new Handler();
        scaleView = (MyScaleView) rootView.findViewById(R.id.df);
        startButton = (TextView) rootView.findViewById(R.id.ee);
        pingText = (TextView) rootView.findViewById(R.id.d5);
        downloadText = (TextView) rootView.findViewById(R.id.b2);
        uploadText = (TextView) rootView.findViewById(R.id.fn);
    }

    private void initListeners() {
        startButton.setOnClickListener(this);
    }

    private void refreshTexts() {
        // The unit choice comes from the stored SWITCH_UNIT switch and defaults to mbps when it
        // was never set.
        mbpsUnit = SharedPrefs.getBoolean(getContext(), "SWITCH_UNIT", true);
        if (mbpsUnit) {
            unit = "mbps";
        } else {
            unit = "kb/s";
        }
        // All three texts restart at zero each time the view is created. Rates held in fields are
        // not shown again here.
        setSpannedText(pingText, "0.0ms", 2);
        setSpannedText(downloadText, 0.0 + unit, 4);
        setSpannedText(uploadText, 0.0 + unit, 4);
    }

    /**
     * Styles the number and its suffix differently: the first length minus lastCount characters
     * get the title style, and the last lastCount get the body style. For "0.0mbps" with lastCount
     * 4, the split is "0.0" and "mbps". str must be at least lastCount long, or the span bound
     * goes negative.
     */
    private void setSpannedText(final TextView textView, final String str, int lastCount) {
        Spannable span = new SpannableString(str);
        span.setSpan(FontManager.getInstance(getContext()).createTitleView(), 0, str.length() - lastCount, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(FontManager.getInstance(getContext()).createBodyView(), str.length() - lastCount, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ee) {
            // Offline shows a message-only alert whose OK just closes it. A connection that isn't
            // Wi-Fi shows a titled alert whose OK starts the test anyway.
            if (!NetworkUtil.isConnected(getContext())) {
                showAlert(getString(R.string.a8), getString(R.string.ao), false);
                return;
            }
            if (!NetworkUtil.isWifi(getContext())) {
                showAlert(getString(R.string.b4), getString(R.string.b3), true);
                return;
            }
            startTest();
        }
    }

    private void startTest() {
        Log.e("chfq", "==speedtest==");
        // The button stays disabled for the whole run. Only the upload phase frees it again: on
        // finish, on error or through its watchdog.
        startButton.setText(getString(R.string.av));
        startButton.setBackgroundResource(R.drawable.ee);
        startButton.setEnabled(false);
        startTime = System.currentTimeMillis();
        // Drops the watchdogs an earlier run left, so they cannot act on this run's testers.
        handler.removeCallbacksAndMessages(null);
        // Gauge and texts go back to zero before the new run starts.
        scaleView.moveTo(0, 0, 0, 0);
        setSpannedText(pingText, "0.0ms", 2);
        setSpannedText(downloadText, 0.0 + unit, 4);
        setSpannedText(uploadText, 0.0 + unit, 4);
        startPingTest();
        // The address and network name are looked up in parallel with the test and are only read
        // when the upload ends.
        new SiteInfoThread().start();
    }

    /**
     * Fetches the public address and network name off the main thread and writes them straight
     * into the fragment fields, with no handoff to the UI thread.
     */
    class SiteInfoThread extends Thread {

        @Override
        public void run() {
            super.run();
            ipAddress = AppStoreHelper.getPublicIp();
            networkName = AppStoreHelper.getNetworkName(getContext());
        }
    }

    private void showAlert(String title, String msg, final boolean isTest) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A test alert shows both title and message. Otherwise the title argument becomes the only
        // message, and msg is not shown.
        if (isTest) {
            builder.setTitle(title);
            builder.setMessage(msg);
        } else {
            builder.setMessage(title);
        }
        builder.setPositiveButton(getString(R.string.ao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // OK goes straight to startTest, past the network checks in onClick, so the test
                // runs on the non-Wi-Fi connection.
                if (isTest) {
                    startTest();
                }
            }
        });
        builder.create().show();
    }

    private void startPingTest() {
        pingTester = new PingTask();
        pingReceived = false;
        // Ping watchdog. After 10 s with no result or error, it cancels the tester, shows 0.0 ms
        // and moves on to download. It runs on the handler's main thread, so it touches the views
        // directly.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!pingReceived) {
                    pingTester.cancel();
                    pingValue = "0.0";
                    setSpannedText(pingText, pingValue + "ms", 2);
                    startDownloadTest();
                }
            }
        }, 10000);

        pingTester.setListener(new PingTask.PingListener() {
            @Override
            public void onResult(final String delay) {
                Log.e("chfq", "==delay==" + delay);
                // Set after the paused check, so a result dropped while paused leaves the watchdog
                // to move the run on to download.
                if (paused) {
                    return;
                }
                pingReceived = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSpannedText(pingText, delay + "ms", 2);
                        pingValue = delay;
                        startDownloadTest();
                    }
                });

            }

            @Override
            public void onError() {
                Log.e("chfq", "==onError==");
                if (paused) {
                    return;
                }
                // An error counts as an answer: the watchdog stands down, and download starts with
                // a 0.0 ping.
                pingReceived = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pingValue = "0.0";
                        setSpannedText(pingText, pingValue + "ms", 2);
                        startDownloadTest();
                    }
                });
            }
        });
        pingTester.start();
    }

    private void startDownloadTest() {
        Log.e("chfq", "==setDown==");
        prevScale = 0;
        scale = 0;
        downloadTester = new DownloadTask();
        // Each phase starts its series with a 0.0 sample, so a run with no nonzero progress still
        // has one point.
        if (downloadSamples == null) {
            downloadSamples = new ArrayList<>();
            downloadSamples.add(0.0);
        } else {
            downloadSamples.clear();
            downloadSamples.add(0.0);
        }
        downloadFinished = false;

        // Download watchdog. After 15 s with no callback at all, it cancels the tester, starts
        // upload and shows a toast. Any single progress call stands it down.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!downloadFinished) {
                    downloadTester.cancel();
                    startUploadTest();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), getString(R.string.a8), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }, 15000);

        downloadTester.setListener(new DownloadTask.ProgressListener() {
            // The task reports an error for each missing link and again at its end, or an error
            // and then its finish, so only the first of these moves the run on to upload.
            private boolean movedOn;

            @Override
            public void onProgress(final double rate) {
                // Set before the paused check, unlike in ping, so the watchdog stands down even
                // while paused.
                downloadFinished = true;
                if (paused) {
                    return;
                }
                downloadRate = rate;
                // Zero rates are shown but left out of the sample series.
                if (rate != 0) {
                    downloadSamples.add(rate);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a raw rate of 3,145,728 shows as 3.0mbps, or as 3072.0kb/s
                        // with the other unit.
                        if (mbpsUnit) {
                            displayRate = AppStoreHelper.round((rate / 1024.0) / 1024.0, 2);
                        } else {
                            displayRate = AppStoreHelper.round(rate / 1024.0, 2);
                        }
                        setSpannedText(downloadText, displayRate + unit, 4);

                        // The gauge is piecewise linear, 24 scale steps per label interval. For
                        // example, 1,048,576 maps to 24, 3,145,728 maps to 24 + 12 = 36, and
                        // 5,242,880 maps to 48.
                        if (rate <= 128 * 1024 * 8) {
                            scale = (int) Math.round(rate * 24 / (128 * 1024 * 8));
                        } else if (rate <= 640 * 1024 * 8) {
                            scale = 24 + (int) Math.round((rate - 128 * 1024 * 8) * 24 / (512 * 1024 * 8));
                        } else if (rate <= 2560 * 1024 * 8) {
                            // The third segment runs from 5,242,880 to 20,971,520 and reaches 120.
                            // The fourth reaches 168 at 41,943,040. The last segment has no upper
                            // bound, so the scale keeps rising with the rate.
                            scale = 48 + (int) Math.round((rate - 640 * 1024 * 8) * 24 / (640 * 1024 * 8));
                        } else if (rate <= 5120 * 1024 * 8) {
                            scale = 120 + (int) Math.round((rate - 2560 * 1024 * 8) * 24 / (1280 * 1024 * 8));
                        } else {
                            scale = 168 + (int) Math.round((rate - 5120 * 1024 * 8) * 24 / (2560 * 1024 * 8));
                        }
                        // Moves the gauge from the last position to the new one. prevScale then
                        // holds the new one for the next call.
                        scaleView.moveTo(prevScale, scale, 0, 100);
                        prevScale = scale;
                    }
                });

            }

            @Override
            public void onError() {

                downloadFinished = true;
                if (movedOn) {
                    return;
                }
                movedOn = true;
                Log.e("chfq", "==downonError==");
                // Upload starts even while paused; only the toast is skipped.
                startUploadTest();
                if (paused) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), getString(R.string.a8), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onFinish() {
                downloadFinished = true;
                Log.e("chfq", "==downFinish==");
                if (movedOn) {
                    return;
                }
                movedOn = true;
                startUploadTest();
            }
        });
        downloadTester.start();
    }


    private void startUploadTest() {
        Log.e("chfq", "==setUpLoad==");
        prevScale = 0;
        scale = 0;
        uploadTester = new SpeedTestTask();
        if (uploadSamples == null) {
            uploadSamples = new ArrayList<>();
            uploadSamples.add(0.0);
        } else {
            uploadSamples.clear();
            uploadSamples.add(0.0);
        }
        uploadFinished = false;

        // Upload watchdog. It cancels the tester, frees the start button and shows a toast when
        // nothing at all has arrived within 15 s.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!uploadFinished) {
                    uploadTester.cancel();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startButton.setEnabled(true);
                            startButton.setText(getString(R.string.au));
                            startButton.setBackgroundResource(R.drawable.ed);
                            Toast.makeText(getContext(), getString(R.string.a8), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }, 15000);

        uploadTester.setListener(new SpeedTestTask.SpeedTestListener() {
            @Override
            public void onProgress(final double rate) {
                // Same rule as download: the watchdog is stood down before the paused check.
                uploadFinished = true;
                if (paused) {
                    return;
                }
                uploadRate = rate;
                if (rate != 0) {
                    uploadSamples.add(rate);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mbpsUnit) {
                            displayRate = AppStoreHelper.round((rate / 1024.0) / 1024.0, 2);
                        } else {
                            displayRate = AppStoreHelper.round(rate / 1024.0, 2);
                        }
                        setSpannedText(uploadText, displayRate + unit, 4);

                        // Same gauge mapping as download. For example, 10,485,760 lands at 48 + 24
                        // = 72.
                        if (rate <= 128 * 1024 * 8) {
                            scale = (int) Math.round(rate * 24 / (128 * 1024 * 8));
                        } else if (rate <= 640 * 1024 * 8) {
                            scale = 24 + (int) Math.round((rate - 128 * 1024 * 8) * 24 / (512 * 1024 * 8));
                        } else if (rate <= 2560 * 1024 * 8) {
                            scale = 48 + (int) Math.round((rate - 640 * 1024 * 8) * 24 / (640 * 1024 * 8));
                        } else if (rate <= 5120 * 1024 * 8) {
                            scale = 120 + (int) Math.round((rate - 2560 * 1024 * 8) * 24 / (1280 * 1024 * 8));
                        } else {
                            scale = 168 + (int) Math.round((rate - 5120 * 1024 * 8) * 24 / (2560 * 1024 * 8));
                        }
                        scaleView.moveTo(prevScale, scale, 0, 100);
                        prevScale = scale;
                    }
                });

            }

            @Override
            public void onError() {
                Log.e("chfq", "==uploadonError==" + String.valueOf(activity));
                // All of this, the phase flag included, is set on the UI thread. The button is
                // freed even while paused, and only the toast depends on the paused flag.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadFinished = true;
                        startButton.setEnabled(true);
                        startButton.setText(getString(R.string.au));
                        startButton.setBackgroundResource(R.drawable.ed);
                        if (paused) {
                            return;
                        }
                        Toast.makeText(getContext(), getString(R.string.a8), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onFinish(final double rate) {
                Log.e("chfq", "==finishUploadRate==");
                uploadFinished = true;
                uploadSamples.add(rate);
                // Covers the whole run from startTest, ping and download included.
                final long timeUsed = System.currentTimeMillis() - startTime;
                // The record is saved and the button freed even while the fragment is paused. Only
                // the details screen and the ad are skipped then.
                saveRecord(rate, timeUsed);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mbpsUnit) {
                            displayRate = AppStoreHelper.round((rate / 1024.0) / 1024.0, 2);
                        } else {
                            displayRate = AppStoreHelper.round(rate / 1024.0, 2);
                        }
                        startButton.setEnabled(true);
                        startButton.setText(getString(R.string.au));
                        startButton.setBackgroundResource(R.drawable.ed);
                        setSpannedText(uploadText, displayRate + unit, 4);
                        if (rate <= 128 * 1024 * 8) {
                            scale = (int) Math.round(rate * 24 / (128 * 1024 * 8));
                        } else if (rate <= 640 * 1024 * 8) {
                            scale = 24 + (int) Math.round((rate - 128 * 1024 * 8) * 24 / (512 * 1024 * 8));
                        } else if (rate <= 2560 * 1024 * 8) {
                            scale = 48 + (int) Math.round((rate - 640 * 1024 * 8) * 24 / (640 * 1024 * 8));
                        } else if (rate <= 5120 * 1024 * 8) {
                            scale = 120 + (int) Math.round((rate - 2560 * 1024 * 8) * 24 / (1280 * 1024 * 8));
                        } else {
                            scale = 168 + (int) Math.round((rate - 5120 * 1024 * 8) * 24 / (2560 * 1024 * 8));
                        }
                        scaleView.moveTo(prevScale, scale, 0, 100);
                        prevScale = scale;
                        if (paused) {
                            return;
                        }
                        // The shown record is built from the same fields the save used, apart from
                        // the save's fixed net type, provider and time.
                        Intent intent = new Intent(getContext(), HistoricalDetailsActivity.class);
                        SpeedRecord record = new SpeedRecord();
                        record.setPing(pingValue);
                        record.setDownloadRate(downloadRate);
                        record.setUploadRate(rate);
                        record.setTimeUsed(timeUsed);
                        record.setIpAddress(ipAddress);
                        record.setNetworkName(networkName);
                        record.setDownloadSamples(downloadSamples);
                        record.setUploadSamples(uploadSamples);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("listItemData", record);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // The ad check runs only after the details screen has been started.
                        showFullAdIfDue("full_finish", "full_finish_interval");
                    }
                });
            }

        });
        uploadTester.start();

    }

    /**
     * Prepends this run to the stored history. The new record goes first, then every record
     * decoded from the stored "gsonStr" JSON array, and the whole list is written back, so history
     * stays newest-first. With no stored string, this run becomes the only entry. It runs on its
     * own thread and reads the fragment fields at that time, and commit writes synchronously on
     * that thread. Net type and provider are fixed strings, whatever the connection. Afterwards
     * the "datachange" flag is set for readers of the history.
     */
    private void saveRecord(final double uploadRate, final long timeUsed) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                ArrayList<SpeedRecord> list = new ArrayList<>();
                SpeedRecord speedRecord = new SpeedRecord();
                speedRecord.setNetType("wifi");
                speedRecord.setProvider("acme");
                speedRecord.setTime(AppStoreHelper.getCurrentTime());
                speedRecord.setTimeUsed(timeUsed);
                speedRecord.setDownloadRate(downloadRate);
                speedRecord.setUploadRate(uploadRate);
                speedRecord.setPing(pingValue);
                speedRecord.setIpAddress(ipAddress);
                speedRecord.setNetworkName(networkName);
                speedRecord.setDownloadSamples(downloadSamples);
                speedRecord.setUploadSamples(uploadSamples);
                list.add(speedRecord);
                String string = prefs.getString("gsonStr", null);
                if (string != null) {
                    JsonParser parser = new JsonParser();
                    // A stored value that doesn't parse as a JSON array throws here and ends the
                    // thread, so nothing is written.
                    JsonArray array = parser.parse(string).getAsJsonArray();
                    for (JsonElement jsonElement : array) {
                        list.add(gson.fromJson(jsonElement, SpeedRecord.class));
                    }
                }
                String jsonStr = gson.toJson(list);
                prefs.edit().putString("gsonStr", jsonStr).commit();
                SharedPrefs.put(getContext(), "datachange", true);
            }
        }).start();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    /**
     * Shows a full-screen ad at most once per interval. The very first call only stores 0 and
     * shows nothing; the next call shows an ad and stores the time. Later calls show one once the
     * seconds stored under key in the SDK's extra data have passed. For example, with 300 there,
     * last shown at 1,000,000 ms and now at 1,250,000, 250,000 is below 300,000, so no ad shows. A
     * missing key reads as 0, which shows an ad every time. Any exception, such as unparsable
     * extra data, means no ad.
     */
    public void showFullAdIfDue(String scene, String key) {
        long lastPopAdTime = SharedPrefs.getLong(getContext(), key, -1L);
        if (lastPopAdTime == -1) {
            SharedPrefs.put(getContext(), key, 0L);
            return;
        }

        long now = System.currentTimeMillis();
        Log.e("chfq", "====lastPopAdTime====" + lastPopAdTime);
        if (lastPopAdTime == 0) {
            AndroidSdk.showFullAd(scene);
            SharedPrefs.put(getContext(), key, now);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(AndroidSdk.getExtraData());
            long seconds = jsonObject.optLong(key);
            long time = now - lastPopAdTime;
            Log.e("chfq", "seconds=" + seconds + "=time=" + time);
            if (time >= seconds * 1000) {
                Log.e("chfq", "====now - lastPopAdTime=====");
                AndroidSdk.showFullAd(scene);
                SharedPrefs.put(getContext(), key, now);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Only flags the pause. Running testers and watchdogs carry on, and callbacks that arrive
     * meanwhile skip most of their screen updates.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A run left mid-way is dropped with the screen: its watchdogs and testers stop.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (pingTester != null) {
            pingTester.cancel();
        }
        if (downloadTester != null) {
            downloadTester.cancel();
        }
        if (uploadTester != null) {
            uploadTester.cancel();
        }
    }

    /**
     * Switches the display unit and redraws the stored ping, download and upload values in it; the
     * gauge goes back to 0 rather than being redrawn. For example, a stored downloadRate of
     * 2,097,152 shows as 2.0mbps, or as 2048.0kb/s. The preference is not written here. The text
     * views aren't null-checked the way scaleView is, so this needs onCreateView to have run.
     */
    public void setMbpsUnit(boolean mbpsUnit) {
        this.mbpsUnit = mbpsUnit;
        if (scaleView != null) {
            scaleView.moveTo(0, 0, 0, 0);
        }
        // The local divisor shadows the unit field, which is why the suffix is written as
        // this.unit.
        int unit;
        if (mbpsUnit) {
            this.unit = "mbps";
            unit = 1024 * 1024;
        } else {
            this.unit = "kb/s";
            unit = 1024;
        }
        setSpannedText(pingText, pingValue + "ms", 2);
        setSpannedText(downloadText, AppStoreHelper.round(downloadRate / unit, 2) + this.unit, 4);
        setSpannedText(uploadText, AppStoreHelper.round(this.uploadRate / unit, 2) + this.unit, 4);
    }
}
