/*
 * Plays a cached video ad in VideoActivity and checks the download button, the store link it
 * opens, the logged events, and the banner that swaps in the other ad. The test registers two ads
 * in AdManager under ids 7 and 8 and writes their video files and a config into sdk_cache under
 * the app's files directory. It then starts the activity through start2 with id 7. Views are found
 * by walking the decor view depth first, and banner views are matched by carrying the ad object
 * itself as their tag.
 */
package com.support.delicious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.android.client.AndroidSdk;
import com.android.common.SdkEnv;
import com.android.view.GifView;
import com.support.google.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import com.dornelor.speed.test.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }


    /**
     * Builds an ad whose button sits at 0.8 of the screen height and whose store link uses pkg.
     */
    private static AdManager.AdItem ad(String video, String pkg) {
        AdManager.AdItem item = new AdManager.AdItem();
        item.videoName = video;
        item.buttonPosition = 0.8f;
        item.packageName = pkg;
        return item;
    }

    private static void write(File dir, String name, String text) throws IOException {
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** The first view under root, depth first, that is of the type (and has the tag, if given). */
    private static <T extends View> T find(View root, Class<T> type, Object tag) {
        // Tags are compared by identity, so only the exact object passed in matches.
        if (type.isInstance(root) && (tag == null || tag == root.getTag()))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, tag);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void playsAdOpensStoreAndSwapsAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Passes only if the application start already ran AndroidSdk.onCreate, setting the
        // context checked here.
        assertNotNull("MyApp ran AndroidSdk.onCreate", AndroidSdk.getContext());
        AdManager.getInstance().ads.clear();
        AdManager.AdItem first = ad("one.mp4", "com.example.one");
        AdManager.AdItem second = ad("two.mp4", "com.example.two");
        AdManager.getInstance().ads.put(7, first);
        AdManager.getInstance().ads.put(8, second);
        File cache = new File(app.getFilesDir(), "sdk_cache");
        // Cached video files are named "video" followed by the ad's videoName.
        write(cache, "videoone.mp4", "1");
        write(cache, "videotwo.mp4", "2");
        // cfg.json is the config name passed to start2 below.
        write(cache, "cfg.json", "{\"interstitial\":{\"bannerFrame\":\"0, 600, 720, 100\","
                + "\"sw\":720,\"sh\":1280,\"banner\":{}}}");

        VideoActivity.start2(app, "tag1", 7, "cfg.json", "utm_source=test");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        View decor = activity.getWindow().getDecorView();

        VideoView video = activity.videoView;
        assertEquals(Uri.fromFile(new File(cache, "videoone.mp4")).toString(),
                shadowOf(video).getVideoURIString());
        Button button = find(decor, Button.class, null);
        assertEquals("Download", button.getText().toString());
        int top = ((FrameLayout.LayoutParams) button.getLayoutParams()).topMargin;
        // The button's top margin is 0.8 of the screen height, cut to an int.
        assertEquals((int) (0.8f * SdkEnv.env().screenHeight), top);
        // Showing the ad logs an event with code 1 for tag1, and the click below logs code 2.
        assertTrue(SdkEnv.events.contains("1:delicious:tag1:2"));

        button.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the ad's package as id and the start2 extra as referrer.
        assertEquals("com.example.one", store.getData().getQueryParameter("id"));
        assertEquals("utm_source=test", store.getData().getQueryParameter("referrer"));
        assertTrue(SdkEnv.events.contains("2:delicious:tag1:2"));

        // The banner holds a GifView for the other ad only, never one for the ad now playing.
        GifView other = find(decor, GifView.class, second);
        assertNotNull("banner shows the other ad", other);
        assertEquals(null, find(decor, GifView.class, first));
        other.performClick();
        // After 300 ms, the video view has switched to the second ad's file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Uri.fromFile(new File(cache, "videotwo.mp4")).toString(),
                shadowOf(video).getVideoURIString());
    }
}
