package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

/**
 * View binding for R.layout.fragment_features: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class FragmentFeaturesBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView findHint;

  private FragmentFeaturesBinding(@NonNull RelativeLayout rootView, @NonNull TextView findHint) {
    this.rootView = rootView;
    this.findHint = findHint;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_features, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeaturesBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.findHint;
      TextView findHint = rootView.findViewById(id);
      if (findHint == null) {
        break missingId;
      }

      return new FragmentFeaturesBinding((RelativeLayout) rootView, findHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
