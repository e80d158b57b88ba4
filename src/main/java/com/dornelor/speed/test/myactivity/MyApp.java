package com.dornelor.speed.test.myactivity;

import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import com.android.client.AndroidSdk;
import com.dornelor.speed.test.util.SharedPrefs;
import com.dornelor.speed.test.service.NotificationService;
import com.dornelor.speed.test.service.XuanfuService;

/**
 * Initialises AndroidSdk, restarts the floating-window service if the user left the switch on, and
 * starts the notification-bar speed.
 */
public class MyApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // A NullPointerException from SDK init is logged and swallowed, so app startup continues.
        try {
            AndroidSdk.onCreate(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // No overlay-permission check is made before starting the service here.
        if (SharedPrefs.getBoolean(MyApp.this, "FlOAT_SWITCH", false)) {
            Intent service = new Intent(MyApp.this, XuanfuService.class);
            startService(service);
        }
        // The notification-bar speed is on unless its switch was turned off.
        if (SharedPrefs.getBoolean(MyApp.this, "TONGZHILAN_SWITCH", true)) {
            startService(new Intent(MyApp.this, NotificationService.class).putExtra("from", "notification"));
        }
    }
}
