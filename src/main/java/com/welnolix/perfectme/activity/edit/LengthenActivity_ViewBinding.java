/*
 * Sends iv_help clicks to LengthenActivity.clickHelp, passing the clicked view, through a
 * debouncing listener. unbind removes that listener and throws if it is called a second time.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class LengthenActivity_ViewBinding implements Unbinder {
  private LengthenActivity target;

  private View helpView;

  @UiThread
  public LengthenActivity_ViewBinding(final LengthenActivity target, View source) {
    this.target = target;

    View view;
    // Fails at once if the layout has no iv_help view.
    view = Utils.findRequiredView(source, R.id.iv_help, "method 'clickHelp'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHelp(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // No fields are nulled here because the only binding is the help click.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    helpView.setOnClickListener(null);
    helpView = null;
  }
}
