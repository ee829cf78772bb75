package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.magnifier.MagnifierCutoutLayout;

/**
 * View binding for R.layout.activity_cutout: its root view and the views of it that the code reads.
 * bind() throws if one of them is missing from the layout.
 */
public final class ActivityCutoutBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MagnifierCutoutLayout magnifierLayout;

  private ActivityCutoutBinding(@NonNull View rootView, @NonNull MagnifierCutoutLayout magnifierLayout) {
    this.rootView = rootView;
    this.magnifierLayout = magnifierLayout;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCutoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCutoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_cutout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCutoutBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.magnifierLayout;
      MagnifierCutoutLayout magnifierLayout = rootView.findViewById(id);
      if (magnifierLayout == null) {
        break missingId;
      }

      return new ActivityCutoutBinding(rootView, magnifierLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
