/*
 * Manages an inline panel inside an existing container, not a separate window, that shows how many
 * layers are selected and offers merge and cancel buttons. The constructor inflates the panel,
 * binds its views through ButterKnife and attaches the click handlers. show attaches the panel to
 * the bottom of the container, and updateSelectionCount refreshes the label and the merge button
 * as the selection changes. Either button runs its callback and then detaches the panel, and show
 * can attach it again later.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.util.ScreenUtil;

public class ShowSelectLayersDialog {
    private Context context;
    private ViewGroup container;
    /**
     * Either callback may be null; the click handlers check before calling it.
     */
    private ActionCallback mergeCallback;
    private ActionCallback cancelCallback;

    private View dialogView;

    @BindView(R.id.tvLayersSelected)
    TextView tvLayersSelected;
    @BindView(R.id.btnLayersMerge)
    View btnLayersMerge;
    @BindView(R.id.btnLayersCancel)
    View btnLayersCancel;

    public ShowSelectLayersDialog(Context context, ViewGroup container, ActionCallback mergeCallback, ActionCallback cancelCallback) {
        this.context = context;
        this.container = container;
        this.mergeCallback = mergeCallback;
        this.cancelCallback = cancelCallback;

        // Inflated with no parent, so the panel stays detached until show adds it.
        dialogView = View.inflate(context, R.layout.dialog_show_select_layers, null);
        ButterKnife.bind(this, dialogView);

        bindListeners();
    }

    private void bindListeners() {
        btnLayersMerge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the panel is removed, so it still finds the panel
                // attached.
                if (mergeCallback != null) mergeCallback.onConfirm();

                removeFromParent();
            }
        });

        btnLayersCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelCallback != null) cancelCallback.onConfirm();

                removeFromParent();
            }
        });
    }

    public void removeFromParent() {
        if (container == null || dialogView == null) {
            return;
        }

        container.removeView(dialogView);
    }

    /**
     * selectedLayers must not be null, and its size drives both the label and the merge button.
     * With an empty list the label shows the prompt and merge is disabled. With one layer the
     * label shows the count but merge stays disabled. With three layers the count is shown and
     * merge is enabled, because merging needs at least two.
     */
    public void updateSelectionCount(List<Layer> selectedLayers) {
        if (tvLayersSelected == null || btnLayersMerge == null) {
            return;
        }

        int count = selectedLayers.size();
        if (count <= 0) {
            tvLayersSelected.setText(R.string.Select_Layers_Merge);
        } else {
            // count is passed as the only format argument to the localized template.
            String template = context.getString(R.string.Count_Layers_Selected);
            tvLayersSelected.setText(String.format(template, count));
        }

        if (selectedLayers.size() > 1) {
            btnLayersMerge.setEnabled(true);
        } else {
            btnLayersMerge.setEnabled(false);
        }
    }

    public void show() {
        if (container == null || dialogView == null) {
            return;
        }

        // The panel is added only while detached, because adding a view that already has a parent
        // throws, so repeated show calls do no harm.
        if (dialogView.getParent() == null) {
            // Full container width and 164 dp tall, converted to pixels; the RelativeLayout params
            // and bottom rule assume the container is a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dp2px(164.0f)
            );
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(dialogView, params);
        }
    }

    /**
     * A single callback with no arguments, used for both merge and cancel.
     */
    public interface ActionCallback {
        void onConfirm();
    }
}
