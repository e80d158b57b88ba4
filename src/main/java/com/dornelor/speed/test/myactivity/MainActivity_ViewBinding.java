/*
 * ButterKnife view binding for MainActivity: the constructor first runs the BaseActivity binding,
 * then looks up each id under source and assigns the cast view to the matching MainActivity field.
 * findRequiredViewAsType throws when an id is missing or its view has another type, and the quoted
 * field name appears in that message. Each id and class here must stay in step with MainActivity's
 * @BindView annotations.
 */
package com.dornelor.speed.test.myactivity;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.dornelor.speed.test.R;
import com.dornelor.speed.test.myview.YzzTab;

public class MainActivity_ViewBinding<T extends MainActivity> extends BaseActivity_ViewBinding<T> {
    @UiThread
    public MainActivity_ViewBinding(T target, View source) {
        super(target, source);

        // Each lookup is independent, so their order does not matter; the first failing one stops
        // the rest.
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.b5, "field 'drawerLayout'", DrawerLayout.class);
        target.main_side = Utils.findRequiredViewAsType(source, R.id.ck, "field 'main_side'", ImageView.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.al, "field 'mViewPager'", ViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.ex, "field 'mTabLayout'", YzzTab.class);
        target.side_parents = Utils.findRequiredViewAsType(source, R.id.e8, "field 'side_parents'", LinearLayout.class);
        target.switch_unit_kb = Utils.findRequiredViewAsType(source, R.id.eu, "field 'switch_unit_kb'", TextView.class);
        target.switch_unit_m = Utils.findRequiredViewAsType(source, R.id.ev, "field 'switch_unit_m'", TextView.class);
        target.main_ad = Utils.findRequiredViewAsType(source, R.id.ch, "field 'main_ad'", LottieAnimationView.class);
        target.main_ad_full = Utils.findRequiredViewAsType(source, R.id.ci, "field 'main_ad_full'", LottieAnimationView.class);
        target.main_ad_full_fl = Utils.findRequiredViewAsType(source, R.id.cj, "field 'main_ad_full_fl'", FrameLayout.class);
        target.side_floating = Utils.findRequiredViewAsType(source, R.id.e3, "field 'side_floating'", FrameLayout.class);
        target.side_floating_switch = Utils.findRequiredViewAsType(source, R.id.e4, "field 'side_floating_switch'", ImageView.class);
        target.side_notice = Utils.findRequiredViewAsType(source, R.id.e7, "field 'side_notice'", LinearLayout.class);
        target.side_like = Utils.findRequiredViewAsType(source, R.id.e6, "field 'side_like'", FrameLayout.class);
        target.side_gdpr = Utils.findRequiredViewAsType(source, R.id.e5, "field 'side_gdpr'", LinearLayout.class);
    }
}
