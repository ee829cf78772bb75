/*
 * Gives typed, non-null access to the root and five child views of the dialog_ad_unlock layout.
 * Both inflate overloads build the view tree and pass its root to bind. bind looks each child up
 * by id and only then calls the private constructor, so a caller reading the public fields never
 * meets a null.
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
 * View binding for R.layout.dialog_ad_unlock: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class DialogAdUnlockBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivAd;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView btnWatch;

  @NonNull
  public final View btnClose;

  @NonNull
  public final View btnDismiss;

  /**
   * Private so that bind, which has already checked every argument for null, is the only caller.
   */
  private DialogAdUnlockBinding(@NonNull View rootView, @NonNull ImageView ivAd, @NonNull TextView tvTip, @NonNull TextView btnWatch, @NonNull View btnClose, @NonNull View btnDismiss) {
    this.rootView = rootView;
    this.ivAd = ivAd;
    this.tvTip = tvTip;
    this.btnWatch = btnWatch;
    this.btnClose = btnClose;
    this.btnDismiss = btnDismiss;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAdUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAdUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the layout root rather than the parent,
    // which is the tree bind needs to search; a given parent still supplies the root's layout
    // params.
    View root = inflater.inflate(R.layout.dialog_ad_unlock, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAdUnlockBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first miss: with tvTip and btnClose both
      // absent, the exception names only tvTip.
      id = R.id.ivAd;
      ImageView ivAd = rootView.findViewById(id);
      if (ivAd == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = rootView.findViewById(id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.btnWatch;
      TextView btnWatch = rootView.findViewById(id);
      if (btnWatch == null) {
        break missingId;
      }

      id = R.id.btnClose;
      View btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnDismiss;
      View btnDismiss = rootView.findViewById(id);
      if (btnDismiss == null) {
        break missingId;
      }

      return new DialogAdUnlockBinding(rootView, ivAd, tvTip, btnWatch, btnClose, btnDismiss);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
