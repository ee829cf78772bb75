package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

/**
 * View binding for R.layout.activity_collage_photos: its root view and the views of it that the
 * code reads. bind() throws if one of them is missing from the layout.
 */
public final class ActivityCollagePhotosBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvAndroidQTip;

  private ActivityCollagePhotosBinding(@NonNull View rootView, @NonNull TextView tvAndroidQTip) {
    this.rootView = rootView;
    this.tvAndroidQTip = tvAndroidQTip;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCollagePhotosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCollagePhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_collage_photos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCollagePhotosBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.tvAndroidQTip;
      TextView tvAndroidQTip = rootView.findViewById(id);
      if (tvAndroidQTip == null) {
        break missingId;
      }

      return new ActivityCollagePhotosBinding(rootView, tvAndroidQTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
