/*
 * Gives typed fields for the views of one item_feature_list row: a container, an image, two texts
 * and two more images. inflate builds the row and passes it to bind. bind looks up the six ids in
 * order and returns a binding only if every one is found, throwing for the first that is not.
 * Callers then use the public final fields instead of searching the tree again.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

/**
 * View binding for R.layout.item_feature_list: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class ItemFeatureListBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View container;

  @NonNull
  public final ImageView ivShow;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvProject;

  @NonNull
  public final ImageView ivLoading;

  @NonNull
  public final ImageView ivTag;

  /**
   * Private, so the only way to get an instance is through bind after all six lookups succeed.
   */
  private ItemFeatureListBinding(@NonNull View rootView, @NonNull View container, @NonNull ImageView ivShow, @NonNull TextView tvName, @NonNull TextView tvProject, @NonNull ImageView ivLoading, @NonNull ImageView ivTag) {
    this.rootView = rootView;
    this.container = container;
    this.ivShow = ivShow;
    this.tvName = tvName;
    this.tvProject = tvProject;
    this.ivLoading = ivLoading;
    this.ivTag = ivTag;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeatureListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeatureListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so the returned view is the row root. parent only supplies
    // layout params, and must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.item_feature_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeatureListBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // A break anywhere in this block skips the return and goes straight to building the
    // missing-view message.
    missingId: {
      id = R.id.container;
      View container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.ivShow;
      // The result is cast to ImageView at this assignment, so a view with this id of another
      // class throws ClassCastException rather than the missing-view exception.
      ImageView ivShow = rootView.findViewById(id);
      if (ivShow == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvProject;
      TextView tvProject = rootView.findViewById(id);
      if (tvProject == null) {
        break missingId;
      }

      id = R.id.ivLoading;
      ImageView ivLoading = rootView.findViewById(id);
      if (ivLoading == null) {
        break missingId;
      }

      id = R.id.ivTag;
      ImageView ivTag = rootView.findViewById(id);
      if (ivTag == null) {
        break missingId;
      }

      // rootView is kept as given and is what getRoot returns.
      return new ItemFeatureListBinding(rootView, container, ivShow, tvName, tvProject, ivLoading, ivTag);
    }
    // For example, with ivLoading and ivTag both absent, the first check to fail is ivLoading's,
    // so the message names ivLoading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
