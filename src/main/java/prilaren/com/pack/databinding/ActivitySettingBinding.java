/*
 * Wraps the root of R.layout.activity_setting with six views looked up inside it, giving callers
 * typed fields in place of repeated findViewById calls. Both inflate() overloads hand the new root
 * to bind(), which searches for the six ids in a fixed order and builds the object only once each
 * lookup has returned a view. The fields never change after construction.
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

/**
 * View binding for R.layout.activity_setting: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class ActivitySettingBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView rvProTips;

  @NonNull
  public final TextView tvLifetimeTitle;

  @NonNull
  public final TextView tvLifetimePrice;

  @NonNull
  public final TextView tvSalePrice;

  @NonNull
  public final View tabPrivacyOpt;

  @NonNull
  public final View btnUpgrade;

  /**
   * Reached only from bind(). tabPrivacyOpt and btnUpgrade are both plain View, so a swap of those
   * two positional arguments would compile and point each field at the other view.
   */
  private ActivitySettingBinding(@NonNull View rootView, @NonNull RecyclerView rvProTips, @NonNull TextView tvLifetimeTitle, @NonNull TextView tvLifetimePrice, @NonNull TextView tvSalePrice, @NonNull View tabPrivacyOpt, @NonNull View btnUpgrade) {
    this.rootView = rootView;
    this.rvProTips = rvProTips;
    this.tvLifetimeTitle = tvLifetimeTitle;
    this.tvLifetimePrice = tvLifetimePrice;
    this.tvSalePrice = tvSalePrice;
    this.tabPrivacyOpt = tabPrivacyOpt;
    this.btnUpgrade = btnUpgrade;
  }

  @NonNull
  public View getRoot() {
    // This is the view given to bind(). After inflate(inflater, parent, true) it is still the
    // layout root, not the parent it was added to.
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // Lookups stop at the first null. In a layout lacking both tvSalePrice and btnUpgrade, id is
    // R.id.tvSalePrice at the break, so only that id reaches the message.
    missingId: {
      id = R.id.rvProTips;
      RecyclerView rvProTips = rootView.findViewById(id);
      if (rvProTips == null) {
        break missingId;
      }

      id = R.id.tvLifetimeTitle;
      TextView tvLifetimeTitle = rootView.findViewById(id);
      if (tvLifetimeTitle == null) {
        break missingId;
      }

      id = R.id.tvLifetimePrice;
      TextView tvLifetimePrice = rootView.findViewById(id);
      if (tvLifetimePrice == null) {
        break missingId;
      }

      id = R.id.tvSalePrice;
      TextView tvSalePrice = rootView.findViewById(id);
      if (tvSalePrice == null) {
        break missingId;
      }

      id = R.id.tabPrivacyOpt;
      View tabPrivacyOpt = rootView.findViewById(id);
      if (tabPrivacyOpt == null) {
        break missingId;
      }

      id = R.id.btnUpgrade;
      View btnUpgrade = rootView.findViewById(id);
      if (btnUpgrade == null) {
        break missingId;
      }

      return new ActivitySettingBinding(rootView, rvProTips, tvLifetimeTitle, tvLifetimePrice, tvSalePrice, tabPrivacyOpt, btnUpgrade);
    }
    // bind() is where this exception is thrown, so both inflate() overloads let it propagate to
    // their callers.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
