/*
 * Finds the seventeen views of the features screen that the code uses, among them a video texture
 * view, two recycler views, the look-alike capture views and the top bars, and keeps them with the
 * root. inflate builds the layout and passes its root to bind. bind looks each view up by id in a
 * fixed order and throws on the first one absent, so the caller either gets every view or none.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.WrapRecycleView.WrapRecyclerView;

/**
 * View binding for R.layout.activity_features: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class ActivityFeaturesBinding {
  @NonNull
  private final View rootView;

  /**
   * Must be a VideoTextureView in the layout; another class at this id makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final VideoTextureView textureView;

  @NonNull
  public final View lookLikeContainer;

  @NonNull
  public final View captureView1;

  @NonNull
  public final TextView tvCelebrityName;

  @NonNull
  public final View captureView2;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View tabJoinPro;

  @NonNull
  public final TextView tvSelectTip;

  /**
   * Must be a WrapRecyclerView, not a plain RecyclerView, for the lookup to succeed.
   */
  @NonNull
  public final WrapRecyclerView rvFiles;

  @NonNull
  public final TextView tvGalleryFindHint;

  @NonNull
  public final View portraitTopBar;

  @NonNull
  public final View albumTopBar;

  /**
   * A plain RecyclerView is enough here, so any RecyclerView subclass also passes.
   */
  @NonNull
  public final RecyclerView rvKinds;

  @NonNull
  public final TextView tvAlbumTop;

  @NonNull
  public final View kindsPanel;

  @NonNull
  public final View kindsContainer;

  /**
   * Private, reached only from bind after all seventeen lookups succeed.
   */
  private ActivityFeaturesBinding(@NonNull View rootView, @NonNull VideoTextureView textureView, @NonNull View lookLikeContainer, @NonNull View captureView1, @NonNull TextView tvCelebrityName, @NonNull View captureView2, @NonNull TextView tvTitle, @NonNull View tabJoinPro, @NonNull TextView tvSelectTip, @NonNull WrapRecyclerView rvFiles, @NonNull TextView tvGalleryFindHint, @NonNull View portraitTopBar, @NonNull View albumTopBar, @NonNull RecyclerView rvKinds, @NonNull TextView tvAlbumTop, @NonNull View kindsPanel, @NonNull View kindsContainer) {
    this.rootView = rootView;
    this.textureView = textureView;
    this.lookLikeContainer = lookLikeContainer;
    this.captureView1 = captureView1;
    this.tvCelebrityName = tvCelebrityName;
    this.captureView2 = captureView2;
    this.tvTitle = tvTitle;
    this.tabJoinPro = tabJoinPro;
    this.tvSelectTip = tvSelectTip;
    this.rvFiles = rvFiles;
    this.tvGalleryFindHint = tvGalleryFindHint;
    this.portraitTopBar = portraitTopBar;
    this.albumTopBar = albumTopBar;
    this.rvKinds = rvKinds;
    this.tvAlbumTop = tvAlbumTop;
    this.kindsPanel = kindsPanel;
    this.kindsContainer = kindsContainer;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so bind works on the layout's root; a given parent still supplies
    // layout params, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_features, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeaturesBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // id is set before each lookup, so a break leaves id on the first missing view; later views
    // are not checked once one fails.
    missingId: {
      // First lookup; the order of the checks below matches the order of the fields.
      id = R.id.textureView;
      VideoTextureView textureView = rootView.findViewById(id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.lookLikeContainer;
      View lookLikeContainer = rootView.findViewById(id);
      if (lookLikeContainer == null) {
        break missingId;
      }

      id = R.id.captureView1;
      View captureView1 = rootView.findViewById(id);
      if (captureView1 == null) {
        break missingId;
      }

      // Must be a TextView, as must the other text fields, or the cast fails.
      id = R.id.tvCelebrityName;
      TextView tvCelebrityName = rootView.findViewById(id);
      if (tvCelebrityName == null) {
        break missingId;
      }

      id = R.id.captureView2;
      View captureView2 = rootView.findViewById(id);
      if (captureView2 == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tabJoinPro;
      View tabJoinPro = rootView.findViewById(id);
      if (tabJoinPro == null) {
        break missingId;
      }

      id = R.id.tvSelectTip;
      TextView tvSelectTip = rootView.findViewById(id);
      if (tvSelectTip == null) {
        break missingId;
      }

      // The lookup casts to WrapRecyclerView, so a plain RecyclerView at this id throws
      // ClassCastException.
      id = R.id.rvFiles;
      WrapRecyclerView rvFiles = rootView.findViewById(id);
      if (rvFiles == null) {
        break missingId;
      }

      id = R.id.tvGalleryFindHint;
      TextView tvGalleryFindHint = rootView.findViewById(id);
      if (tvGalleryFindHint == null) {
        break missingId;
      }

      id = R.id.portraitTopBar;
      View portraitTopBar = rootView.findViewById(id);
      if (portraitTopBar == null) {
        break missingId;
      }

      id = R.id.albumTopBar;
      View albumTopBar = rootView.findViewById(id);
      if (albumTopBar == null) {
        break missingId;
      }

      // Looked up as a plain RecyclerView.
      id = R.id.rvKinds;
      RecyclerView rvKinds = rootView.findViewById(id);
      if (rvKinds == null) {
        break missingId;
      }

      id = R.id.tvAlbumTop;
      TextView tvAlbumTop = rootView.findViewById(id);
      if (tvAlbumTop == null) {
        break missingId;
      }

      id = R.id.kindsPanel;
      View kindsPanel = rootView.findViewById(id);
      if (kindsPanel == null) {
        break missingId;
      }

      // Last lookup; on success control falls through to the return.
      id = R.id.kindsContainer;
      View kindsContainer = rootView.findViewById(id);
      if (kindsContainer == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, which matches the lookup order.
      return new ActivityFeaturesBinding(rootView, textureView, lookLikeContainer, captureView1, tvCelebrityName, captureView2, tvTitle, tabJoinPro, tvSelectTip, rvFiles, tvGalleryFindHint, portraitTopBar, albumTopBar, rvKinds, tvAlbumTop, kindsPanel, kindsContainer);
    }
    // Only reached by a break; the resource name, in package:type/name form, identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
