/*
 * Gives typed access to the root of R.layout.activity_text_advance and twelve views inside it,
 * found by id. inflate() builds the tree and always passes it on to bind(), and bind() finds all
 * twelve in declaration order before calling the private constructor, so no binding is ever partly
 * filled. Three of the views are held as plain View and the rest as their widget classes, which
 * decides what bind() checks for each one.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

/**
 * View binding for R.layout.activity_text_advance: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class ActivityTextAdvanceBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvProgressHint;

  @NonNull
  public final TextView tvFontLocal;

  @NonNull
  public final RecyclerView rvLocalFont;

  @NonNull
  public final ImageView ivLocalFontNew;

  /**
   * btnLocalFontAdd, btnLocalFontAddEmpty and btnLocalFontImport are typed View, so bind() only
   * checks that a view with each id exists; any widget class in the layout is accepted.
   */
  @NonNull
  public final View btnLocalFontAdd;

  @NonNull
  public final View btnLocalFontAddEmpty;

  @NonNull
  public final View btnLocalFontImport;

  @NonNull
  public final RelativeLayout rlLocalFontList;

  @NonNull
  public final RelativeLayout rlLocalFontEmpty;

  @NonNull
  public final LinearLayout llLocalFontImport;

  @NonNull
  public final TextView tvLocalFontHint;

  @NonNull
  public final RelativeLayout rlFontSubLocal;

  /**
   * Called only from bind(), with views already checked non-null. The arguments are positional,
   * and same-typed ones such as the three View buttons or the three RelativeLayouts would still
   * compile if swapped.
   */
  private ActivityTextAdvanceBinding(@NonNull View rootView, @NonNull TextView tvProgressHint, @NonNull TextView tvFontLocal, @NonNull RecyclerView rvLocalFont, @NonNull ImageView ivLocalFontNew, @NonNull View btnLocalFontAdd, @NonNull View btnLocalFontAddEmpty, @NonNull View btnLocalFontImport, @NonNull RelativeLayout rlLocalFontList, @NonNull RelativeLayout rlLocalFontEmpty, @NonNull LinearLayout llLocalFontImport, @NonNull TextView tvLocalFontHint, @NonNull RelativeLayout rlFontSubLocal) {
    this.rootView = rootView;
    this.tvProgressHint = tvProgressHint;
    this.tvFontLocal = tvFontLocal;
    this.rvLocalFont = rvLocalFont;
    this.ivLocalFontNew = ivLocalFontNew;
    this.btnLocalFontAdd = btnLocalFontAdd;
    this.btnLocalFontAddEmpty = btnLocalFontAddEmpty;
    this.btnLocalFontImport = btnLocalFontImport;
    this.rlLocalFontList = rlLocalFontList;
    this.rlLocalFontEmpty = rlLocalFontEmpty;
    this.llLocalFontImport = llLocalFontImport;
    this.tvLocalFontHint = tvLocalFontHint;
    this.rlFontSubLocal = rlFontSubLocal;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTextAdvanceBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params for, so the root's
    // layout_ attributes are dropped and the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTextAdvanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, so the returned view is always the
    // layout root that bind() must search. Attaching happens next as a separate addView call.
    View root = inflater.inflate(R.layout.activity_text_advance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTextAdvanceBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // Searches run in field order. If tvProgressHint, tvFontLocal and rvLocalFont are found but
    // ivLocalFontNew is not, id is R.id.ivLocalFontNew at the break and the remaining eight ids
    // are never looked up.
    missingId: {
      id = R.id.tvProgressHint;
      TextView tvProgressHint = rootView.findViewById(id);
      if (tvProgressHint == null) {
        break missingId;
      }

      id = R.id.tvFontLocal;
      TextView tvFontLocal = rootView.findViewById(id);
      if (tvFontLocal == null) {
        break missingId;
      }

      id = R.id.rvLocalFont;
      RecyclerView rvLocalFont = rootView.findViewById(id);
      if (rvLocalFont == null) {
        break missingId;
      }

      id = R.id.ivLocalFontNew;
      ImageView ivLocalFontNew = rootView.findViewById(id);
      if (ivLocalFontNew == null) {
        break missingId;
      }

      id = R.id.btnLocalFontAdd;
      View btnLocalFontAdd = rootView.findViewById(id);
      if (btnLocalFontAdd == null) {
        break missingId;
      }

      id = R.id.btnLocalFontAddEmpty;
      View btnLocalFontAddEmpty = rootView.findViewById(id);
      if (btnLocalFontAddEmpty == null) {
        break missingId;
      }

      id = R.id.btnLocalFontImport;
      View btnLocalFontImport = rootView.findViewById(id);
      if (btnLocalFontImport == null) {
        break missingId;
      }

      id = R.id.rlLocalFontList;
      // The typed local casts the found view, so a view with this id that is not a RelativeLayout
      // fails here with ClassCastException rather than with the missing-view exception below.
      RelativeLayout rlLocalFontList = rootView.findViewById(id);
      if (rlLocalFontList == null) {
        break missingId;
      }

      id = R.id.rlLocalFontEmpty;
      RelativeLayout rlLocalFontEmpty = rootView.findViewById(id);
      if (rlLocalFontEmpty == null) {
        break missingId;
      }

      id = R.id.llLocalFontImport;
      LinearLayout llLocalFontImport = rootView.findViewById(id);
      if (llLocalFontImport == null) {
        break missingId;
      }

      id = R.id.tvLocalFontHint;
      TextView tvLocalFontHint = rootView.findViewById(id);
      if (tvLocalFontHint == null) {
        break missingId;
      }

      id = R.id.rlFontSubLocal;
      RelativeLayout rlFontSubLocal = rootView.findViewById(id);
      if (rlFontSubLocal == null) {
        break missingId;
      }

      return new ActivityTextAdvanceBinding(rootView, tvProgressHint, tvFontLocal, rvLocalFont, ivLocalFontNew, btnLocalFontAdd, btnLocalFontAddEmpty, btnLocalFontImport, rlLocalFontList, rlLocalFontEmpty, llLocalFontImport, tvLocalFontHint, rlFontSubLocal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
