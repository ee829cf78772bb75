package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.ad.nativeAd.TemplateView;

/**
 * View binding for R.layout.item_template_ad_list: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class ItemTemplateAdListBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TemplateView adView;

  private ItemTemplateAdListBinding(@NonNull View rootView, @NonNull TemplateView adView) {
    this.rootView = rootView;
    this.adView = adView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTemplateAdListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTemplateAdListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_template_ad_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTemplateAdListBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.adView;
      TemplateView adView = rootView.findViewById(id);
      if (adView == null) {
        break missingId;
      }

      return new ItemTemplateAdListBinding(rootView, adView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
