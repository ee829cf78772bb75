/*
 * Binds the face-tools activity's views for ButterKnife. The constructor finds each view by id in
 * source, stores it in the activity's matching field, and gives the seven clickable views a
 * debouncing listener that forwards to onViewClicked. Those seven views are also kept here so that
 * unbind can detach their listeners after it clears every field. unbind may run once; a second
 * call throws.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.gltouch.GLGeneralFaceTouchView;
import com.welnolix.perfectme.view.texture.FaceTextureView;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.MyImageView;

public class GLFaceGeneralActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields this binding fills; unbind sets it to null to mark the binding as
   * cleared.
   */
  private GLFaceGeneralActivity target;

  /**
   * Clickable views are kept only so unbind can remove their listeners; the five feature buttons
   * have no field in the activity itself.
   */
  private View ivBackView;

  private View ivDoneView;

  private View btnFaceWidthView;

  private View btnEyesView;

  private View btnNoseView;

  private View btnLipsView;

  private View btnEyebrowsView;

  /**
   * Runs on the UI thread, as marked, and does all lookups and listener setup once.
   */
  @UiThread
  public GLFaceGeneralActivity_ViewBinding(final GLFaceGeneralActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description when the id is absent from the
    // layout or the view has another type, so a layout mismatch shows up at bind time.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener suppresses a rapid repeat click, so a double tap does not call
    // onViewClicked twice, for example starting a feature screen or the save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivDone, "field 'ivDone' and method 'onViewClicked'");
    target.ivDone = Utils.castView(view, R.id.ivDone, "field 'ivDone'", ImageView.class);
    ivDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", RelativeLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.originalImageView = Utils.findRequiredViewAsType(source, R.id.originalImageView, "field 'originalImageView'", MyImageView.class);
    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    target.iv_lock2 = Utils.findRequiredViewAsType(source, R.id.iv_lock2, "field 'iv_lock2'", ImageView.class);
    target.iv_lock3 = Utils.findRequiredViewAsType(source, R.id.iv_lock3, "field 'iv_lock3'", ImageView.class);
    target.iv_lock4 = Utils.findRequiredViewAsType(source, R.id.iv_lock4, "field 'iv_lock4'", ImageView.class);
    target.iv_lock5 = Utils.findRequiredViewAsType(source, R.id.iv_lock5, "field 'iv_lock5'", ImageView.class);
    target.faceTouchView = Utils.findRequiredViewAsType(source, R.id.faceTouchView, "field 'faceTouchView'", GLGeneralFaceTouchView.class);
    target.faceTextureView = Utils.findRequiredViewAsType(source, R.id.faceTextureView, "field 'faceTextureView'", FaceTextureView.class);
    target.tvChangeFace = Utils.findRequiredViewAsType(source, R.id.tv_change_face, "field 'tvChangeFace'", ImageView.class);
    target.tvMultiFace = Utils.findRequiredViewAsType(source, R.id.tv_multi_face, "field 'tvMultiFace'", TextView.class);
    // These buttons are looked up only for their click handler. Each one shares onViewClicked,
    // which branches on the view id.
    view = Utils.findRequiredView(source, R.id.btnFaceWidth, "method 'onViewClicked'");
    btnFaceWidthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEyes, "method 'onViewClicked'");
    btnEyesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNose, "method 'onViewClicked'");
    btnNoseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLips, "method 'onViewClicked'");
    btnLipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEyebrows, "method 'onViewClicked'");
    btnEyebrowsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GLFaceGeneralActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of touching views that are already
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets code in the activity that checks container for null, such as the
    // detection callbacks and onDetectFailure, treat the views as gone.
    target.container = null;
    target.ivBack = null;
    target.ivDone = null;
    target.topBar = null;
    target.imageView = null;
    target.originalImageView = null;
    target.ivCompare = null;
    target.iv_lock2 = null;
    target.iv_lock3 = null;
    target.iv_lock4 = null;
    target.iv_lock5 = null;
    target.faceTouchView = null;
    target.faceTextureView = null;
    target.tvChangeFace = null;
    target.tvMultiFace = null;

    // Removing each listener stops a late click from reaching the released activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivDoneView.setOnClickListener(null);
    ivDoneView = null;
    btnFaceWidthView.setOnClickListener(null);
    btnFaceWidthView = null;
    btnEyesView.setOnClickListener(null);
    btnEyesView = null;
    btnNoseView.setOnClickListener(null);
    btnNoseView = null;
    btnLipsView.setOnClickListener(null);
    btnLipsView = null;
    btnEyebrowsView.setOnClickListener(null);
    btnEyebrowsView = null;
  }
}
