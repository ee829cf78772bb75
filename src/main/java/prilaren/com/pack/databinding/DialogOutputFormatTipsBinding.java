/*
 * Gives typed references to the views of the dialog_output_format_tips layout, so callers read
 * them as fields instead of repeating lookups. Both inflate overloads build the view tree and pass
 * it to bind. bind looks up each id in a fixed order and either builds the binding or throws at
 * the first id it cannot find. Instances never change after construction, and because the
 * constructor is private, every binding comes from bind with all eight views present.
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
 * View binding for R.layout.dialog_output_format_tips: its root view and the views of it that the
 * code reads. bind() throws if one of them is missing from the layout.
 */
public final class DialogOutputFormatTipsBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View btnOk;

  @NonNull
  public final View btnTipClose;

  @NonNull
  public final View btnQuestion;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final View tipDetail;

  @NonNull
  public final View tipSummary;

  @NonNull
  public final TextView tvFormat;

  @NonNull
  public final TextView tvFormatTip;

  /**
   * Private so that instances only come from bind, which has already checked every argument
   * against null before calling this.
   */
  private DialogOutputFormatTipsBinding(@NonNull View rootView, @NonNull View btnOk, @NonNull View btnTipClose, @NonNull View btnQuestion, @NonNull ImageView ivArrow, @NonNull View tipDetail, @NonNull View tipSummary, @NonNull TextView tvFormat, @NonNull TextView tvFormatTip) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.btnTipClose = btnTipClose;
    this.btnQuestion = btnQuestion;
    this.ivArrow = ivArrow;
    this.tipDetail = tipDetail;
    this.tipSummary = tipSummary;
    this.tvFormat = tvFormat;
    this.tvFormatTip = tvFormatTip;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOutputFormatTipsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no container to build layout params from, so the returned
    // root is unattached and carries no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOutputFormatTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent, and parent only supplies layout params. Attaching is done separately below,
    // which means a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_output_format_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOutputFormatTipsBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    missingId: {
      id = R.id.btnOk;
      // findViewById searches rootView itself and all of its descendants and returns the first
      // view with this id.
      View btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.btnTipClose;
      View btnTipClose = rootView.findViewById(id);
      if (btnTipClose == null) {
        break missingId;
      }

      id = R.id.btnQuestion;
      View btnQuestion = rootView.findViewById(id);
      if (btnQuestion == null) {
        break missingId;
      }

      id = R.id.ivArrow;
      // The generic findViewById result is cast to ImageView at this assignment, so a view with
      // this id of another class throws ClassCastException here instead of reaching the missing-id
      // branch.
      ImageView ivArrow = rootView.findViewById(id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.tipDetail;
      View tipDetail = rootView.findViewById(id);
      if (tipDetail == null) {
        break missingId;
      }

      id = R.id.tipSummary;
      View tipSummary = rootView.findViewById(id);
      if (tipSummary == null) {
        break missingId;
      }

      id = R.id.tvFormat;
      TextView tvFormat = rootView.findViewById(id);
      if (tvFormat == null) {
        break missingId;
      }

      id = R.id.tvFormatTip;
      TextView tvFormatTip = rootView.findViewById(id);
      if (tvFormatTip == null) {
        break missingId;
      }

      return new DialogOutputFormatTipsBinding(rootView, btnOk, btnTipClose, btnQuestion, ivArrow, tipDetail, tipSummary, tvFormat, tvFormatTip);
    }
    // Reached only through a break. Because the checks run in declaration order, if both ivArrow
    // and tvFormat are absent the message names ivArrow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
