/*
 * Gives typed, non-null access to the root and six child views of the dialog_output_format layout.
 * inflate builds the tree from the layout and passes its root to bind. bind finds each id in turn
 * and builds the binding only when every one resolves, so callers can use the public fields
 * without null checks.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

/**
 * View binding for R.layout.dialog_output_format: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class DialogOutputFormatBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View btnAuto;

  @NonNull
  public final View btnPng;

  @NonNull
  public final View btnJpg;

  @NonNull
  public final TextView tvAuto;

  @NonNull
  public final TextView tvPng;

  @NonNull
  public final TextView tvJpg;

  /**
   * btnAuto, btnPng and btnJpg are all plain View and the tv fields are all TextView, so this
   * order and the call in bind must stay aligned; a swap would still compile.
   */
  private DialogOutputFormatBinding(@NonNull View rootView, @NonNull View btnAuto, @NonNull View btnPng, @NonNull View btnJpg, @NonNull TextView tvAuto, @NonNull TextView tvPng, @NonNull TextView tvJpg) {
    this.rootView = rootView;
    this.btnAuto = btnAuto;
    this.btnPng = btnPng;
    this.btnJpg = btnJpg;
    this.tvAuto = tvAuto;
    this.tvPng = tvPng;
    this.tvJpg = tvJpg;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOutputFormatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOutputFormatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the layout root, which bind needs; parent, if given, only shapes
    // the root's layout params.
    View root = inflater.inflate(R.layout.dialog_output_format, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOutputFormatBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.btnAuto;
      // Any view class fits a View field, so these three lookups fail only when the id is absent;
      // the TextView lookups below can also throw ClassCastException.
      View btnAuto = rootView.findViewById(id);
      if (btnAuto == null) {
        break missingId;
      }

      id = R.id.btnPng;
      View btnPng = rootView.findViewById(id);
      if (btnPng == null) {
        break missingId;
      }

      id = R.id.btnJpg;
      View btnJpg = rootView.findViewById(id);
      if (btnJpg == null) {
        break missingId;
      }

      id = R.id.tvAuto;
      TextView tvAuto = rootView.findViewById(id);
      if (tvAuto == null) {
        break missingId;
      }

      id = R.id.tvPng;
      TextView tvPng = rootView.findViewById(id);
      if (tvPng == null) {
        break missingId;
      }

      id = R.id.tvJpg;
      TextView tvJpg = rootView.findViewById(id);
      if (tvJpg == null) {
        break missingId;
      }

      return new DialogOutputFormatBinding(rootView, btnAuto, btnPng, btnJpg, tvAuto, tvPng, tvJpg);
    }
    // Only reached by a break, so id names the first missing view, such as <package>:id/btnPng.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
