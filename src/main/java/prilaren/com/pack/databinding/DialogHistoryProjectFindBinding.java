/*
 * Gives typed, non-null access to the root and five child views of the dialog_history_project_find
 * layout. inflate reads the layout, optionally adds the root to a parent, and passes it to bind.
 * bind resolves the five ids in a fixed order and returns an instance only when every lookup
 * succeeds.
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
 * View binding for R.layout.dialog_history_project_find: its root view and the views of it that the
 * code reads. bind() throws if one of them is missing from the layout.
 */
public final class DialogHistoryProjectFindBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View btnClose;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final View contentLayout;

  @NonNull
  public final View scrollContainer;

  /**
   * Private, so each instance comes from bind with all five views non-null; the fields are final,
   * so the binding always points at the tree it was bound to.
   */
  private DialogHistoryProjectFindBinding(@NonNull View rootView, @NonNull View btnClose, @NonNull TextView tvTitle, @NonNull TextView tvMessage,
      @NonNull View contentLayout, @NonNull View scrollContainer) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.tvTitle = tvTitle;
    this.tvMessage = tvMessage;
    this.contentLayout = contentLayout;
    this.scrollContainer = scrollContainer;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHistoryProjectFindBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving it to the caller to decide where the
    // root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHistoryProjectFindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_history_project_find, parent, false);
    // attachToParent true needs a non-null parent; the root is added only after inflation so the
    // returned root stays the layout's own.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHistoryProjectFindBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      // The order of these blocks decides which id is reported: if contentLayout and
      // scrollContainer are both absent, the message names contentLayout.
      id = R.id.btnClose;
      View btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      View contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.scrollContainer;
      View scrollContainer = rootView.findViewById(id);
      if (scrollContainer == null) {
        break missingId;
      }

      return new DialogHistoryProjectFindBinding(rootView, btnClose, tvTitle, tvMessage, contentLayout, scrollContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
