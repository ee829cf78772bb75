/*
 * Gives typed, non-null access to the root and six child views of the dialog_new_year layout.
 * inflate turns the layout into a view tree and passes its root to bind. bind finds each required
 * id in a fixed order and hands the results to the private constructor. Callers read the views
 * through the public final fields and get the tree itself from getRoot.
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
 * View binding for R.layout.dialog_new_year: its root view and the views of it that the code reads.
 * bind() throws if one of them is missing from the layout.
 */
public final class DialogNewYearBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvLifetime;

  @NonNull
  public final TextView tvNow;

  @NonNull
  public final TextView tvOriginalPrice;

  @NonNull
  public final View layoutVariantA;

  @NonNull
  public final View layoutVariantB;

  @NonNull
  public final ImageView ivClose;

  /**
   * Argument order must match the call in bind, since three parameters are TextView and a swap
   * among them would still compile.
   */
  private DialogNewYearBinding(@NonNull View rootView, @NonNull TextView tvLifetime, @NonNull TextView tvNow, @NonNull TextView tvOriginalPrice, @NonNull View layoutVariantA, @NonNull View layoutVariantB, @NonNull ImageView ivClose) {
    this.rootView = rootView;
    this.tvLifetime = tvLifetime;
    this.tvNow = tvNow;
    this.tvOriginalPrice = tvOriginalPrice;
    this.layoutVariantA = layoutVariantA;
    this.layoutVariantB = layoutVariantB;
    this.ivClose = ivClose;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewYearBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewYearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params; attach stays false so the return value is the
    // layout root.
    View root = inflater.inflate(R.layout.dialog_new_year, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewYearBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.tvLifetime;
      TextView tvLifetime = rootView.findViewById(id);
      if (tvLifetime == null) {
        break missingId;
      }

      // tvNow and ivClose are bound from ids tv_now and iv_close, whose names differ from the
      // fields.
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

      id = R.id.layoutVariantA;
      // layoutVariantA and layoutVariantB are both required, so the layout must contain both; bind
      // does not pick between them, and lacking either throws.
      View layoutVariantA = rootView.findViewById(id);
      if (layoutVariantA == null) {
        break missingId;
      }

      id = R.id.layoutVariantB;
      View layoutVariantB = rootView.findViewById(id);
      if (layoutVariantB == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      return new DialogNewYearBinding(rootView, tvLifetime, tvNow, tvOriginalPrice, layoutVariantA, layoutVariantB, ivClose);
    }
    // getResourceName turns the int id into a readable package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
