/*
 * Connects ShapeActivity's view fields and its onClick handler to the inflated layout. The
 * constructor looks up six required views by id and wires ivBack and ivDone to onClick through
 * debouncing listeners; unbind clears all of it and may run only once.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchImageView;

public class ShapeActivity_ViewBinding implements Unbinder {
	private ShapeActivity target;

	private View viewIvBack;

	private View viewIvDone;

	@UiThread
	public ShapeActivity_ViewBinding(final ShapeActivity target, View source) {
		this.target = target;

		View view;
		target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
		target.rvGroups = Utils.findRequiredViewAsType(source, R.id.rvGroups, "field 'rvGroups'", RecyclerView.class);
		target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
		target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
		target.maskView = Utils.findRequiredViewAsType(source, R.id.maskView, "field 'maskView'", MyImageView.class);
		target.touchView = Utils.findRequiredViewAsType(source, R.id.touchView, "field 'touchView'", TouchImageView.class);
		view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
		viewIvBack = view;
		// DebouncingOnClickListener drops repeat clicks that arrive before it re-enables, so a
		// double tap on Done starts only one export.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.ivDone, "method 'onClick'");
		viewIvDone = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		ShapeActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.container = null;
		target.rvGroups = null;
		target.rvList = null;
		target.imageView = null;
		target.maskView = null;
		target.touchView = null;

		viewIvBack.setOnClickListener(null);
		viewIvBack = null;
		viewIvDone.setOnClickListener(null);
		viewIvDone = null;
	}
}
