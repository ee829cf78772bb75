/*
 * Exposes the root of R.layout.activity_vip_countdown_sale and eleven views inside it as typed
 * fields. inflate() creates the tree and hands it to bind(), which finds each view by id in a
 * fixed order and calls the private constructor only after all eleven were found, so every field
 * of a binding is non-null. One view, arvFeatures, is typed as the app's own AutoPollRecyclerView;
 * the rest are platform or AndroidX widgets.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.AutoPollRecyclerView;

/**
 * View binding for R.layout.activity_vip_countdown_sale: its root view and the views of it that the
 * code reads. bind() throws if one of them is missing from the layout.
 */
public final class ActivityVipCountdownSaleBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvPurchaseDetail;

  @NonNull
  public final TextView tvOriPrice;

  @NonNull
  public final TextView tvPrice;

  /**
   * The layout must declare this id with AutoPollRecyclerView or a subclass of it. A plain
   * RecyclerView under the same id would pass the lookup but fail the cast in bind().
   */
  @NonNull
  public final AutoPollRecyclerView arvFeatures;

  @NonNull
  public final RecyclerView rvProTips;

  @NonNull
  public final TextView tvHourTens;

  @NonNull
  public final TextView tvHourUnits;

  @NonNull
  public final TextView tvMinuteTens;

  @NonNull
  public final TextView tvMinuteUnits;

  @NonNull
  public final TextView tvSecondTens;

  @NonNull
  public final TextView tvSecondUnits;

  /**
   * Only bind() calls this. Nine arguments are TextView, so swapping any two of them, such as
   * tvMinuteUnits and tvSecondUnits, would compile and point each field at the other view.
   */
  private ActivityVipCountdownSaleBinding(@NonNull View rootView, @NonNull TextView tvPurchaseDetail, @NonNull TextView tvOriPrice, @NonNull TextView tvPrice, @NonNull AutoPollRecyclerView arvFeatures, @NonNull RecyclerView rvProTips, @NonNull TextView tvHourTens, @NonNull TextView tvHourUnits, @NonNull TextView tvMinuteTens, @NonNull TextView tvMinuteUnits, @NonNull TextView tvSecondTens, @NonNull TextView tvSecondUnits) {
    this.rootView = rootView;
    this.tvPurchaseDetail = tvPurchaseDetail;
    this.tvOriPrice = tvOriPrice;
    this.tvPrice = tvPrice;
    this.arvFeatures = arvFeatures;
    this.rvProTips = rvProTips;
    this.tvHourTens = tvHourTens;
    this.tvHourUnits = tvHourUnits;
    this.tvMinuteTens = tvMinuteTens;
    this.tvMinuteUnits = tvMinuteUnits;
    this.tvSecondTens = tvSecondTens;
    this.tvSecondUnits = tvSecondUnits;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVipCountdownSaleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVipCountdownSaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the call returns the layout root that bind() must
    // search. When attachToParent is true, the root is added to the parent right after.
    View root = inflater.inflate(R.layout.activity_vip_countdown_sale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVipCountdownSaleBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // The eleven ids are tried in field order and the first null ends the block. If every view
    // down to tvMinuteUnits is found but tvSecondTens is not, id is R.id.tvSecondTens and
    // tvSecondUnits is never searched.
    missingId: {
      id = R.id.tvPurchaseDetail;
      TextView tvPurchaseDetail = rootView.findViewById(id);
      if (tvPurchaseDetail == null) {
        break missingId;
      }

      id = R.id.tvOriPrice;
      TextView tvOriPrice = rootView.findViewById(id);
      if (tvOriPrice == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = rootView.findViewById(id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.arvFeatures;
      // The generic findViewById result is cast to AutoPollRecyclerView on this assignment, so a
      // wrong widget class throws ClassCastException here instead of reaching the missing-view
      // message.
      AutoPollRecyclerView arvFeatures = rootView.findViewById(id);
      if (arvFeatures == null) {
        break missingId;
      }

      id = R.id.rvProTips;
      RecyclerView rvProTips = rootView.findViewById(id);
      if (rvProTips == null) {
        break missingId;
      }

      id = R.id.tvHourTens;
      TextView tvHourTens = rootView.findViewById(id);
      if (tvHourTens == null) {
        break missingId;
      }

      id = R.id.tvHourUnits;
      TextView tvHourUnits = rootView.findViewById(id);
      if (tvHourUnits == null) {
        break missingId;
      }

      id = R.id.tvMinuteTens;
      TextView tvMinuteTens = rootView.findViewById(id);
      if (tvMinuteTens == null) {
        break missingId;
      }

      id = R.id.tvMinuteUnits;
      TextView tvMinuteUnits = rootView.findViewById(id);
      if (tvMinuteUnits == null) {
        break missingId;
      }

      id = R.id.tvSecondTens;
      TextView tvSecondTens = rootView.findViewById(id);
      if (tvSecondTens == null) {
        break missingId;
      }

      id = R.id.tvSecondUnits;
      TextView tvSecondUnits = rootView.findViewById(id);
      if (tvSecondUnits == null) {
        break missingId;
      }

      return new ActivityVipCountdownSaleBinding(rootView, tvPurchaseDetail, tvOriPrice, tvPrice, arvFeatures, rvProTips, tvHourTens, tvHourUnits, tvMinuteTens, tvMinuteUnits, tvSecondTens, tvSecondUnits);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
