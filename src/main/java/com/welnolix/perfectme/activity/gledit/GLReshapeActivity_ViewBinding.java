/*
 * Fills GLReshapeActivity's fields with views from the reshape layout after the base binding has
 * run. It wires six click targets (freeze undo and redo, both help buttons, freeze cancel and
 * freeze done) to the activity's handlers through debouncing listeners. unbind reverses this by
 * clearing every bound field and listener and then calling the base unbind; a second call throws.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import prilaren.com.pack.view.CircleView;
import com.welnolix.perfectme.view.gltouch.GLFreezeTouchView;
import com.welnolix.perfectme.view.gltouch.GLReshapeTouchView;
import com.welnolix.perfectme.view.texture.ReshapeTextureView;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.AppUITextView;

public class GLReshapeActivity_ViewBinding extends GLBaseEditActivity_ViewBinding {

    /**
     * Held only until unbind; null marks the binding as released.
     */
    private GLReshapeActivity target;

    /**
     * Clickable views kept so unbind can detach their listeners.
     */
    private View viewFreezeCancel;
    private View viewFreezeDone;
    private View viewFreezeUndo;
    private View viewFreezeRedo;
    private View viewHelp;
    private View viewFreezeHelp;

    @UiThread
    public GLReshapeActivity_ViewBinding(GLReshapeActivity target, View source) {
        // The base class binds its own views before the reshape-specific ones below.
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
        // quoted text names the field in that error.
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", ReshapeTextureView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", AppUITextView.class);
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLReshapeTouchView.class);
        target.freezeTouchView = Utils.findRequiredViewAsType(source, R.id.freeze_touch_view, "field 'freezeTouchView'", GLFreezeTouchView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
        target.mRlMenu = Utils.findRequiredViewAsType(source, R.id.rl_menu, "field 'mRlMenu'", RelativeLayout.class);
        target.mRlFreezeMenu = Utils.findRequiredViewAsType(source, R.id.rl_freeze_menu, "field 'mRlFreezeMenu'", RelativeLayout.class);
        target.mLlEditView = Utils.findRequiredViewAsType(source, R.id.ll_edit_view, "field 'mLlEditView'", LinearLayout.class);
        target.mLlFreezeEditView = Utils.findRequiredViewAsType(source, R.id.ll_freeze_edit_view, "field 'mLlFreezeEditView'", LinearLayout.class);
        target.mRlTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mRlTitleBar'", RelativeLayout.class);
        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mIvBack'", ImageView.class);
        // The view is looked up once, then used both for the typed field and for the click
        // listener.
        View view = Utils.findRequiredView(source, R.id.iv_freeze_undo, "field 'mIvFreezeUndo' and method 'clickFreezeUndo'");
        target.mIvFreezeUndo = Utils.castView(view, R.id.iv_freeze_undo, "field 'mIvFreezeUndo'", ImageView.class);
        viewFreezeUndo = view;
        // DebouncingOnClickListener collapses rapid repeated clicks into a single doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFreezeUndo();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_freeze_redo, "field 'mIvFreezeRedo' and method 'clickFreezeRedo'");
        target.mIvFreezeRedo = Utils.castView(view, R.id.iv_freeze_redo, "field 'mIvFreezeRedo'", ImageView.class);
        viewFreezeRedo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFreezeRedo();
            }
        });
        target.freezeBottomBar = Utils.findRequiredViewAsType(source, R.id.freeze_bottom_bar, "field 'freezeBottomBar'", RelativeLayout.class);
        target.mIvLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'mIvLock'", ImageView.class);
        target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
        target.mCvFreezed = Utils.findRequiredViewAsType(source, R.id.cv_red, "field 'mCvFreezed'", CircleView.class);
        view = Utils.findRequiredView(source, R.id.iv_help, "field 'ivHelp' and method 'clickHelp'");
        target.ivHelp = Utils.castView(view, R.id.iv_help, "field 'ivHelp'", ImageView.class);
        viewHelp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickHelp();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_freeze_help, "field 'ivFreezeHelp' and method 'clickFreezeHelp'");
        target.ivFreezeHelp = Utils.castView(view, R.id.iv_freeze_help, "field 'ivFreezeHelp'", ImageView.class);
        viewFreezeHelp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFreezeHelp();
            }
        });
        // freeze_cancel and freeze_done bind no field, only a handler, so only their views are
        // kept for unbind.
        view = Utils.findRequiredView(source, R.id.freeze_cancel, "method 'clickFreezeCancel'");
        viewFreezeCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFreezeCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.freeze_done, "method 'clickFreezeDone'");
        viewFreezeDone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFreezeDone();
            }
        });

        // findRequiredView never returns null, so all five menu views are present, and their
        // positions follow the argument order: reshape, refine, resize, restore, freeze.
        target.menuList = Utils.listFilteringNull(
                Utils.findRequiredView(source, R.id.ll_reshape, "field 'menuList'"),
                Utils.findRequiredView(source, R.id.ll_refine, "field 'menuList'"),
                Utils.findRequiredView(source, R.id.ll_resize, "field 'menuList'"),
                (Utils.findRequiredView(source, R.id.ll_restore, "field 'menuList'")),
                Utils.findRequiredView(source, R.id.ll_freeze, "field 'menuList'")
        );

        // Four freeze sub-menu views, in order: freeze, unfreeze, fill, clear.
        target.freezeMenuList = Utils.listFilteringNull(
                Utils.findRequiredView(source, R.id.ll_sub_freeze, "field 'freezeMenuList'"),
                (Utils.findRequiredView(source, R.id.ll_unfreeze, "field 'freezeMenuList'")),
                Utils.findRequiredView(source, R.id.ll_fill, "field 'freezeMenuList'"),
                Utils.findRequiredView(source, R.id.ll_clear, "field 'freezeMenuList'")
        );
    }

    @Override
    public void unbind() {
        GLReshapeActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textureView = null;
        target.tvTitle = null;
        target.touchView = null;
        target.freezeTouchView = null;
        target.seekBar = null;
        target.mRlMenu = null;
        target.mRlFreezeMenu = null;
        target.mLlEditView = null;
        target.mLlFreezeEditView = null;
        target.mRlTitleBar = null;
        target.mIvBack = null;
        target.mIvFreezeUndo = null;
        target.mIvFreezeRedo = null;
        target.freezeBottomBar = null;
        target.mIvLock = null;
        target.mTvTip = null;
        target.mCvFreezed = null;
        target.ivHelp = null;
        target.ivFreezeHelp = null;
        target.menuList = null;
        target.freezeMenuList = null;
        viewFreezeUndo.setOnClickListener(null);
        viewFreezeUndo = null;
        viewFreezeRedo.setOnClickListener(null);
        viewFreezeRedo = null;
        viewHelp.setOnClickListener(null);
        viewHelp = null;
        viewFreezeHelp.setOnClickListener(null);
        viewFreezeHelp = null;
        viewFreezeCancel.setOnClickListener(null);
        viewFreezeCancel = null;
        viewFreezeDone.setOnClickListener(null);
        viewFreezeDone = null;

        super.unbind();
    }
}
