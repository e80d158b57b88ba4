/*
 * Static helpers for the speed test screens: date text, dp-to-pixel conversion, byte-rate text in
 * binary units, rounding, the public address fetched over HTTP, the Wi-Fi name and address, and
 * opening an app's store page. The class has no fields, so no state carries over between calls.
 * getPublicIp blocks on network I/O; Android throws NetworkOnMainThreadException for network calls
 * made on the main thread.
 */
package com.dornelor.speed.test.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppStoreHelper {


    public static String getCurrentDate() {
        // Uses the default time zone, with the same day format as SpeedRecord.getDate but without
        // the time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        long dateLong = System.currentTimeMillis();
        Date resultDate = new Date(dateLong);
        return formatter.format(resultDate);
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // The cast truncates toward zero; for example, 3 dp at density 2.75 is 8.25, which becomes
        // 8 px.
        int px = (int) (dp * displayMetrics.density);
        return px;
    }


    /**
     * Picks the largest binary unit the value reaches (1024 per KB, 1048576 per MB, 1073741824 per
     * GB) and shows one decimal place. KB and MB drop the decimal once the value exceeds 100. For
     * example, 1536 gives "1.5KB/s", 157286400 gives "150MB/s" and 500 gives "500B/s".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    public static String formatSpeed(long bytesPerSec) {
        String result = null;
        if (bytesPerSec >= 1073741824) {
            float val = (float) bytesPerSec / 1073741824;

            result = String.format("%.1f", val) + "GB/s";
        } else if (bytesPerSec >= 1048576) {

            float val = (float) bytesPerSec / 1048576;
            String temp = "%.1f";
            if (val > 100) {
                temp = "%.0f";
            }
            result = String.format(temp, val) + "MB/s";
        } else if (bytesPerSec >= 1024) {
            float val = (float) bytesPerSec / 1024;
            String temp = "%.1f";
            if (val > 100) {
                temp = "%.0f";
            }
            result = String.format(temp, val) + "KB/s";
        } else {
            result = String.format("%d", bytesPerSec) + "B/s";
        }

        return result;
    }

    /**
     * Rounds half up through BigDecimal; NaN or infinity returns 0.0, and negative places throws
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0)
            throw new IllegalArgumentException();
        BigDecimal bd;
        try {
            bd = new BigDecimal(value);
        } catch (Exception e) {
            return 0.0;
        }
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
    /**
     * Returns an empty string when the request fails, when the answer is not 200, or when the body
     * holds no dotted address.
     */
    public static String getPublicIp() {
        HttpURLConnection connection=null;
        InputStream inputStream = null;
        String ip = "";
        try {
            connection=
                    (HttpURLConnection)new URL(System.getProperty("speed.ip.url", "http://pv.sohu.com/cityjson?ie=utf-8")).openConnection();
            if (connection.getResponseCode() == 200) {
                inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                StringBuilder builder = new StringBuilder();
                String str=null;
                while((str = reader.readLine())!=null){
                    builder.append(str+"\n");
                }
                // Matches four dot-separated numbers, each from 0 to 255; only the first match in
                // the body is used.
                Pattern compile = Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
                Matcher matcher = compile.matcher(builder.toString());
                if(matcher.find()){
                    ip =  matcher.group();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is null on a non-200 answer; the connection may be null if the request
            // failed before opening it, which the generic catch absorbs.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return ip;
    }

    /**
     * The connected Wi-Fi network's name, without the quotes Android puts around it.
     */
    public static String getNetworkName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Android reports the SSID wrapped in double quotes, and replace removes every quote
        // character.
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }

    /**
     * Now, in milliseconds: the time a record is saved with.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getWifiIp(Context context){
        WifiManager wifiManager= (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
       if(!wifiManager.isWifiEnabled()){
           wifiManager.setWifiEnabled(true);
       }
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        int ipAddress = connectionInfo.getIpAddress();
        return intToIp(ipAddress);

    }

    private static String intToIp(int i) {

        return (i & 0xFF ) + "." +       ((i >> 8 ) & 0xFF) + "." +       ((i >> 16 ) & 0xFF) + "."  +(i >> 24 & 0xFF) ;
    }

    //调到app谷歌商店页面
    public static void openStore(Context context, String appPackageName){
        // Accepts a package name or a link. A store details link is cut down to its package name,
        // and any other http link is opened as given. When the store app's enabled setting is the
        // default, a market link is sent straight to that package; otherwise the https details
        // link goes to any handler. If the store app is not installed,
        // getApplicationEnabledSetting throws IllegalArgumentException, which is caught here, and
        // the https link is used.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String urlTemp = "https://play.google.com/store/apps/details?id=";
        String url = urlTemp;
        if(appPackageName.startsWith("http")){
            appPackageName = appPackageName.replace(urlTemp, "");
            // replace removes the details prefix wherever it appears, so a link that still starts
            // with http was not a details link.
            if(appPackageName.startsWith("http")){
                startIntent(context, appPackageName, intent);
                return;
            }
        }
        try {
            int pmState = context.getPackageManager().getApplicationEnabledSetting("com.android.vending");
            if(pmState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT){
                url = "market://details?id=";
                intent.setPackage("com.android.vending");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startIntent(context, url + appPackageName, intent);
    }

    public static void startIntent(Context context, String appUrl, Intent intent) {
        intent.setData(Uri.parse(appUrl));
        try {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags already on the intent.
            if(context instanceof Activity){
                context.startActivity(intent);
            }else{
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            // Failures such as no app being able to open the link are shown to the user as a toast
            // with the exception message.
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
