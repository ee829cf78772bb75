package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

/**
 * View binding for R.layout.dialog_error_tips_no_permission: its root view and the views of it that
 * the code reads. bind() throws if one of them is missing from the layout.
 */
public final class DialogErrorTipsNoPermissionBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvSettings;

  @NonNull
  public final View btnClose;

  private DialogErrorTipsNoPermissionBinding(@NonNull View rootView, @NonNull TextView tvSettings, @NonNull View btnClose) {
    this.rootView = rootView;
    this.tvSettings = tvSettings;
    this.btnClose = btnClose;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogErrorTipsNoPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogErrorTipsNoPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_error_tips_no_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogErrorTipsNoPermissionBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.tvSettings;
      TextView tvSettings = rootView.findViewById(id);
      if (tvSettings == null) {
        break missingId;
      }

      id = R.id.btnClose;
      View btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      return new DialogErrorTipsNoPermissionBinding(rootView, tvSettings, btnClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
