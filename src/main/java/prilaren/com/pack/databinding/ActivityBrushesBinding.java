/*
 * Finds the four views of the brushes screen that the code uses and keeps them with the root.
 * inflate builds the layout and hands its root to bind, which looks each view up by id in a fixed
 * order and stops at the first one that is absent.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.TouchMatrixView;

/**
 * View binding for R.layout.activity_brushes: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class ActivityBrushesBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View contentContainer;

  @NonNull
  public final View imageContainer;

  @NonNull
  public final TouchMatrixView touchMatrixView;

  @NonNull
  public final ImageView imageView;

  /**
   * Private, so an instance only comes from bind, after every view has been found.
   */
  private ActivityBrushesBinding(@NonNull View rootView, @NonNull View contentContainer, @NonNull View imageContainer, @NonNull TouchMatrixView touchMatrixView, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.imageContainer = imageContainer;
    this.touchMatrixView = touchMatrixView;
    this.imageView = imageView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBrushesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from one and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBrushesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so bind receives the layout's own root; a given parent still
    // supplies layout params. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_brushes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBrushesBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the view that failed;
    // reaching the return means all four were found.
    missingId: {
      id = R.id.contentContainer;
      View contentContainer = rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      View imageContainer = rootView.findViewById(id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.touchMatrixView;
      // If the view at this id is not a TouchMatrixView, this assignment throws
      // ClassCastException.
      TouchMatrixView touchMatrixView = rootView.findViewById(id);
      if (touchMatrixView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      return new ActivityBrushesBinding(rootView, contentContainer, imageContainer, touchMatrixView, imageView);
    }
    // getResourceName gives the full package:type/name form, so the message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
