/*
 * Finds the canvas frame, touch view and image view of the doodle screen and keeps them with the
 * root. inflate builds the layout and passes its root to bind, which checks the three ids in order
 * and throws on the first one absent.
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
 * View binding for R.layout.activity_doodle: its root view and the views of it that the code reads.
 * bind() throws if one of them is missing from the layout.
 */
public final class ActivityDoodleBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View canvasFrame;

  @NonNull
  public final TouchMatrixView touchMatrixView;

  @NonNull
  public final ImageView ivImage;

  /**
   * Reached only from bind, once all three views are known to exist.
   */
  private ActivityDoodleBinding(@NonNull View rootView, @NonNull View canvasFrame, @NonNull TouchMatrixView touchMatrixView, @NonNull ImageView ivImage) {
    this.rootView = rootView;
    this.canvasFrame = canvasFrame;
    this.touchMatrixView = touchMatrixView;
    this.ivImage = ivImage;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDoodleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDoodleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by hand, so bind always works on the layout's
    // root; attachToParent true requires a parent.
    View root = inflater.inflate(R.layout.activity_doodle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDoodleBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // id is updated before each lookup, so whichever break runs leaves the failing id for the
    // message below.
    missingId: {
      id = R.id.canvasFrame;
      View canvasFrame = rootView.findViewById(id);
      if (canvasFrame == null) {
        break missingId;
      }

      id = R.id.touchMatrixView;
      // The view at this id must be a TouchMatrixView, or the assignment throws
      // ClassCastException.
      TouchMatrixView touchMatrixView = rootView.findViewById(id);
      if (touchMatrixView == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      return new ActivityDoodleBinding(rootView, canvasFrame, touchMatrixView, ivImage);
    }
    // Reached only by a break; the resource name, in package:type/name form, identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
