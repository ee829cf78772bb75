/*
 * Holds typed references to the root of R.layout.activity_result_share and five views found in it
 * by id, so callers use fields instead of their own findViewById calls. Both inflate() overloads
 * end in bind(), and bind() looks up every view before the private constructor runs, so an
 * instance exists only when all five were found. The final fields tie each binding to the one view
 * tree it was built from.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

/**
 * View binding for R.layout.activity_result_share: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class ActivityResultShareBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View swipeHint;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final TextView tvSaved;

  @NonNull
  public final ImageView ivPurchase;

  @NonNull
  public final LottieAnimationView saleView;

  /**
   * Only bind() calls this. The arguments are positional, and rootView and swipeHint are both
   * plain View, so swapping them would still compile.
   */
  private ActivityResultShareBinding(@NonNull View rootView, @NonNull View swipeHint, @NonNull ViewPager viewPager, @NonNull TextView tvSaved, @NonNull ImageView ivPurchase, @NonNull LottieAnimationView saleView) {
    this.rootView = rootView;
    this.swipeHint = swipeHint;
    this.viewPager = viewPager;
    this.tvSaved = tvSaved;
    this.ivPurchase = ivPurchase;
    this.saleView = saleView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResultShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResultShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes in only so the root gets layout params built for it. attachToRoot stays
    // false because with true the inflater returns the parent, and bind() would then search from
    // the parent instead of the layout root.
    View root = inflater.inflate(R.layout.activity_result_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResultShareBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // Each step sets id before its lookup, so a break leaves the failing id behind. For example,
    // if swipeHint and viewPager are found but tvSaved is not, id is R.id.tvSaved, and ivPurchase
    // and saleView are never searched.
    missingId: {
      id = R.id.swipeHint;
      View swipeHint = rootView.findViewById(id);
      if (swipeHint == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.tvSaved;
      TextView tvSaved = rootView.findViewById(id);
      if (tvSaved == null) {
        break missingId;
      }

      id = R.id.ivPurchase;
      ImageView ivPurchase = rootView.findViewById(id);
      if (ivPurchase == null) {
        break missingId;
      }

      id = R.id.saleView;
      LottieAnimationView saleView = rootView.findViewById(id);
      if (saleView == null) {
        break missingId;
      }

      return new ActivityResultShareBinding(rootView, swipeHint, viewPager, tvSaved, ivPurchase, saleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
