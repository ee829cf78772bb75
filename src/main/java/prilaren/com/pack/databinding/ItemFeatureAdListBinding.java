package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.ad.nativeAd.TemplateView;

/**
 * View binding for R.layout.item_feature_ad_list: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class ItemFeatureAdListBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TemplateView templateView;

  private ItemFeatureAdListBinding(@NonNull View rootView, @NonNull TemplateView templateView) {
    this.rootView = rootView;
    this.templateView = templateView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeatureAdListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeatureAdListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_feature_ad_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeatureAdListBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.templateView;
      TemplateView templateView = rootView.findViewById(id);
      if (templateView == null) {
        break missingId;
      }

      return new ItemFeatureAdListBinding(rootView, templateView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
