/*
 * Stand-in, not the real thing: the ad SDK's file cache (com.android.common.SdkCache), which no
 * registry serves. The cache is the folder files/sdk_cache in the app's files dir; whoever uses
 * the stand-in (a test) puts the files there, named as the callers ask for them ("video" + name,
 * "down" + image, the config name). Nothing is downloaded.
 *
 * The flags: the first boolean of every method is "assets": when true, a name that is not in the
 * cache is looked up in the app's assets instead. The second boolean of readText is "orEmpty":
 * when true, a missing file gives "" instead of null.
 */
package com.android.common;

import android.content.Context;
import android.net.Uri;

import com.android.client.AndroidSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SdkCache {
    private static final SdkCache instance = new SdkCache();

    public static SdkCache cache() {
        return instance;
    }

    private static Context context() {
        return AndroidSdk.getContext();
    }

    private static File file(String name) {
        return new File(new File(context().getFilesDir(), "sdk_cache"), name);
    }

    /** A file:// Uri of the cached file (or file:///android_asset/ one when only in assets). */
    public String makeUri(String name, boolean assets) {
        if (assets && !file(name).exists())
            return "file:///android_asset/" + name;
        return Uri.fromFile(file(name)).toString();
    }

    /** An asset of the app, or null when there is none by that name. */
    public InputStream openAsset(String name) {
        try {
            return context().getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }

    /** The UTF-8 text of a cached file; null (or "" with orEmpty) when absent. */
    public String readText(String name, boolean assets, boolean orEmpty) {
        InputStream in = openCache(name, assets);
        if (in == null)
            return orEmpty ? "" : null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return orEmpty ? "" : null;
        }
    }

    public boolean has(String name, boolean assets) {
        if (file(name).isFile())
            return true;
        InputStream in = assets ? openAsset(name) : null;
        if (in == null)
            return false;
        try {
            in.close();
        } catch (IOException ignored) {
        }
        return true;
    }

    /** The cached file, or null when absent. */
    public InputStream openCache(String name, boolean assets) {
        try {
            return new FileInputStream(file(name));
        } catch (IOException e) {
            return assets ? openAsset(name) : null;
        }
    }
}
