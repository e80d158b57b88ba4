/*
 * Shows one saved speed test record: its speeds, estimated download times, test duration, IP
 * addresses and two line graphs. onCreate reads the record from the intent, starts SampleThread to
 * thin the speed lists off the UI thread, and then fills the text views at once. The graphs are
 * set later, when the thread posts back through runOnUiThread. The record extra is required, since
 * its getters are called without a null check.
 */
package com.dornelor.speed.test.myactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dornelor.speed.test.R;
import com.dornelor.speed.test.model.SpeedRecord;
import com.dornelor.speed.test.util.AppStoreHelper;
import com.dornelor.speed.test.util.SharedPrefs;
import com.dornelor.speed.test.myview.LineGraphicView;

import java.util.ArrayList;

public class HistoricalDetailsActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.f_)
    ImageView title_back;
    @BindView(R.id.b1)
    TextView download_size;
    @BindView(R.id.fm)
    TextView upload_size;
    @BindView(R.id.b3)
    TextView downloadpicture;
    @BindView(R.id.b4)
    TextView downloadvideo;
    @BindView(R.id.f7)
    TextView time_consuming;
    @BindView(R.id.bw)
    TextView internal_ip;
    @BindView(R.id.bd)
    TextView external_ip;
    @BindView(R.id.be)
    FrameLayout external_ip_fl;
    @BindView(R.id.ca)
    LineGraphicView line_download;
    @BindView(R.id.cb)
    LineGraphicView line_upload;
    private double downloadSpeed;
    private double uploadSpeed;
    private long elapsedMillis;
    private String externalIp;
    private String internalIp;
    private ArrayList<Double> uploadList;
    private ArrayList<Double> downloadList;
    /**
     * Written by SampleThread and read only in the runnable it posts to the UI thread; for short
     * lists these are the same list objects as downloadList and uploadList.
     */
    private ArrayList<Double> downloadSamples;
    private ArrayList<Double> uploadSamples;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1);
        // Created on the UI thread; onBackPressed clears its queue.
        handler = new Handler();
        Intent intent = getIntent();
        SpeedRecord listItemData = (SpeedRecord) intent.getSerializableExtra("listItemData");
        downloadSpeed = listItemData.getDownloadSpeed();
        uploadSpeed = listItemData.getUploadSpeed();
        elapsedMillis = listItemData.getElapsedTime();

        externalIp = listItemData.getExternalIp();
        internalIp = listItemData.getInternalIp();

        uploadList = listItemData.getUploadList();
        downloadList = listItemData.getDownloadList();

        // 算法:当数据超过20个，从取样20个，在跟数据之间进行分组，每组放一个平均数
        // 当数据小于20个时，取所有的。
        new SampleThread().start();
        setupListeners();
        updateViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f_:
                onBackPressed();
                break;
        }

    }

    private void updateViews() {
        String downloadSpeedStr;
        String uploadSpeedStr;

        // Unit preference: "mbps" when set, otherwise "kb/s".
        if (SharedPrefs.getBoolean(this, "SWITCH_UNIT", true)) {

            //change the unit to M
            downloadSpeedStr = AppStoreHelper.round(downloadSpeed / (1024 * 1024), 2) + "mbps";
            uploadSpeedStr = AppStoreHelper.round(uploadSpeed / (1024 * 1024), 2) + "mbps";

        } else {
            // With the preference off, 2,097,152 / 1024 gives 2048 with the kb/s suffix; an unset
            // preference counts as on, which divides by 1024*1024 and gives 2 mbps.
            downloadSpeedStr = AppStoreHelper.round(downloadSpeed / 1024, 2) + "kb/s";
            uploadSpeedStr = AppStoreHelper.round(uploadSpeed / 1024, 2) + "kb/s";
        }

        download_size.setText(downloadSpeedStr);
        upload_size.setText(uploadSpeedStr);
        // A zero speed skips both estimates, which avoids dividing by zero, and the two text views
        // keep their layout text.
        if (downloadSpeed != 0) {
            // Seconds to fetch 800*1024 units at downloadSpeed units per second, truncated to int.
            // Example: speed 10240 gives 80, shown as 1m20s; exactly 60 is not over 60, so it
            // shows as 60s; 3700 gives 1h1m40s.
            int time = (int) (800 * 1024 / downloadSpeed);
            String downloadtime;
            if (time > 60 && time < 3600) {
                downloadtime = time / 60 + "m" + time % 60 + "s";
            } else if (time >= 3600) {
                int m = time % 3600;
                downloadtime = time / 3600 + "h" + m / 60 + "m" + m % 60 + "s";
            } else {
                downloadtime = time + "s";
            }

            // Same formatting for 2048*1024 units, so speed 10240 gives 204, shown as 3m24s.
            int time2 = (int) (2048 * 1024 / downloadSpeed);
            String downloadtime2;
            if (time2 > 60 && time2 < 3600) {
                downloadtime2 = time2 / 60 + "m" + time2 % 60 + "s";
            } else if (time2 >= 3600) {
                int m = time2 % 3600;
                downloadtime2 = time2 / 3600 + "h" + m / 60 + "m" + m % 60 + "s";
            } else {
                downloadtime2 = time2 + "s";
            }

            downloadpicture.setText(downloadtime);
            downloadvideo.setText(downloadtime2);
        }
        // Whole seconds, since integer division drops the remainder: 2999 ms shows as 2s.
        time_consuming.setText(elapsedMillis / 1000 + "s");

        // 取记录中保存的内网IP
        if (internalIp != null) {
            internal_ip.setText(internalIp);
        } else {
            // 内网IP
            String ipAddress = AppStoreHelper.getWifiIp(this);
            internal_ip.setText(ipAddress);
        }

        // 取记录中保存的外网IP
        if (externalIp != null) {
            external_ip.setText(externalIp);
        } else {
            // Without a saved external IP, the whole external IP row is hidden.
            external_ip_fl.setVisibility(View.GONE);
        }
    }


    private void setupListeners() {
        title_back.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Drops anything still queued on handler before leaving.
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }


    /**
     * Runs off the UI thread and posts the graphs back with runOnUiThread. The group step is
     * size/20 using integer division. Example: 45 values give step 2 and points at i = 0, 2, ...,
     * 44, so 23 points. Each point averages the values since the one before, and the first is
     * value 0 alone.
     */
    class SampleThread extends Thread {
        public void run() {
            super.run();
            if (downloadList.size() > 20) {
                downloadSamples = new ArrayList<>();
                double number = 0;
                for (int i = 0; i < downloadList.size(); i++) {
                    if (i % (downloadList.size() / 20) == 0) {
                        number += downloadList.get(i);
                        downloadSamples.add(number / (i == 0 ? 1 : downloadList.size() / 20));
                        number = 0;
                    } else {
                        if (downloadList != null) {
                            number += downloadList.get(i);
                        }

                    }
                }
            } else {
                // Twenty or fewer values are graphed as they are, sharing the record's list.
                downloadSamples = downloadList;
            }
            Log.e("chfq", "==upLoadArrayList.size()==" + uploadList.size());

            // Upload uses 25 in place of 20, for both the threshold and the step: 60 values give
            // step 2 and 30 points.
            if (uploadList.size() > 25) {
                uploadSamples = new ArrayList<>();
                double number = 0;
                for (int i = 0; i < uploadList.size(); i++) {
                    if (i % (uploadList.size() / 25) == 0) {
                        number += uploadList.get(i);
                        uploadSamples.add(number / (i == 0 ? 1 : uploadList.size() / 25));
                        number = 0;
                    } else {
                        if (uploadList != null) {
                            number += uploadList.get(i);
                        }
                    }
                }
            } else {
                uploadSamples = uploadList;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("chfq", "upLoadArrayList.size:" + uploadList.size() + "==downLoadArrayList.size:" + downloadList.size());
                    // A list with fewer than two points leaves that graph unset.
                    if (downloadSamples.size() >= 2) {
                        line_download.setData(downloadSamples);
                        line_download.setLineColor(getResources().getColor(R.color.e));

                    }
                    if( uploadSamples.size() >= 2){
                        line_upload.setData(uploadSamples);
                        line_upload.setLineColor(getResources().getColor(R.color.f));

                    }

                }
            });

        }
    }
}
