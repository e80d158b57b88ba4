/*
 * Shows a floating overlay with the current network rate and hides it while a full-screen app is
 * in front. onCreate adds an invisible window, 1 pixel wide and full height, and watches its
 * layout. When the window's height equals a display dimension, no status bar is taking space, so
 * the FloatWindowManager overlay is hidden; otherwise it is shown. onStartCommand runs after
 * onCreate, so the overlay already exists when its layout parameters are prepared. It then starts
 * a one-second loop that writes the larger of the download and upload rates into the overlay.
 */
package com.dornelor.speed.test.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dornelor.speed.test.R;
import com.dornelor.speed.test.floatwindow.FloatWindowManager;
import com.dornelor.speed.test.util.AppStoreHelper;

public class XuanfuService extends Service {
    WindowManager windowManager;
    private LinearLayout floatLayout;

    private PackageManager packageManager;
    private ActivityManager activityManager;

    Handler handler;

    /**
     * Obtained once in onCreate and used by the layout listener, the update loop and onDestroy.
     */
    FloatWindowManager overlay;

    /**
     * Byte totals from the previous tick. Only computeSpeed updates them, and it relies on
     * lastTime still holding the previous tick's time.
     */
    private long lastRxBytes;
    private long lastTxBytes;
    private long lastTime;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (handler == null)
            handler = new Handler();
        if (packageManager == null)
            packageManager = getPackageManager();
        if (activityManager == null)
            activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        overlay.initLayoutParams();

        startSpeedUpdates();

        // Asks the system to recreate the service and redeliver its last intent if it is killed.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        overlay = FloatWindowManager.getInstance(this);

        addFloatView();

    }

    private void addFloatView() {
        // 添加一个挂着Windows上的透明界面
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A phone-type window sits above other apps, so its layout reflects what the screen
        // currently leaves free.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSPARENT;
        // A non-focusable window never takes key focus from the app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // One pixel wide and transparent, so the window is effectively invisible and serves only
        // to measure the available height.
        params.width = 1;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        floatLayout = (LinearLayout) View.inflate(this, R.layout.al, null);
        floatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                // The listener runs after each layout of the probe window, including when a status
                // bar appears or disappears.
                int diff = floatLayout.getHeight();
                if (diff == dm.widthPixels || diff == dm.heightPixels) {
                    overlay.hide();
                } else {
                    overlay.show();
                }
            }
        });

        // If adding the window fails, the exception is swallowed and the listener never fires, so
        // the overlay's visibility is never changed here.
        try {
            windowManager.addView(floatLayout, params);
        } catch (Exception e) {
        }
    }

    private void startSpeedUpdates() {
        handler.removeCallbacks(speedRunnable);
        // Removing any pending run first keeps repeated starts from running several loops at once.
        handler.postDelayed(speedRunnable, 1000);
    }

    private Runnable speedRunnable = new Runnable() {

        @Override
        public void run() {

            long nowTime = System.currentTimeMillis();
            // The larger of the download and upload rates, in bytes per second, is what gets
            // displayed.
            long speed = computeSpeed(nowTime);


            long interval;
            if (nowTime == lastTime) {
                interval = nowTime;
            } else {
                interval = nowTime - lastTime;
            }

            final long rxSpeed = (speed - lastRxBytes) * 1000 / interval;

            // 刷新悬浮框
            if (overlay != null) {
                // The overlay shows the value returned by computeSpeed.
                overlay.setText(AppStoreHelper.formatSpeed(speed));
            }

            // Updated only after computeSpeed, so both of its intervals measure from the previous
            // tick.
            lastTime = nowTime;

            // 启动下次定时
            handler.postDelayed(this, 1000);
        }
    };


    private long computeSpeed(long nowTime) {
        long rx = 0;
        long tx = 0;
        // When per-UID counters are supported, the device-wide totals are used; otherwise the
        // total is treated as 0.
        long rxTotal = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
        if (rxTotal == TrafficStats.UNSUPPORTED) {
            rxTotal = 0;
        } else {
            rxTotal = TrafficStats.getTotalRxBytes();
        }

        long txTotal = TrafficStats.getUidTxBytes(getApplicationInfo().uid);
        if (txTotal == TrafficStats.UNSUPPORTED) {
            txTotal = 0;
        } else {
            txTotal = TrafficStats.getTotalTxBytes();
        }

        // On the first tick lastTime is 0, so the interval is the full epoch time and both rates
        // come out near zero.
        long interval;
        if (nowTime == lastTime) {
            interval = nowTime;
        } else {
            interval = nowTime - lastTime;
        }

        // For example, 2,500,000 bytes received over 1,000 ms gives 2,500,000 bytes per second.
        rx = (rxTotal - lastRxBytes) * 1000 / interval;
        lastRxBytes = rxTotal;

        if (nowTime == lastTime) {
            interval = nowTime;
        } else {
            interval = nowTime - lastTime;
        }
        tx = (txTotal - lastTxBytes) * 1000 / interval;
        lastTxBytes = txTotal;

        return Math.max(rx, tx);

    }

    @Override
    public void onDestroy() {
        // Any exception is ignored, for example when the probe window was never added, so the
        // handler callbacks are still removed afterwards.
        try {
            overlay.hide();
            windowManager.removeView(floatLayout);
        } catch (Exception e) {
        }
        handler.removeCallbacks(speedRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
