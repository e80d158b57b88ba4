/*
 * Binds LoadingActivity's scale view and app-name text view by id, after the base binding sets
 * view_tzl; each lookup throws if the view is missing or of another class.
 */
package com.dornelor.speed.test.myactivity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.dornelor.speed.test.R;
import com.dornelor.speed.test.myview.MyScaleView;

public class LoadingActivity_ViewBinding<T extends LoadingActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public LoadingActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.scale = Utils.findRequiredViewAsType(source, R.id.df, "field 'scale'", MyScaleView.class);
    target.loading_appname = Utils.findRequiredViewAsType(source, R.id.ce, "field 'loading_appname'", TextView.class);
  }
}
