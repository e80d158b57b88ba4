/*
 * Runs the main screen: a two-page pager (speed test, then history) driven by a custom tab bar,
 * and a side drawer of toggles. Fields marked @BindView are assigned by MainActivity_ViewBinding,
 * and onCreate reads them right after setContentView, so they must be bound by then. The unit
 * buttons store SWITCH_UNIT and push the choice straight into both fragments. The floating-window
 * and notification toggles store FlOAT_SWITCH and TONGZHILAN_SWITCH and start or stop the matching
 * services. Tapping the animated badge opens a full-screen animation and, after a delay on the
 * shared Handler, a full ad, which back presses and onPause cancel.
 */
package com.dornelor.speed.test.myactivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.client.AndroidSdk;
import com.dornelor.speed.test.R;
import com.dornelor.speed.test.adapter.SpeedPagerAdapter;
import com.dornelor.speed.test.fragment.HistoryFragment;
import com.dornelor.speed.test.fragment.SpeedTestFragment;
import com.dornelor.speed.test.util.AppStoreHelper;
import com.dornelor.speed.test.util.SharedPrefs;
import com.dornelor.speed.test.myview.YzzTab;
import com.dornelor.speed.test.service.NotificationService;
import com.dornelor.speed.test.service.XuanfuService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.b5)
    DrawerLayout drawerLayout;
    @BindView(R.id.ck)
    ImageView main_side;
    @BindView(R.id.al)
    ViewPager mViewPager;
    @BindView(R.id.ex)
    YzzTab mTabLayout;
    @BindView(R.id.e8)
    LinearLayout side_parents;
    //获取不同单位如MB等
    @BindView(R.id.eu)
    TextView switch_unit_kb;
    @BindView(R.id.ev)
    TextView switch_unit_m;
    @BindView(R.id.ch)
    LottieAnimationView main_ad;
    @BindView(R.id.ci)
    LottieAnimationView main_ad_full;
    @BindView(R.id.cj)
    FrameLayout main_ad_full_fl;
    @BindView(R.id.e3)
    FrameLayout side_floating;
    @BindView(R.id.e4)
    ImageView side_floating_switch;
    @BindView(R.id.e7)
    LinearLayout side_notice;
    @BindView(R.id.e6)
    FrameLayout side_like;
    @BindView(R.id.e5)
    LinearLayout side_gdpr;
    /**
     * Shared by the comment, update and exit dialogs; each show method overwrites it, and every
     * button listener dismisses whatever dialog it holds at click time.
     */
    private AlertDialog dialog;
    private SpeedPagerAdapter pagerAdapter;
    /**
     * Kept so applyUnitSelection can push a unit change straight into the live pages.
     */
    private SpeedTestFragment speedFragment;
    private HistoryFragment historyFragment;

    /**
     * Created in onCreate on the main thread; removeCallbacks only finds runnables posted to this
     * same instance, so every post and cancel goes through it.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        handler = new Handler();
        // The privacy row is shown only when the SDK reports that GDPR applies.
        if (AndroidSdk.hasGDPR()) {
            side_gdpr.setVisibility(View.VISIBLE);
        } else {
            side_gdpr.setVisibility(View.GONE);
        }
        setClickListeners();
        // Insertion order fixes page indexes: speed test is 0 and history is 1, which the tab
        // listener below depends on.
        List<Fragment> mFragments = new ArrayList<>();
        speedFragment = new SpeedTestFragment();
        historyFragment = new HistoryFragment();
        mFragments.add(speedFragment);
        mFragments.add(historyFragment);
        pagerAdapter = new SpeedPagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setUpWithViewPager(mViewPager);
        mTabLayout.setonTabSelecterListener(new YzzTab.OnTabSelecterListener() {
            @Override
            public void onTabClick(int position, View v) {
                // Position 1 opens history; any other position falls back to the speed-test page.
                if (position == 1) {
                    mViewPager.setCurrentItem(1);
                } else {
                    mViewPager.setCurrentItem(0);
                }
            }
        });

        // Restores the drawer's unit and floating-switch looks from stored prefs; the fragments
        // are not told here.
        updateSwitchViews();

        // isComment counts launches and is bumped below after this read, so the rating prompt
        // first appears on the fourth launch: reads 0, 1 and 2 fail isComment > 2, and read 3
        // passes.
        int isComment = SharedPrefs.getInt(MainActivity.this, "isComment", 0);
        boolean isHasComment = SharedPrefs.getBoolean(MainActivity.this, "isHasComment", false);

        boolean is_app_update = SharedPrefs.getBoolean(MainActivity.this, "isAppUpdate", false);
        // A pending update wins, so the update and comment dialogs never open on the same launch.
        if (is_app_update) {
            showUpdateDialog();
        } else if (isComment > 2) {
            if (!isHasComment) {
                showCommentDialog();
            }
        }

        // Incremented on every launch, whichever dialog appeared.
        SharedPrefs.put(MainActivity.this, "isComment", isComment + 1);

        main_ad.setImageAssetsFolder("images/");//设置AE动画Json文件里面图片所在的目录
        main_ad.setAnimation("data.json");//从json文件加载动画
        // The badge loops for the life of the screen; onDestroy cancels it.
        main_ad.loop(true);
        main_ad.playAnimation();

    }

    private void updateSwitchViews() {
        // SWITCH_UNIT defaults to true, so with nothing saved the Mbps button gets the selected
        // style (an, color c) and KB/s the plain one (am, color a); onClick applies the same
        // pairs.
        if (SharedPrefs.getBoolean(MainActivity.this, "SWITCH_UNIT", true)) {
            //W/mbps切换背景样式
            switch_unit_m.setBackgroundResource(R.drawable.an);
            switch_unit_m.setTextColor(ContextCompat.getColor(this, R.color.c));
            switch_unit_kb.setBackgroundResource(R.drawable.am);
            switch_unit_kb.setTextColor(ContextCompat.getColor(this, R.color.a));
        } else {
            //KB/S切换背景样式
            switch_unit_m.setBackgroundResource(R.drawable.am);
            switch_unit_m.setTextColor(ContextCompat.getColor(this, R.color.a));
            switch_unit_kb.setBackgroundResource(R.drawable.an);
            switch_unit_kb.setTextColor(ContextCompat.getColor(this, R.color.c));
        }

        // FlOAT_SWITCH defaults to false, so the icon reads off (t) until the user turns it on
        // (u).
        if (SharedPrefs.getBoolean(this, "FlOAT_SWITCH", false)) {
            side_floating_switch.setImageResource(R.mipmap.u);
        } else {
            side_floating_switch.setImageResource(R.mipmap.t);
        }
    }

    /**
     * Only a positive button is offered; it leads to system settings, and the switch itself is
     * turned on later in onActivityResult, not here.
     */
    private void showOverlayPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.a7));
        builder.setPositiveButton(getString(R.string.ao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestOverlayPermission();
            }
        });
        builder.create().show();
    }

    /**
     * Every listened view routes to this activity's onClick, which picks the action by view id.
     */
    private void setClickListeners() {
        main_side.setOnClickListener(this);
        side_parents.setOnClickListener(this);
        side_floating.setOnClickListener(this);
        side_notice.setOnClickListener(this);
        side_like.setOnClickListener(this);
        side_gdpr.setOnClickListener(this);
        switch_unit_kb.setOnClickListener(this);
        switch_unit_m.setOnClickListener(this);
        main_ad.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Drawer rows change stored prefs, and also the views, services or fragments that depend
        // on them.
        switch (view.getId()) {
            //点击了侧滑栏
            case R.id.ck:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            //点击了奖励标识
            case R.id.ch:
                //准备显示动画广告
                main_ad_full_fl.setVisibility(View.VISIBLE);
                main_ad_full.setImageAssetsFolder("images/");//设置AE动画Json文件里面图片所在的目录
                main_ad_full.setAnimation("data.json");//从json文件加载动画
                main_ad_full.loop(true);
                main_ad_full.setScale(0.5f);//设置缩放比例
                main_ad_full.playAnimation();
                // After 4 s, showGiftAdRunnable requests the full ad. onBackPressed removes this
                // callback, so a back press before then means no ad is shown.
                handler.postDelayed(showGiftAdRunnable, 4000);
                break;
            //点击隐私政策
            case R.id.e5:
                // Hands consent handling back to the SDK; the row is visible only when hasGDPR was
                // true.
                AndroidSdk.resetGDPR();
                break;
            // KB/s chosen: stores false, restyles both buttons, then updates both pages at once.
            case R.id.eu:
                //KB/S切换背景样式
                SharedPrefs.put(MainActivity.this, "SWITCH_UNIT", false);
                switch_unit_m.setBackgroundResource(R.drawable.am);
                switch_unit_m.setTextColor(ContextCompat.getColor(this, R.color.a));
                switch_unit_kb.setBackgroundResource(R.drawable.an);
                switch_unit_kb.setTextColor(ContextCompat.getColor(this, R.color.c));
                applyUnitSelection(false);
                break;
            // Mbps chosen: the mirror of the KB/s case with true.
            case R.id.ev:
                //W/mbps切换背景样式
                SharedPrefs.put(MainActivity.this, "SWITCH_UNIT", true);
                switch_unit_m.setBackgroundResource(R.drawable.an);
                switch_unit_m.setTextColor(ContextCompat.getColor(this, R.color.c));
                switch_unit_kb.setBackgroundResource(R.drawable.am);
                switch_unit_kb.setTextColor(ContextCompat.getColor(this, R.color.a));
                applyUnitSelection(true);
                break;
            case R.id.e3:
                // Turning off always succeeds. Turning on needs overlay permission; without it the
                // pref stays false and the icon stays off until onActivityResult confirms a grant.
                if (SharedPrefs.getBoolean(this, "FlOAT_SWITCH", false)) {
                    SharedPrefs.put(MainActivity.this, "FlOAT_SWITCH", false);
                    side_floating_switch.setImageResource(R.mipmap.t);
                    stopService(new Intent(MainActivity.this, XuanfuService.class));
                } else {
                    if (hasOverlayPermission(MainActivity.this)) {
                        SharedPrefs.put(MainActivity.this, "FlOAT_SWITCH", true);
                        side_floating_switch.setImageResource(R.mipmap.u);
                        startService(new Intent(MainActivity.this, XuanfuService.class));
                    } else {
                        showOverlayPermissionDialog();
                    }
                }
                break;
            case R.id.e7:
                // Off stops the service, whose onDestroy then cancels the notification; on starts
                // it again as MyApp does.
                if (SharedPrefs.getBoolean(this, "TONGZHILAN_SWITCH", true)) {
                    SharedPrefs.put(MainActivity.this, "TONGZHILAN_SWITCH", false);
                    stopService(new Intent(MainActivity.this, NotificationService.class));
                } else {
                    SharedPrefs.put(MainActivity.this, "TONGZHILAN_SWITCH", true);
                    startService(new Intent(MainActivity.this, NotificationService.class).putExtra("from", "notification"));
                }
                break;
            case R.id.e6:
                // With no break, control falls into default, which only breaks.
                AndroidSdk.rateUs();
            default:
                break;
        }
    }

    /**
     * Starts at true, so below API 23, where overlay access needs no runtime grant, it reports
     * granted. On 23 and up it calls Settings.canDrawOverlays by reflection; if the lookup or call
     * throws, the error is logged and true is still returned.
     */
    private boolean hasOverlayPermission(Context context) {
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                Log.e("chfq", Log.getStackTraceString(e));
            }
        }
        return result;
    }

    /**
     * Opens the overlay settings page for this package through a package: URI; request code 1000
     * must match the check in onActivityResult.
     */
    private void requestOverlayPermission() {
        final String PACKAGE_URL_SCHEME = "package:";
        final int DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE = 1000;
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivityForResult(intent, DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; the grant is judged by re-reading canDrawOverlays, and if it is
        // still denied nothing changes and the switch stays off.
        if (requestCode == 1000) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(this)) {
                    Log.e("chfq", "onActivityResult granted");
                    SharedPrefs.put(MainActivity.this, "FlOAT_SWITCH", true);
                    side_floating_switch.setImageResource(R.mipmap.u);
                    // Stopping before starting replaces any running instance with a fresh one,
                    // instead of just sending another start command to it.
                    Intent service = new Intent(this, XuanfuService.class);
                    stopService(service);
                    startService(service);


                }
            }
        }
    }

    /**
     * Runs 4 s after the badge tap. It requests the "gift" full ad, then 500 ms later stops the
     * overlay animation and hides its frame, so the overlay ends about 4.5 s after the tap.
     */
    private void showGiftAd() {
        AndroidSdk.showFullAd("gift");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                main_ad_full.cancelAnimation();
                main_ad_full_fl.setVisibility(View.GONE);
            }
        }, 500);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showCommentDialog() {
        View view = View.inflate(this, R.layout.ai, null);
        TextView tv = view.findViewById(R.id.dx);
        View ok = view.findViewById(R.id.c5);

        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SharedPrefs.put(MainActivity.this, "isHasComment", true);
                AndroidSdk.rateUs();

                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SharedPrefs.put(MainActivity.this, "isHasComment", true);
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(this, R.style.j7).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Called after show() because AlertDialog installs its own content when first shown, which
        // would replace a view set earlier.
        dialog.setContentView(view);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showUpdateDialog() {
        View view = View.inflate(this, R.layout.b8, null);
        TextView tv = view.findViewById(R.id.dx);
        FrameLayout ok = view.findViewById(R.id.c5);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppStoreHelper.openStore(MainActivity.this, getPackageName());
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(this, R.style.j7).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(view);
    }

    @Override
    public void onBackPressed() {
        //先响应广告退出
        if (main_ad_full_fl.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(showGiftAdRunnable);
            main_ad_full.cancelAnimation();
            main_ad_full_fl.setVisibility(View.GONE);
        } else {
            showExitDialog();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showExitDialog() {
        View view = View.inflate(this, R.layout.ah, null);
        TextView tv = view.findViewById(R.id.dx);
        FrameLayout ok = view.findViewById(R.id.c5);

        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });


        dialog = new AlertDialog.Builder(this, R.style.j7).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        dialog.setContentView(view);

    }

    /**
     * true means Mbps and false means KB/s. Both fragments are created in onCreate, so the null
     * checks only matter if this runs earlier.
     */
    private void applyUnitSelection(boolean isMegabitMode) {
        if (speedFragment != null) {
            speedFragment.setMbpsUnit(isMegabitMode);
        }
        if (historyFragment != null) {
            historyFragment.setMegabitMode(isMegabitMode);
        }
    }

    /**
     * One shared instance, so handler.removeCallbacks in onBackPressed and onPause can match the
     * exact runnable that onClick posted.
     */
    private Runnable showGiftAdRunnable = new Runnable() {
        @Override
        public void run() {
            showGiftAd();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving the screen hides the full-screen overlay and its animation, so it is not visible
        // on return, and drops its pending full ad as a back press does.
        if (null != main_ad_full) {
            handler.removeCallbacks(showGiftAdRunnable);
            main_ad_full_fl.setVisibility(View.GONE);
            main_ad_full.cancelAnimation();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both animations loop, so they are cancelled here before the views go away.
        if (null != main_ad) {
            main_ad.cancelAnimation();
        }
        if (null != main_ad_full) {
            main_ad_full.cancelAnimation();
        }
        super.onDestroy();
    }


}
