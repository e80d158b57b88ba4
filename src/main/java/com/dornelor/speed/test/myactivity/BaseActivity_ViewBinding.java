/*
 * Binds the base activity's view_tzl field to the view with id eo, and clears that field on
 * unbind.
 */
package com.dornelor.speed.test.myactivity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dornelor.speed.test.R;

public class BaseActivity_ViewBinding<T extends BaseActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BaseActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.view_tzl = Utils.findRequiredView(source, R.id.eo, "field 'view_tzl'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind can run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.view_tzl = null;

    this.target = null;
  }
}
