/*
 * Gives typed, non-null access to the root and fifteen child views of the
 * dialog_new_year_countdown layout: ten text views, four plain View fields and one image view.
 * inflate builds the tree and passes its root to bind. bind checks the fifteen ids one after
 * another and returns an instance only when all are present. Because the constructor is private
 * and every field is final, a binding always refers to exactly the views it was built with.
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
 * View binding for R.layout.dialog_new_year_countdown: its root view and the views of it that the
 * code reads. bind() throws if one of them is missing from the layout.
 */
public final class DialogNewYearCountdownBinding {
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
  public final View layoutWithDays;

  @NonNull
  public final View layoutWithoutDays;

  @NonNull
  public final TextView tvDays;

  @NonNull
  public final TextView tvHours;

  @NonNull
  public final TextView tvMinutes;

  @NonNull
  public final TextView tvSeconds;

  @NonNull
  public final TextView tvHoursShort;

  @NonNull
  public final TextView tvMinutesShort;

  @NonNull
  public final TextView tvSecondsShort;

  @NonNull
  public final ImageView ivClose;

  /**
   * Ten of these parameters are TextView, so a swapped argument in bind would compile and silently
   * bind the wrong view; keep this order and the call in sync.
   */
  private DialogNewYearCountdownBinding(@NonNull View rootView, @NonNull TextView tvLifetime, @NonNull TextView tvNow, @NonNull TextView tvOriginalPrice, @NonNull View layoutVariantA, @NonNull View layoutVariantB, @NonNull View layoutWithDays, @NonNull View layoutWithoutDays, @NonNull TextView tvDays, @NonNull TextView tvHours, @NonNull TextView tvMinutes, @NonNull TextView tvSeconds, @NonNull TextView tvHoursShort, @NonNull TextView tvMinutesShort, @NonNull TextView tvSecondsShort, @NonNull ImageView ivClose) {
    this.rootView = rootView;
    this.tvLifetime = tvLifetime;
    this.tvNow = tvNow;
    this.tvOriginalPrice = tvOriginalPrice;
    this.layoutVariantA = layoutVariantA;
    this.layoutVariantB = layoutVariantB;
    this.layoutWithDays = layoutWithDays;
    this.layoutWithoutDays = layoutWithoutDays;
    this.tvDays = tvDays;
    this.tvHours = tvHours;
    this.tvMinutes = tvMinutes;
    this.tvSeconds = tvSeconds;
    this.tvHoursShort = tvHoursShort;
    this.tvMinutesShort = tvMinutesShort;
    this.tvSecondsShort = tvSecondsShort;
    this.ivClose = ivClose;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewYearCountdownBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root carries no layout params from the inflater until the caller
    // attaches it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewYearCountdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false even with a parent so the inflater returns this layout's root; attaching
    // inside inflate would return parent instead.
    View root = inflater.inflate(R.layout.dialog_new_year_countdown, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewYearCountdownBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // Each lookup either binds a local or breaks out; the block ends in a return, so the code
    // after it runs only on a miss.
    missingId: {
      id = R.id.tvLifetime;
      TextView tvLifetime = rootView.findViewById(id);
      if (tvLifetime == null) {
        break missingId;
      }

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
      View layoutVariantA = rootView.findViewById(id);
      if (layoutVariantA == null) {
        break missingId;
      }

      id = R.id.layoutVariantB;
      View layoutVariantB = rootView.findViewById(id);
      if (layoutVariantB == null) {
        break missingId;
      }

      // layoutWithDays and layoutWithoutDays are both required; bind checks only that they exist,
      // not which one is visible.
      id = R.id.layoutWithDays;
      View layoutWithDays = rootView.findViewById(id);
      if (layoutWithDays == null) {
        break missingId;
      }

      id = R.id.layoutWithoutDays;
      View layoutWithoutDays = rootView.findViewById(id);
      if (layoutWithoutDays == null) {
        break missingId;
      }

      id = R.id.tvDays;
      TextView tvDays = rootView.findViewById(id);
      // With fifteen checks in order, the first absent id wins: if tvDays and tvSecondsShort are
      // both missing, the message names only tvDays.
      if (tvDays == null) {
        break missingId;
      }

      id = R.id.tvHours;
      TextView tvHours = rootView.findViewById(id);
      if (tvHours == null) {
        break missingId;
      }

      id = R.id.tvMinutes;
      TextView tvMinutes = rootView.findViewById(id);
      if (tvMinutes == null) {
        break missingId;
      }

      id = R.id.tvSeconds;
      TextView tvSeconds = rootView.findViewById(id);
      if (tvSeconds == null) {
        break missingId;
      }

      // The Short text views use separate ids from tvHours, tvMinutes and tvSeconds, and each must
      // also exist as a TextView.
      id = R.id.tvHoursShort;
      TextView tvHoursShort = rootView.findViewById(id);
      if (tvHoursShort == null) {
        break missingId;
      }

      id = R.id.tvMinutesShort;
      TextView tvMinutesShort = rootView.findViewById(id);
      if (tvMinutesShort == null) {
        break missingId;
      }

      id = R.id.tvSecondsShort;
      TextView tvSecondsShort = rootView.findViewById(id);
      if (tvSecondsShort == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      return new DialogNewYearCountdownBinding(rootView, tvLifetime, tvNow, tvOriginalPrice, layoutVariantA, layoutVariantB, layoutWithDays, layoutWithoutDays, tvDays, tvHours, tvMinutes, tvSeconds, tvHoursShort, tvMinutesShort, tvSecondsShort, ivClose);
    }
    // id still holds the constant of the failed lookup, which getResourceName turns into its
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
