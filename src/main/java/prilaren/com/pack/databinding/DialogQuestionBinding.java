/*
 * Gives typed fields for the tag, title, two tip texts and close icon of the dialog_question
 * layout. inflate creates the view tree and passes it to bind. bind resolves the five ids in order
 * and builds the binding only if all of them are found; otherwise it throws for the first one that
 * is missing.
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
 * View binding for R.layout.dialog_question: its root view and the views of it that the code reads.
 * bind() throws if one of them is missing from the layout.
 */
public final class DialogQuestionBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvTag;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTips1;

  @NonNull
  public final TextView tvTips2;

  private DialogQuestionBinding(@NonNull View rootView, @NonNull TextView tvTag, @NonNull ImageView ivClose, @NonNull TextView tvTitle, @NonNull TextView tvTips1, @NonNull TextView tvTips2) {
    this.rootView = rootView;
    this.tvTag = tvTag;
    this.ivClose = ivClose;
    this.tvTitle = tvTitle;
    this.tvTips1 = tvTips1;
    this.tvTips2 = tvTips2;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root, while parent still supplies layout
    // params. parent must be non-null when attachToParent is true, because addView is called on
    // it.
    View root = inflater.inflate(R.layout.dialog_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQuestionBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // Each break leaves this block and skips the return, so the code after the block runs only
    // when a lookup came back null.
    missingId: {
      id = R.id.tvTag;
      // The found view is cast to TextView on assignment. A view of a different class under this
      // id throws ClassCastException, not the missing-view exception.
      TextView tvTag = rootView.findViewById(id);
      if (tvTag == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTips1;
      TextView tvTips1 = rootView.findViewById(id);
      if (tvTips1 == null) {
        break missingId;
      }

      id = R.id.tvTips2;
      TextView tvTips2 = rootView.findViewById(id);
      if (tvTips2 == null) {
        break missingId;
      }

      return new DialogQuestionBinding(rootView, tvTag, ivClose, tvTitle, tvTips1, tvTips2);
    }
    // For example, if tvTips1 and tvTips2 are both absent, id was last set to tvTips1 before the
    // break, so only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
