/*
 * Connects ProjectsFragment's two bound fields and three click handlers to its inflated layout.
 * The list and empty-state views are assigned into the fragment. The Go, Photos and Camera views
 * route clicks through debouncing listeners to clickGo, clickPhotos and clickCamera. Those three
 * views are kept only here, so unbind can detach them. The fragment binds in onCreateView and
 * unbinds in onDestroyView.
 */
package prilaren.com.pack.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class ProjectsFragment_ViewBinding implements Unbinder {
  private ProjectsFragment target;

  private View viewTvGo;

  private View viewTvPhotos;

  private View viewTvCamera;

  @UiThread
  public ProjectsFragment_ViewBinding(final ProjectsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once with the quoted description if the id is missing from the layout.
    target.rvProjects = Utils.findRequiredViewAsType(source, R.id.rvProjects, "field 'rvProjects'", RecyclerView.class);
    target.tabNoProject = Utils.findRequiredView(source, R.id.tabNoProject, "field 'tabNoProject'");
    view = Utils.findRequiredView(source, R.id.tvGo, "method 'clickGo'");
    viewTvGo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickGo();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPhotos, "method 'clickPhotos'");
    viewTvPhotos = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPhotos();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCamera, "method 'clickCamera'");
    viewTvCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCamera();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes any second unbind throw instead of touching views that were
    // already released.
    this.target = null;

    target.rvProjects = null;
    target.tabNoProject = null;

    // The click views are cleared through these saved references because the fragment keeps no
    // field for them.
    viewTvGo.setOnClickListener(null);
    viewTvGo = null;
    viewTvPhotos.setOnClickListener(null);
    viewTvPhotos = null;
    viewTvCamera.setOnClickListener(null);
    viewTvCamera = null;
  }
}
