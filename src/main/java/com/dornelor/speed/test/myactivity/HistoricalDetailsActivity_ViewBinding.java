/*
 * Binds each @BindView field of HistoricalDetailsActivity to its view in the given source, after
 * the base binding has set view_tzl. Each lookup uses the same id as the field's annotation and
 * requires the view to exist and to be of the named class. When it is not, the quoted field name
 * is used in the error.
 */
package com.dornelor.speed.test.myactivity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.dornelor.speed.test.R;
import com.dornelor.speed.test.myview.LineGraphicView;

public class HistoricalDetailsActivity_ViewBinding<T extends HistoricalDetailsActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public HistoricalDetailsActivity_ViewBinding(T target, View source) {
    // Sets view_tzl through the base class first; the inherited unbind clears only that field.
    super(target, source);

    target.title_back = Utils.findRequiredViewAsType(source, R.id.f_, "field 'title_back'", ImageView.class);
    target.download_size = Utils.findRequiredViewAsType(source, R.id.b1, "field 'download_size'", TextView.class);
    target.upload_size = Utils.findRequiredViewAsType(source, R.id.fm, "field 'upload_size'", TextView.class);
    target.downloadpicture = Utils.findRequiredViewAsType(source, R.id.b3, "field 'downloadpicture'", TextView.class);
    target.downloadvideo = Utils.findRequiredViewAsType(source, R.id.b4, "field 'downloadvideo'", TextView.class);
    target.time_consuming = Utils.findRequiredViewAsType(source, R.id.f7, "field 'time_consuming'", TextView.class);
    target.internal_ip = Utils.findRequiredViewAsType(source, R.id.bw, "field 'internal_ip'", TextView.class);
    target.external_ip = Utils.findRequiredViewAsType(source, R.id.bd, "field 'external_ip'", TextView.class);
    target.external_ip_fl = Utils.findRequiredViewAsType(source, R.id.be, "field 'external_ip_fl'", FrameLayout.class);
    target.line_download = Utils.findRequiredViewAsType(source, R.id.ca, "field 'line_download'", LineGraphicView.class);
    target.line_upload = Utils.findRequiredViewAsType(source, R.id.cb, "field 'line_upload'", LineGraphicView.class);
  }
}
