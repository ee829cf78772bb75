/*
 * Gives typed, non-null access to the root and seven child views of the dialog_christmas layout.
 * inflate builds the tree from that layout and hands its root to bind. bind checks every id in
 * turn and jumps to the throw at the first one not found. Otherwise it returns a binding whose
 * public final fields never change afterwards.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

/**
 * View binding for R.layout.dialog_christmas: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class DialogChristmasBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvLifetime;

  @NonNull
  public final TextView tvNow;

  @NonNull
  public final TextView tvOriginalPrice;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final View vipMonthlyView;

  @NonNull
  public final View vipMonthlyLabel;

  @NonNull
  public final ImageView ivClose;

  /**
   * Only bind calls this, passing the views in the same order as the parameters; adding a view
   * means changing the field, this signature and the call in bind together.
   */
  private DialogChristmasBinding(@NonNull View rootView, @NonNull TextView tvLifetime, @NonNull TextView tvNow, @NonNull TextView tvOriginalPrice, @NonNull ImageView ivBg, @NonNull View vipMonthlyView, @NonNull View vipMonthlyLabel, @NonNull ImageView ivClose) {
    this.rootView = rootView;
    this.tvLifetime = tvLifetime;
    this.tvNow = tvNow;
    this.tvOriginalPrice = tvOriginalPrice;
    this.ivBg = ivBg;
    this.vipMonthlyView = vipMonthlyView;
    this.vipMonthlyLabel = vipMonthlyLabel;
    this.ivClose = ivClose;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChristmasBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater creates no layout params for the root, so layout_ attributes on
    // the layout's root tag are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChristmasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_christmas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChristmasBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.tvLifetime;
      // findViewById searches rootView itself and all its descendants. The assignment to TextView
      // casts the result, so a view with this id but of another class throws ClassCastException
      // rather than taking the break.
      TextView tvLifetime = rootView.findViewById(id);
      if (tvLifetime == null) {
        break missingId;
      }

      // Field names and ids differ here and for ivClose (tv_now, iv_close), so renaming an id in
      // the layout means changing the constant used here, not the field.
      id = R.id.tv_now;
      TextView tvNow = rootView.findViewById(id);
      if (tvNow == null) {
        break missingId;
      }

      id = R.id.tvOriginalPrice;
      TextView tvOriginalPrice = rootView.findViewById(id);
      if (tvOriginalPrice == null) {
        break missingId;
      }

      id = R.id.ivBg;
      ImageView ivBg = rootView.findViewById(id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.vipMonthlyView;
      View vipMonthlyView = rootView.findViewById(id);
      if (vipMonthlyView == null) {
        break missingId;
      }

      id = R.id.vipMonthlyLabel;
      View vipMonthlyLabel = rootView.findViewById(id);
      if (vipMonthlyLabel == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      return new DialogChristmasBinding(rootView, tvLifetime, tvNow, tvOriginalPrice, ivBg, vipMonthlyView, vipMonthlyLabel, ivClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
