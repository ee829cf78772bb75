/*
 * Binds the root of R.layout.activity_vip_newyear to six views inside it: three TextViews and
 * three plain Views. inflate() produces the tree and passes it to bind(), which finds the six ids
 * in order and constructs the binding only when none is missing. The fields are final, so one
 * binding always refers to one tree.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

/**
 * View binding for R.layout.activity_vip_newyear: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class ActivityVipNewyearBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvOriPrice;

  @NonNull
  public final View defaultContent;

  @NonNull
  public final View altContent;

  @NonNull
  public final View altExtraContent;

  @NonNull
  public final TextView tvSaleTime;

  /**
   * Only bind() calls this. defaultContent, altContent and altExtraContent are all plain View, so
   * swapping any two of these positional arguments would still compile.
   */
  private ActivityVipNewyearBinding(@NonNull View rootView, @NonNull TextView tvPrice, @NonNull TextView tvOriPrice, @NonNull View defaultContent, @NonNull View altContent, @NonNull View altExtraContent, @NonNull TextView tvSaleTime) {
    this.rootView = rootView;
    this.tvPrice = tvPrice;
    this.tvOriPrice = tvOriPrice;
    this.defaultContent = defaultContent;
    this.altContent = altContent;
    this.altExtraContent = altExtraContent;
    this.tvSaleTime = tvSaleTime;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVipNewyearBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVipNewyearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root rather than the parent; bind()
    // needs that root to search from.
    View root = inflater.inflate(R.layout.activity_vip_newyear, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVipNewyearBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // Lookups go from tvPrice to tvSaleTime and stop at the first null. With tvOriPrice and
    // tvSaleTime both absent, id is R.id.tvOriPrice at the break, so the message names only
    // tvOriPrice.
    missingId: {
      id = R.id.tvPrice;
      TextView tvPrice = rootView.findViewById(id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvOriPrice;
      TextView tvOriPrice = rootView.findViewById(id);
      if (tvOriPrice == null) {
        break missingId;
      }

      id = R.id.defaultContent;
      View defaultContent = rootView.findViewById(id);
      if (defaultContent == null) {
        break missingId;
      }

      id = R.id.altContent;
      View altContent = rootView.findViewById(id);
      if (altContent == null) {
        break missingId;
      }

      id = R.id.altExtraContent;
      View altExtraContent = rootView.findViewById(id);
      if (altExtraContent == null) {
        break missingId;
      }

      id = R.id.tvSaleTime;
      TextView tvSaleTime = rootView.findViewById(id);
      if (tvSaleTime == null) {
        break missingId;
      }

      return new ActivityVipNewyearBinding(rootView, tvPrice, tvOriPrice, defaultContent, altContent, altExtraContent, tvSaleTime);
    }
    // The NullPointerException leaves bind() and so also each inflate() overload. A caller that
    // catches it gets the resource name of the one missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
