package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

/**
 * View binding for R.layout.fragment_templates: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class FragmentTemplatesBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView bottomBanner;

  private FragmentTemplatesBinding(@NonNull View rootView, @NonNull TextView bottomBanner) {
    this.rootView = rootView;
    this.bottomBanner = bottomBanner;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplatesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTemplatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplatesBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.bottomBanner;
      TextView bottomBanner = rootView.findViewById(id);
      if (bottomBanner == null) {
        break missingId;
      }

      return new FragmentTemplatesBinding(rootView, bottomBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
