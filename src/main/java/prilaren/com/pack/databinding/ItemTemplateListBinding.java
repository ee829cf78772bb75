/*
 * Wraps one inflated item_template_list row with typed references to its thumbnail image, name
 * text and tag image, for code that binds a template into the row. inflate creates the row view
 * and passes it to bind, which finds the three views by id in that order and returns the binding,
 * or throws naming the first view it could not find. The references are final and set once in the
 * private constructor, so a binding always matches the root it was built from.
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
 * View binding for R.layout.item_template_list: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class ItemTemplateListBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView tagImage;

  private ItemTemplateListBinding(@NonNull View rootView, @NonNull ImageView thumbnail, @NonNull TextView nameText, @NonNull ImageView tagImage) {
    this.rootView = rootView;
    this.thumbnail = thumbnail;
    this.nameText = nameText;
    this.tagImage = tagImage;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTemplateListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTemplateListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params for that parent
    // without adding the view; the addView below does that only when asked.
    View root = inflater.inflate(R.layout.item_template_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTemplateListBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // Example: a layout with thumbnail and nameText but no tagImage passes the first two lookups,
    // breaks on the third, and the exception names R.id.tagImage.
    missingId: {
      id = R.id.thumbnail;
      ImageView thumbnail = rootView.findViewById(id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.tagImage;
      ImageView tagImage = rootView.findViewById(id);
      if (tagImage == null) {
        break missingId;
      }

      return new ItemTemplateListBinding(rootView, thumbnail, nameText, tagImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here means the layout lacks a required view, not that an argument was
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
