package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

/**
 * View binding for R.layout.fragment_projects: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class FragmentProjectsBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvProjectFind;

  @NonNull
  public final TextView projectFindHint;

  private FragmentProjectsBinding(@NonNull View rootView, @NonNull TextView tvProjectFind, @NonNull TextView projectFindHint) {
    this.rootView = rootView;
    this.tvProjectFind = tvProjectFind;
    this.projectFindHint = projectFindHint;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProjectsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_projects, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProjectsBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.tvProjectFind;
      TextView tvProjectFind = rootView.findViewById(id);
      if (tvProjectFind == null) {
        break missingId;
      }

      id = R.id.projectFindHint;
      TextView projectFindHint = rootView.findViewById(id);
      if (projectFindHint == null) {
        break missingId;
      }

      return new FragmentProjectsBinding(rootView, tvProjectFind, projectFindHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
