/*
 * Shows the device's download rate in an ongoing notification. Starting the service with the extra
 * "from" set to "notification" begins a loop on the main-thread handler. Every two seconds the
 * loop reads the received-byte counter, divides the change by the elapsed time, and reposts
 * notification 102 with the formatted rate. onCreate sets up the handler and notification manager,
 * then draws a white ring into a bitmap that every notification uses as its large icon.
 */
package com.dornelor.speed.test.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.dornelor.speed.test.R;
import com.dornelor.speed.test.myactivity.MyApp;
import com.dornelor.speed.test.util.AppStoreHelper;
import com.dornelor.speed.test.util.SharedPrefs;

public class NotificationService extends Service {

    private MyApp app;
    private NotificationManager notificationManager;
    private Notification notification;
    Handler handler;

    /**
     * Half the 29dp icon size, in pixels, so the ring is centred in the bitmap.
     */
    private int radius = AppStoreHelper.dpToPx(29) / 2;

    private long lastRxBytes = 0;
    private long lastTime = 0;
    private int tickCount;

    @Override
    public void onCreate() {
        super.onCreate();
        if (handler == null)
            handler = new Handler();
        app = (MyApp) getApplication();
        initDisplay();

        this.iconBitmap = Bitmap.createBitmap(AppStoreHelper.dpToPx(29), AppStoreHelper.dpToPx(29), Bitmap.Config.ARGB_8888);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(AppStoreHelper.dpToPx(1));
        paint.setStyle(Paint.Style.STROKE);
        // The oval is inset 2dp from each edge of the icon and centred on (radius, 0), so its top
        // is negative until initIcon moves the canvas down.
        rect = new RectF(AppStoreHelper.dpToPx(2), -radius + AppStoreHelper.dpToPx(2), radius * 2 - AppStoreHelper.dpToPx(2), radius - AppStoreHelper.dpToPx(2));

        initIcon();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without this extra, or a null intent after a restart, leaves the loop stopped.
        if (intent != null && TextUtils.equals("notification", intent.getStringExtra("from"))) {
            // 启动网速监控
            startMonitoring();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void startMonitoring() {
        // Removing any pending run first keeps repeated starts from stacking several two-second
        // loops.
        handler.removeCallbacks(speedRunnable);
        handler.postDelayed(speedRunnable, 2000);
    }

    private Runnable speedRunnable = new Runnable() {

        @Override
        public void run() {
            long rxBytes = getRxBytes();
            long nowTime = System.currentTimeMillis();

            long interval;
            // lastTime is 0 on the first tick, so the interval is the whole epoch time in
            // milliseconds and the first rate comes out close to zero.
            if (nowTime == lastTime) {
                interval = nowTime;
            } else {
                interval = nowTime - lastTime;
            }

            // Bytes per second. For example, 300,000 bytes received across a 2,000 ms interval
            // gives 300000 * 1000 / 2000 = 150,000.
            long rxSpeed = (rxBytes - lastRxBytes) * 1000 / interval;
            tickCount++;

            notification = buildNotification(rxSpeed);
            // Reusing id 102 replaces the previous notification rather than adding another one.
            notificationManager.notify(102, notification);

            lastTime = nowTime;
            lastRxBytes = rxBytes;

            // 启动定时
            handler.postDelayed(this, 2000);
        }
    };

    private long getRxBytes() {
        // Returns 0 when per-UID counters are unsupported; otherwise it returns the device-wide
        // received total.
        if (TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED) {
            return 0;
        }
        return TrafficStats.getTotalRxBytes();
    }

    @Override
    public void onDestroy() {
        // The notification stays up after the service stops unless the stored switch is false,
        // which is not its default.
        if (!SharedPrefs.getBoolean(NotificationService.this, "TONGZHILAN_SWITCH", true))
            notificationManager.cancel(102);
        handler.removeCallbacks(speedRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initDisplay() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }


    private Bitmap iconBitmap;
    private Paint paint;
    private RectF rect;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initIcon() {
        // rect's top is -radius, so the canvas moves down by radius to centre the ring.
        Canvas canvas = new Canvas(iconBitmap);
        canvas.translate(0, radius);
        paint.setColor(Color.WHITE);
        canvas.drawArc(rect, 0, 360, false, paint);
        // Only stores a zero-rate notification in the field; the first post happens on the first
        // tick of the loop.
        notification = buildNotification(0);
    }

    private Notification buildNotification(long rxSpeed) {
        return new Notification.Builder(this)
                .setSmallIcon(R.mipmap.u)
                .setLargeIcon(iconBitmap)
                .setContentTitle(getString(R.string.a3))
                .setContentText(AppStoreHelper.formatSpeed(rxSpeed))
                .setOngoing(true)
                .build();
    }


}
