package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.dialog.androidqcompat.MoveCircleProgressView;

/**
 * View binding for R.layout.dialog_move_progress: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class DialogMoveProgressBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MoveCircleProgressView progressView;

  @NonNull
  public final TextView tvProgress;

  private DialogMoveProgressBinding(@NonNull View rootView, @NonNull MoveCircleProgressView progressView, @NonNull TextView tvProgress) {
    this.rootView = rootView;
    this.progressView = progressView;
    this.tvProgress = tvProgress;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMoveProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMoveProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_move_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMoveProgressBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.progressView;
      MoveCircleProgressView progressView = rootView.findViewById(id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = rootView.findViewById(id);
      if (tvProgress == null) {
        break missingId;
      }

      return new DialogMoveProgressBinding(rootView, progressView, tvProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
