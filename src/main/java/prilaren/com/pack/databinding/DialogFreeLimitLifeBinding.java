/*
 * Gives typed, non-null access to the root and four child views of the dialog_free_limit_life
 * layout, one of them a Lottie animation view. Either inflate overload builds the tree and hands
 * the root to bind. bind resolves the ids in field order and builds the binding only when all four
 * are found.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

/**
 * View binding for R.layout.dialog_free_limit_life: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class DialogFreeLimitLifeBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final View btnClose;

  @NonNull
  public final LottieAnimationView animationView;

  private DialogFreeLimitLifeBinding(@NonNull View rootView, @NonNull TextView tvPrice, @NonNull TextView tvContent, @NonNull View btnClose, @NonNull LottieAnimationView animationView) {
    this.rootView = rootView;
    this.tvPrice = tvPrice;
    this.tvContent = tvContent;
    this.btnClose = btnClose;
    this.animationView = animationView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFreeLimitLifeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFreeLimitLifeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false makes the inflater return the layout root while still
    // sizing it against parent; attaching here would return parent itself, and bind would search
    // the wrong tree.
    View root = inflater.inflate(R.layout.dialog_free_limit_life, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFreeLimitLifeBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.tvPrice;
      TextView tvPrice = rootView.findViewById(id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = rootView.findViewById(id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.btnClose;
      View btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.animation_view;
      // The layout must declare this id as a LottieAnimationView or a subclass; a view of another
      // class with this id makes the assignment throw ClassCastException before the null check.
      LottieAnimationView animationView = rootView.findViewById(id);
      if (animationView == null) {
        break missingId;
      }

      return new DialogFreeLimitLifeBinding(rootView, tvPrice, tvContent, btnClose, animationView);
    }
    // Reached only through a break, so id is the first missing one; the message carries the full
    // resource name, such as <package>:id/tvContent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
