/*
 * Gives typed, non-null access to the root and three child views of the
 * dialog_move_progress_android11 layout, one of them a MoveCircleProgressViewAndroid11. inflate
 * creates the tree, adds it to a parent only on request, and passes it to bind. bind looks up each
 * id and throws at the first miss.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.dialog.androidqcompat.MoveCircleProgressViewAndroid11;

/**
 * View binding for R.layout.dialog_move_progress_android11: its root view and the views of it that
 * the code reads. bind() throws if one of them is missing from the layout.
 */
public final class DialogMoveProgressAndroid11Binding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MoveCircleProgressViewAndroid11 progressView;

  @NonNull
  public final View btnCancel;

  @NonNull
  public final TextView tvProgress;

  /**
   * Called only from bind, after every argument has passed its null check.
   */
  private DialogMoveProgressAndroid11Binding(@NonNull View rootView, @NonNull MoveCircleProgressViewAndroid11 progressView, @NonNull View btnCancel, @NonNull TextView tvProgress) {
    this.rootView = rootView;
    this.progressView = progressView;
    this.btnCancel = btnCancel;
    this.tvProgress = tvProgress;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMoveProgressAndroid11Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMoveProgressAndroid11Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned view the layout root that bind must search.
    View root = inflater.inflate(R.layout.dialog_move_progress_android11, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMoveProgressAndroid11Binding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.progressView;
      // The layout must use MoveCircleProgressViewAndroid11 or a subclass for this id; any other
      // view class makes the assignment throw ClassCastException before the null check runs.
      MoveCircleProgressViewAndroid11 progressView = rootView.findViewById(id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      View btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = rootView.findViewById(id);
      if (tvProgress == null) {
        break missingId;
      }

      return new DialogMoveProgressAndroid11Binding(rootView, progressView, btnCancel, tvProgress);
    }
    // Reached only by a break; the name has the package:type/entry form, so a missing btnCancel
    // yields a message ending in id/btnCancel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
