/*
 * Gives typed fields for the views of the dialog_vip_newyear layout: a close icon, three plan
 * buttons, a sale-time text and two container views. inflate builds the view tree and passes it to
 * bind. bind resolves the seven ids in order. The binding is built only when all of them are
 * found, and the first missing id ends the lookup with an exception.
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
 * View binding for R.layout.dialog_vip_newyear: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class DialogVipNewyearBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView btnYearly;

  @NonNull
  public final TextView btnMonthly;

  @NonNull
  public final TextView btnLifetime;

  @NonNull
  public final TextView tvSaleTime;

  @NonNull
  public final View bgView;

  @NonNull
  public final View contentView;

  /**
   * Only bind constructs this, so none of the seven view fields can be null.
   */
  private DialogVipNewyearBinding(@NonNull View rootView, @NonNull ImageView ivClose, @NonNull TextView btnYearly, @NonNull TextView btnMonthly, @NonNull TextView btnLifetime, @NonNull TextView tvSaleTime, @NonNull View bgView, @NonNull View contentView) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.btnYearly = btnYearly;
    this.btnMonthly = btnMonthly;
    this.btnLifetime = btnLifetime;
    this.tvSaleTime = tvSaleTime;
    this.bgView = bgView;
    this.contentView = contentView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVipNewyearBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller gets a detached root without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVipNewyearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always receives the layout root. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_vip_newyear, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVipNewyearBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // Every failed lookup breaks out of this block, skipping the return and falling through to the
    // throw below.
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.btnYearly;
      TextView btnYearly = rootView.findViewById(id);
      if (btnYearly == null) {
        break missingId;
      }

      id = R.id.btnMonthly;
      TextView btnMonthly = rootView.findViewById(id);
      if (btnMonthly == null) {
        break missingId;
      }

      id = R.id.btnLifetime;
      TextView btnLifetime = rootView.findViewById(id);
      if (btnLifetime == null) {
        break missingId;
      }

      // If tvSaleTime is missing, bgView and contentView are never looked up, and the message
      // names tvSaleTime.
      id = R.id.tvSaleTime;
      TextView tvSaleTime = rootView.findViewById(id);
      if (tvSaleTime == null) {
        break missingId;
      }

      id = R.id.bgView;
      View bgView = rootView.findViewById(id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.contentView;
      View contentView = rootView.findViewById(id);
      if (contentView == null) {
        break missingId;
      }

      return new DialogVipNewyearBinding(rootView, ivClose, btnYearly, btnMonthly, btnLifetime, tvSaleTime, bgView, contentView);
    }
    // id still holds the value set just before the failed lookup, which is what ties the message
    // to the right view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
