/*
 * Binds each subclass's annotated fields and listeners right after its layout is inflated, so a
 * screen built on this class can use its views as soon as setContentView returns.
 */
package com.dornelor.speed.test.myactivity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

/**
 * Base of the app's screens. Each layout holds view_tzl (id eo); after setContentView the
 * subclass's fields are bound through its _ViewBinding class.
 */
public class BaseActivity extends AppCompatActivity {
    View view_tzl;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }
}
