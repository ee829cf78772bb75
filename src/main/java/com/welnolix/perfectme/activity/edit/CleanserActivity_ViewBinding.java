/*
 * Attaches CleanserActivity's seekBar and radiusView fields to views in the given source and sends
 * iv_help clicks to clickHelp. unbind reverses this by nulling both fields and removing the click
 * listener. The field names in the description strings appear in the error thrown when a required
 * view is missing.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.CircleColorView;

public class CleanserActivity_ViewBinding implements Unbinder {
  private CleanserActivity target;

  private View helpView;

  @UiThread
  public CleanserActivity_ViewBinding(final CleanserActivity target, View source) {
    this.target = target;

    View view;
    // Fails at once if the view is absent or has the wrong type, so the activity never runs with
    // these fields null.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    target.radiusView = Utils.findRequiredViewAsType(source, R.id.radiusView, "field 'radiusView'", CircleColorView.class);
    view = Utils.findRequiredView(source, R.id.iv_help, "method 'clickHelp'");
    helpView = view;
    // The debouncing listener drops clicks that arrive too soon after the previous one, so a
    // double tap opens the guide once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHelp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CleanserActivity target = this.target;
    // Unbinding works only once. A second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBar = null;
    target.radiusView = null;

    helpView.setOnClickListener(null);
    helpView = null;
  }
}
