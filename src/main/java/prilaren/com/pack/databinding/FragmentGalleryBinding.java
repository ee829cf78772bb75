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
 * View binding for R.layout.fragment_gallery: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class FragmentGalleryBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvFindHistoryProject;

  @NonNull
  public final RecyclerView rvFileItem;

  private FragmentGalleryBinding(@NonNull View rootView, @NonNull TextView tvFindHistoryProject, @NonNull RecyclerView rvFileItem) {
    this.rootView = rootView;
    this.tvFindHistoryProject = tvFindHistoryProject;
    this.rvFileItem = rvFileItem;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.tvFindHistoryProject;
      TextView tvFindHistoryProject = rootView.findViewById(id);
      if (tvFindHistoryProject == null) {
        break missingId;
      }

      id = R.id.rvFileItem;
      RecyclerView rvFileItem = rootView.findViewById(id);
      if (rvFileItem == null) {
        break missingId;
      }

      return new FragmentGalleryBinding(rootView, tvFindHistoryProject, rvFileItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
