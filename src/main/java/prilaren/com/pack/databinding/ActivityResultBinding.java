package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

/**
 * View binding for R.layout.activity_result: its root view and the views of it that the code reads.
 * bind() throws if one of them is missing from the layout.
 */
public final class ActivityResultBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LottieAnimationView saleView;

  private ActivityResultBinding(@NonNull View rootView, @NonNull LottieAnimationView saleView) {
    this.rootView = rootView;
    this.saleView = saleView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResultBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.saleView;
      LottieAnimationView saleView = rootView.findViewById(id);
      if (saleView == null) {
        break missingId;
      }

      return new ActivityResultBinding(rootView, saleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
