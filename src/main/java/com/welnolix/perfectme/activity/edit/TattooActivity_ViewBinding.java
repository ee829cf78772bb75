/*
 * Fills TattooActivity's two bound fields, the menu RecyclerView and the edit-hint layout, by
 * looking up their ids in the given root view, and sets them back to null on unbind.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class TattooActivity_ViewBinding implements Unbinder {
  private TattooActivity target;

  /**
   * Each lookup throws if the id is missing from the layout or the view has a different type.
   */
  @UiThread
  public TattooActivity_ViewBinding(TattooActivity target, View source) {
    this.target = target;

    target.mRvMenu = Utils.findRequiredViewAsType(source, R.id.rv_menu, "field 'mRvMenu'", RecyclerView.class);
    target.mRlEdit = Utils.findRequiredViewAsType(source, R.id.rl_edit, "field 'mRlEdit'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TattooActivity target = this.target;
    // target is cleared after the first call, so unbinding a second time throws instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvMenu = null;
    target.mRlEdit = null;
  }
}
