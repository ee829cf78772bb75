/*
 * Binds InteractiveTutorialDialog's view fields and click handlers to views found under a source
 * view. Each required lookup throws if its id is missing or the view has the wrong type, so the
 * layout must contain every listed id. Clicks go through DebouncingOnClickListener, which
 * suppresses rapid repeated clicks. The clickable views are kept so unbind can detach their
 * listeners as well as null the dialog's fields, and unbind may run only once.
 */
package prilaren.com.pack.interactive;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class InteractiveTutorialDialog_ViewBinding implements Unbinder {
  private InteractiveTutorialDialog target;

  /**
   * Kept only so unbind can remove their click listeners. The thumbnail views have no dialog
   * field, so these are the only references to them here.
   */
  private View btnNextView;
  private View btnBackView;
  private View btnOkView;
  private View btnCancelView;
  private View thumbView11;
  private View thumbView12;
  private View thumbView13;
  private View thumbView14;
  private View thumbView21;
  private View thumbView22;

  @UiThread
  public InteractiveTutorialDialog_ViewBinding(InteractiveTutorialDialog target, View source) {
    this.target = target;

    target.imageView1 = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imageView1'", ImageView.class);
    target.imageView2 = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imageView2'", ImageView.class);
    View view;
    // A view that is both a field and a click target is looked up once, cast to the field's type,
    // then kept for unbind. The description names both roles for the error message.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'clickNext'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", ImageView.class);
    btnNextView = view;
    // The listener calls the constructor's target parameter, not the field, so clearing the field
    // does not stop it; only unbind's removal of the listener does.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'clickBack'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'clickOk'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOk();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'clickCancel'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCancel();
      }
    });
    // The border fields are plain View, so no cast is needed.
    target.borderView1 = Utils.findRequiredView(source, R.id.borderView1, "field 'borderView1'");
    target.borderView2 = Utils.findRequiredView(source, R.id.borderView2, "field 'borderView2'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", HorizontalScrollView.class);
    // Thumbnails are click targets only. The four left ones share clickLeftThumb, which tells them
    // apart by their tag.
    view = Utils.findRequiredView(source, R.id.thumbView11, "method 'clickLeftThumb'");
    thumbView11 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so clickLeftThumb can read its tag.
        target.clickLeftThumb(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.thumbView12, "method 'clickLeftThumb'");
    thumbView12 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLeftThumb(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.thumbView13, "method 'clickLeftThumb'");
    thumbView13 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLeftThumb(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.thumbView14, "method 'clickLeftThumb'");
    thumbView14 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLeftThumb(p0);
      }
    });
    // The two right thumbnails share clickRightThumb in the same way.
    view = Utils.findRequiredView(source, R.id.thumbView21, "method 'clickRightThumb'");
    thumbView21 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRightThumb(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.thumbView22, "method 'clickRightThumb'");
    thumbView22 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRightThumb(p0);
      }
    });
  }

  /**
   * Nulls the dialog's view fields, which switchPage, changePicture and the border animators check
   * before use, then detaches every listener. A second call throws because the target is already
   * cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    InteractiveTutorialDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView1 = null;
    target.imageView2 = null;
    target.btnNext = null;
    target.btnBack = null;
    target.tvTips = null;
    target.btnOk = null;
    target.btnCancel = null;
    target.borderView1 = null;
    target.borderView2 = null;
    target.scrollView = null;

    // With the listeners removed, later clicks no longer reach the dialog through this binding.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    thumbView11.setOnClickListener(null);
    thumbView11 = null;
    thumbView12.setOnClickListener(null);
    thumbView12 = null;
    thumbView13.setOnClickListener(null);
    thumbView13 = null;
    thumbView14.setOnClickListener(null);
    thumbView14 = null;
    thumbView21.setOnClickListener(null);
    thumbView21 = null;
    thumbView22.setOnClickListener(null);
    thumbView22 = null;
  }
}
