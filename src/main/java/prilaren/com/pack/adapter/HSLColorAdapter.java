/*
 * Shows a row of circular colour swatches with at most one of them selected. Selection is held in
 * two places: selectedColor, matched by id when binding, and selectedView, the swatch view last
 * drawn as selected. selectColor and selectColorAt change the selection from code and refresh the
 * old and new rows. A tap also flips the view flags directly for an immediate redraw, then tells
 * the listener.
 */
package prilaren.com.pack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.adjust.HSLColorIcon;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.view.CircleColorView;

public class HSLColorAdapter extends RecyclerView.Adapter {
    private HSLColorIcon selectedColor;
    /**
     * Kept so that a tap can clear the old swatch's selected flag at once, without waiting for a
     * rebind.
     */
    private CircleColorView selectedView;

    private List<HSLColorIcon> colors;
    private OnColorSelectedListener clickListener;

    /**
     * Checks every row and notifies each one whose id matches the old or the new colour. Either
     * may be null; for example with old null and new at index 2, only row 2 is refreshed.
     */
    private void updateSelection(HSLColorIcon oldColor, HSLColorIcon newColor) {
        selectedColor = newColor;

        for (int i = 0; i < colors.size(); i++) {
            if (oldColor != null && colors.get(i).id == oldColor.id) {
                notifyItemChanged(i);
            }
            if (newColor != null && colors.get(i).id == newColor.id) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.size();
    }

    /**
     * The list is stored as given, not copied, so later changes to it need another refresh.
     */
    public void setColors(List<HSLColorIcon> colorIcons) {
        this.colors = colorIcons;

        notifyDataSetChanged();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener l) {
        this.clickListener = l;
    }

    public void selectColor(HSLColorIcon color) {
        // The test compares references, so a different object with the same id still goes through
        // updateSelection.
        if (color == selectedColor) {
            return;
        }
        updateSelection(selectedColor, color);
    }

    public void selectColorAt(int index) {
        // colors must already be set and the index must lie within it, or get throws.
        HSLColorIcon color = colors.get(index);
        selectColor(color);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder hd = (ViewHolder) holder;
        hd.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hsl_list, parent, false);
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) root.getLayoutParams();
        // Each cell becomes one eighth of the screen wide: a 36dp circle plus equal side margins.
        // For example a width of 1080 with 36dp as 108 px gives (135 − 108) / 2 = 13 px per side,
        // after integer division.
        layoutParams.leftMargin = (ScreenUtil.getCachedScreenWidth() / 8 - ScreenUtil.dp2px(36f)) / 2;
        layoutParams.rightMargin = (ScreenUtil.getCachedScreenWidth() / 8 - ScreenUtil.dp2px(36f)) / 2;
        root.setLayoutParams(layoutParams);

        return new ViewHolder(root);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)
        CircleColorView ivShow;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            HSLColorIcon color = colors.get(position);
            if (color == null) {
                return;
            }
            // Both the fill and the selected flag are set before invalidate, so the redraw shows
            // them.
            ivShow.fillColor = color.getColor();
            if (selectedColor != null && color.id == selectedColor.id) {
                ivShow.selected = true;
                selectedView = ivShow;
            } else {
                ivShow.selected = false;
            }
            ivShow.invalidate();

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the colour that is already selected does nothing and does not call
                    // the listener.
                    if (selectedColor != null && color.id == selectedColor.id) {
                        return;
                    }
                    // selectColor queues refreshes for the old and new rows; the flag changes
                    // below redraw the two views at once.
                    selectColor(color);
                    if (selectedView != null) {
                        selectedView.selected = false;
                        selectedView.invalidate();

                    }
                    ivShow.selected = true;
                    ivShow.invalidate();
                    selectedView = ivShow;

                    // Called only after both selectedColor and the views have been updated.
                    if (clickListener != null) {
                        clickListener.onColorSelected(color);
                    }
                }
            });
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(HSLColorIcon color);
    }
}
