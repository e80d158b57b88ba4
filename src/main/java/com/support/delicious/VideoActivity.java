/*
 * Plays a full-screen, looping cached video for one AdManager item and overlays a close icon and a
 * call-to-action button. The button opens the item's store listing with the referral and reports
 * an event. A JSON config file adds a banner whose frame is scaled from design coordinates to the
 * screen. Picking a different ad in the banner fades the video to black, rebinds the button to
 * that item, loads its video and fades back in. Decoded images are kept in a static map shared by
 * all instances, and start2 builds the launch intent.
 */
package com.support.delicious;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.view.GifView;
import com.support.google.AdManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class VideoActivity extends Activity {
    /**
     * Captured from a fresh button so bindButton can restore the platform look when an item has no
     * usable image.
     */
    private Drawable defaultBackground;
    public String tag;
    VideoView videoView;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        int appId = getIntent().getIntExtra("appid", 0);
        referral = getIntent().getStringExtra("referral");
        tag = getIntent().getStringExtra("tag");
        AdManager.AdItem item = AdManager.getInstance().ads.get(appId);


        final VideoView view = new VideoView(this);
        // Fades from a nearly transparent tint to opaque black; it is used to cover the video
        // while it is swapped.
        transition = new TransitionDrawable(new ColorDrawable[]{new ColorDrawable(0x10000000), new ColorDrawable(0xff000000)});


        root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        root.setBackgroundColor(0xff000000);
        view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled, so VideoView does not treat it as
                // playback completion.
                new AlertDialog.Builder(VideoActivity.this)
                        .setMessage(android.R.string.VideoView_error_text_unknown)
                        .setPositiveButton(android.R.string.VideoView_error_button, null)
                        .setCancelable(true)
                        .show();
                return true;
            }
        });
        view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mediaPlayer) {
                // Restarting on completion makes the video loop.
                mediaPlayer.start();
            }
        });
        videoView = view;
        view.setVideoURI(Uri.parse(SdkCache.cache().makeUri("video" + item.videoName, false)));


        final ImageView icon = new ImageView(this);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                VideoActivity.this.onBackPressed();
            }
        });
        Bitmap bitmap;
        // A failed decode is stored as null, so containsKey stops later calls from trying the
        // asset again.
        if (bitmapCache.containsKey("delicious_close.png")) {
            bitmap = bitmapCache.get("delicious_close.png");
        } else {
            try (InputStream in = SdkCache.cache().openAsset("delicious_close.png")) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
            bitmapCache.put("delicious_close.png", bitmap);
        }
        icon.setImageBitmap(bitmap);
        // A 160px tap area with 40px padding on each side leaves 80px for the close image.
        icon.setPadding(40, 40, 40, 40);
        root.addView(icon, new FrameLayout.LayoutParams(160, 160, Gravity.RIGHT | Gravity.TOP));

        final Button button = new Button(this);
        root.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        defaultBackground = button.getBackground();
        // Reveals the button by growing it from 80% to full size.
        final Runnable pulse = new Runnable() {
            @Override
            public final void run() {
                button.setScaleX(0.8F);
                button.setScaleY(0.8F);
                button.setVisibility(View.VISIBLE);
                button.animate().scaleX(1).scaleY(1).start();
            }
        };
        // A tap anywhere on the background acts as a tap on the button.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                button.performClick();
            }
        });

        bindButton(item, button, pulse);

        String cfgName = getIntent().getStringExtra("config");
        // A missing or malformed config, or any failure below, is caught at the end, leaving the
        // video and button without a banner.
        String config = SdkCache.cache().readText(cfgName, true, false);
        try {
            JSONObject object = new JSONObject(config).getJSONObject("interstitial");
            String banner = object.getString("bannerFrame");
            int sw = object.getInt("sw");
            int sh = object.getInt("sh");
            // Scales design coordinates to the screen. For example, sw 720 on a screen 1080 pixels
            // wide gives 1.5, so an x of 100 becomes 150.
            float rx = (float) SdkEnv.env().screenWidth / sw;
            float ry = (float) SdkEnv.env().screenHeight / sh;
            // bannerFrame is "x,y,w,h" with optional spaces, all in design units.
            String[] split = banner.replace(" ", "").split(",");
            int x = (int) (Integer.parseInt(split[0]) * rx);
            int y = (int) (Integer.parseInt(split[1]) * ry);
            int w = (int) (Integer.parseInt(split[2]) * rx);
            int h = (int) (Integer.parseInt(split[3]) * ry);

            JSONObject bannerConfig = object.getJSONObject("banner");
            View bannerview = BannerFactory.createBanner(this, appId, bannerConfig, h, new BannerFactory.OnAdSelectedListener() {
                @Override
                public final void onAdSelected(GifView gifView, final AdManager.AdItem item) {
                    // Steps run in this order: the video is covered and stopped, the tint fades to
                    // black over 200, the button is rebound, and the new video loads after 200.
                    view.setBackgroundDrawable(transition);
                    view.stopPlayback();
                    transition.resetTransition();
                    transition.startTransition(200);
                    bindButton(item, button, pulse);
                    SdkEnv.postDelay(new Runnable() {
                        @Override
                        public final void run() {
                            view.setVideoURI(Uri.parse(SdkCache.cache().makeUri("video" + item.videoName, false)));
                            view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public final void onPrepared(MediaPlayer player) {
                                    // Seeking to 1 shows a first frame before the black fades out
                                    // over 400; after that the background is removed so it no
                                    // longer covers the playing video.
                                    player.seekTo(1);
                                    transition.reverseTransition(400);
                                    SdkEnv.postDelay(new Runnable() {
                                        @Override
                                        public final void run() {
                                            view.setBackgroundDrawable(null);
                                        }
                                    }, 400);
                                    view.start();
                                }
                            });
                        }
                    }, 200);

                }
            });   //实例banner

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            layoutParams.topMargin = y;
            layoutParams.leftMargin = x;
            this.addContentView(bannerview, layoutParams);


            // Reported only after the banner has been added.
            SdkEnv.sendEvent(1, "delicious", tag, 2);
            ImageView imageView = new ImageView(this);
            try (InputStream badge = SdkCache.cache().openAsset("delicious-ad.png")) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(badge));
            }
            // Added with wrap-content size and no gravity, so the badge sits in the top-left
            // corner.
            this.addContentView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TransitionDrawable transition;
    public String referral;

    public final void bindButton(final AdManager.AdItem item, final Button button, Runnable pulse) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) button.getLayoutParams();
        // Centres the button vertically on buttonPosition as a fraction of the screen height. For
        // example, 0.8 on 1920 pixels gives 1536 minus half the measured height, which is 0 before
        // the first layout.
        layoutParams.topMargin = (int) (item.buttonPosition * SdkEnv.env().screenHeight) - button.getMeasuredHeight() / 2;

        // The button image is taken from the static map or from the cached download "down" + name.
        // A missing or undecodable image falls back to the default look with the text "Download".
        if (!item.buttonImage.isEmpty()) {
            Bitmap bitmap;
            if (bitmapCache.containsKey(item.buttonImage)) {
                bitmap = bitmapCache.get(item.buttonImage);
            } else if (SdkCache.cache().has("down" + item.buttonImage, false)) {
                try (InputStream in = SdkCache.cache().openCache("down" + item.buttonImage, false)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    bitmap = null;
                }
                bitmapCache.put(item.buttonImage, bitmap);
            } else {
                bitmap = null;
            }
            if (bitmap != null) {
                button.setBackgroundDrawable(new BitmapDrawable(bitmap));
                // Sizes the image relative to a 720-pixel-wide design. A 1080-pixel screen gives
                // 1.5, so a 200x80 image becomes 300x120.
                float ra = SdkEnv.env().screenWidth / 720.0F;
                layoutParams.width = (int) (bitmap.getWidth() * ra);
                layoutParams.height = (int) (bitmap.getHeight() * ra);
                layoutParams.topMargin = (int) (item.buttonPosition * SdkEnv.env().screenHeight) - layoutParams.height / 2;
                button.setText("");
            } else {
                button.setBackgroundDrawable(defaultBackground);
                button.setText("Download");
            }
        } else {
            button.setBackgroundDrawable(defaultBackground);
            button.setText("Download");
        }
        button.setLayoutParams(layoutParams);
        // Cancels a reveal left over from an earlier binding, so a rebind is not shown early.
        SdkEnv.remove(pulse);
        if (item.buttonDelay == 0) {
            button.setVisibility(View.VISIBLE);
        } else {
            // Hidden until the pulse runs after buttonDelay.
            button.setVisibility(View.INVISIBLE);
            SdkEnv.postDelay(pulse, item.buttonDelay);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Shrinks the button while it is pressed, then restores it 100 after opening the
                // listing and sending the event.
                button.setScaleX(0.8F);
                button.setScaleY(0.8F);
                SdkEnv.openPlayStore(item.packageName, referral);
                SdkEnv.sendEvent(2, "delicious", tag, 2);
                SdkEnv.postDelay(new Runnable() {
                    @Override
                    public final void run() {
                        button.setScaleX(1);
                        button.setScaleY(1);
                    }
                }, 100);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the video in the background; onResume restarts it only if it is not already
        // playing.
        if (videoView != null)
            videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            if (!videoView.isPlaying())
                videoView.start();
        }
    }

    /**
     * Keyed by asset or button-image name and static, so decoded images last across activity
     * instances; the code shown here never removes an entry.
     */
    private static HashMap<String, Bitmap> bitmapCache = new HashMap<>();


    public static void start2(Context context, String tag, int appId, String config, String referral) {

        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("appid", appId);
        intent.putExtra("config", config);
        intent.putExtra("referral", referral);
        intent.putExtra("tag", tag);
        // NEW_TASK lets a non-activity context start the screen; the fade transition can be
        // applied only when the caller is an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
