/*
 * Finds the ten views of the eraser screen that the code uses: overlay, restore hint and button,
 * original image, loading view and the four setting rows. inflate builds the layout and passes its
 * root to bind, which looks the views up in a fixed order and throws on the first one absent, so a
 * partly matching layout never yields a binding.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

/**
 * View binding for R.layout.activity_eraser: its root view and the views of it that the code reads.
 * bind() throws if one of them is missing from the layout.
 */
public final class ActivityEraserBinding {
  @NonNull
  private final View rootView;

  /**
   * Several fields are typed ImageView or RelativeLayout; a view of another class at that id makes
   * bind throw ClassCastException rather than return.
   */
  @NonNull
  public final ImageView ivRestoreOverlay;

  @NonNull
  public final View restoreHintView;

  @NonNull
  public final View restoreHintMask;

  @NonNull
  public final ImageView ivOrigin;

  @NonNull
  public final ImageView restoreBtn;

  @NonNull
  public final View loadingView;

  /**
   * The four setting rows, radius, opacity, hardness and offset, must each be a RelativeLayout in
   * the layout.
   */
  @NonNull
  public final RelativeLayout rlRadius;

  @NonNull
  public final RelativeLayout rlOpacity;

  @NonNull
  public final RelativeLayout rlHardness;

  @NonNull
  public final RelativeLayout rlOffset;

  /**
   * Private; only bind calls it, after checking all ten lookups succeeded.
   */
  private ActivityEraserBinding(@NonNull View rootView, @NonNull ImageView ivRestoreOverlay, @NonNull View restoreHintView, @NonNull View restoreHintMask, @NonNull ImageView ivOrigin, @NonNull ImageView restoreBtn, @NonNull View loadingView, @NonNull RelativeLayout rlRadius, @NonNull RelativeLayout rlOpacity, @NonNull RelativeLayout rlHardness, @NonNull RelativeLayout rlOffset) {
    this.rootView = rootView;
    this.ivRestoreOverlay = ivRestoreOverlay;
    this.restoreHintView = restoreHintView;
    this.restoreHintMask = restoreHintMask;
    this.ivOrigin = ivOrigin;
    this.restoreBtn = restoreBtn;
    this.loadingView = loadingView;
    this.rlRadius = rlRadius;
    this.rlOpacity = rlOpacity;
    this.rlHardness = rlHardness;
    this.rlOffset = rlOffset;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEraserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEraserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned root is the layout's own; with attachToParent
    // true the parent must not be null.
    View root = inflater.inflate(R.layout.activity_eraser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEraserBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // id is set before each lookup, so a break leaves it on the first missing view; the checks run
    // in the same order as the fields.
    missingId: {
      id = R.id.ivRestoreOverlay;
      ImageView ivRestoreOverlay = rootView.findViewById(id);
      if (ivRestoreOverlay == null) {
        break missingId;
      }

      id = R.id.restoreHintView;
      View restoreHintView = rootView.findViewById(id);
      if (restoreHintView == null) {
        break missingId;
      }

      id = R.id.restoreHintMask;
      View restoreHintMask = rootView.findViewById(id);
      if (restoreHintMask == null) {
        break missingId;
      }

      id = R.id.ivOrigin;
      ImageView ivOrigin = rootView.findViewById(id);
      if (ivOrigin == null) {
        break missingId;
      }

      // The restore button is looked up as an ImageView, so a view of another class here fails the
      // cast.
      id = R.id.restoreBtn;
      ImageView restoreBtn = rootView.findViewById(id);
      if (restoreBtn == null) {
        break missingId;
      }

      id = R.id.loadingView;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.rlRadius;
      RelativeLayout rlRadius = rootView.findViewById(id);
      if (rlRadius == null) {
        break missingId;
      }

      id = R.id.rlOpacity;
      RelativeLayout rlOpacity = rootView.findViewById(id);
      if (rlOpacity == null) {
        break missingId;
      }

      id = R.id.rlHardness;
      RelativeLayout rlHardness = rootView.findViewById(id);
      if (rlHardness == null) {
        break missingId;
      }

      // Last lookup; if it succeeds, control falls through to the return.
      id = R.id.rlOffset;
      RelativeLayout rlOffset = rootView.findViewById(id);
      if (rlOffset == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, which matches the lookup order above.
      return new ActivityEraserBinding(rootView, ivRestoreOverlay, restoreHintView, restoreHintMask, ivOrigin, restoreBtn, loadingView, rlRadius, rlOpacity, rlHardness, rlOffset);
    }
    // Only reached by a break; the resource name, in package:type/name form, shows which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
