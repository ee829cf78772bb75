/*
 * Wraps one inflated item_template_group view with typed references to its group name text, its
 * template list and its more text, so callers fill them without repeated lookups. Either inflate
 * method builds the layout and hands the root to bind, which looks up the three views in order and
 * creates the binding only when all of them are found. The binding keeps no state beyond these
 * final references, set once in the private constructor.
 */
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
 * View binding for R.layout.item_template_group: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class ItemTemplateGroupBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvGroupName;

  @NonNull
  public final RecyclerView rvTemplates;

  @NonNull
  public final TextView tvMore;

  private ItemTemplateGroupBinding(@NonNull View rootView, @NonNull TextView tvGroupName, @NonNull RecyclerView rvTemplates, @NonNull TextView tvMore) {
    this.rootView = rootView;
    this.tvGroupName = tvGroupName;
    this.rvTemplates = rvTemplates;
    this.tvMore = tvMore;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTemplateGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTemplateGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when the caller asks to attach, so the parent still supplies
    // layout params while addView below does the attaching; attachToParent true with a null parent
    // fails at parent.addView.
    View root = inflater.inflate(R.layout.item_template_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTemplateGroupBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // Each lookup stores its id before searching, so after a break id still names the view that
    // was not found; only the first missing view is reported.
    missingId: {
      id = R.id.tvGroupName;
      TextView tvGroupName = rootView.findViewById(id);
      if (tvGroupName == null) {
        break missingId;
      }

      id = R.id.rvTemplates;
      RecyclerView rvTemplates = rootView.findViewById(id);
      if (rvTemplates == null) {
        break missingId;
      }

      id = R.id.tvMore;
      TextView tvMore = rootView.findViewById(id);
      if (tvMore == null) {
        break missingId;
      }

      return new ItemTemplateGroupBinding(rootView, tvGroupName, rvTemplates, tvMore);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
