/*
 * Drives a colour strip with four kinds of slot. Slot 0 means no colour, slot 1 starts doodle
 * mode, slot 2 opens a colour picker dialog, and the remaining slots are plain colours. setColors
 * builds the list, and bind draws each slot and attaches the matching click action. Every
 * selection change goes through setSelectedIndex, which rebinds all rows. Colours from the dialog
 * flow through onColorPicked; a confirmed colour is inserted right after the three fixed slots,
 * selected and added to the shared picker history, and previews, cancels and confirms all reach
 * the listener.
 */
package prilaren.com.pack.adapter.collage;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import prilaren.com.pack.helper.ColorPickerHistory;
import prilaren.com.pack.view.ColorPicker.ColorPickerDialog;

public class ColorListAdapter extends RecyclerView.Adapter {

    /**
     * Holds boxed values because the two action slots are null entries.
     */
    private List<Integer> colors = new ArrayList<>();

    private Activity activity;
    private OnColorSelectListener listener;
    private int[] presetColors;
    private int[] customColors;

    /**
     * Starts at 0, the no-colour slot, until a selection is made.
     */
    private int selectedIndex;

    public ColorListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Objects.equals lets null and boxed values match by value. A colour not in the list maps to
     * 0, so selecting an unknown colour selects the no-colour slot. A null argument matches slot
     * 1, the first null entry after setColors.
     */
    private int indexOfColor(@Nullable Integer color) {
        for (int i = 0; i < colors.size(); i++) {
            if (Objects.equals(colors.get(i), color)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.size();
    }

    @Nullable
    public Integer getSelectedColor() {
        // Returns null when the selection is past the end, or when it sits on slot 1 or 2, whose
        // entries are null.
        if (colors != null && colors.size() > selectedIndex) {
            return colors.get(selectedIndex);
        }
        return null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * With end false, as for previews and cancels, the colour only reaches the listener. Each
     * confirm inserts a new entry at 3, even if that colour is already present, and pushes presets
     * and customs one place right.
     */
    public void onColorPicked(int color, boolean end) {
        if (end) {
            colors.add(3, color);
            notifyItemInserted(3);
            ColorPickerHistory.getInstance().addColor(color);
            // Selection moves to the new entry, which also triggers a full rebind after the
            // single-item insert.
            setSelectedIndex(3);
        }
        if (listener != null) {
            listener.onColorChanged(color, end);
        }
    }

    public void setColors(int[] presetColors, int[] customColors) {
        // Colours inserted by earlier confirms are dropped here. selectedIndex is not reset, so
        // the same slot number stays selected over the new list.
        colors.clear();
        colors.add(0); // 0 none, doodle, picker
        colors.add(null);
        colors.add(null);
        if (presetColors != null) {
            this.presetColors = presetColors;
            for (int color : presetColors) {
                colors.add(color);
            }
        }
        if (customColors != null) {
            this.customColors = customColors;
            for (int color : customColors) {
                colors.add(color);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    public void selectColor(@Nullable Integer color) {
        // Returns early when the colour matches the current selection, which saves a full rebind.
        // A null argument while slot 1 or 2 is selected also returns here.
        if (Objects.equals(color, getSelectedColor())) {
            return;
        }
        setSelectedIndex(indexOfColor(color));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_list, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Rebinds every row, not just the old and new ones, since rows read selectedIndex directly to
     * draw their mark.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public interface OnColorSelectListener {
        void onDoodleSelected();

        void onColorChanged(int color, boolean end);
    }
    
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;

        ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        private void onDoodleClick(View v) {
            if (listener != null) {
                listener.onDoodleSelected();
            }
        }

        private void showColorPicker(View v) {
            Integer currentNewColor = getSelectedColor();
            // Falls back to white when the selection is an action slot or out of range.
            currentNewColor = currentNewColor == null ? Color.WHITE : currentNewColor;
            new ColorPickerDialog.Builder(activity, currentNewColor)
                    .setHexVisible(true)
                    .setOldColorVisible(false)
                    .setListener(new ColorPickerDialog.DialogListener() {
                        @Override
                        public void onCancel(int color) {
                            // A cancel reports the colour with end false, so it never inserts or
                            // selects anything.
                            onColorPicked(color, false);
                        }

                        @Override
                        public void onConfirm(int color) {
                            onColorPicked(color, true);
                        }

                        @Override
                        public void onColorPreview(int color) {
                            onColorPicked(color, false);
                        }
                    })
                    .build()
                    .show();
        }

        private void onColorClick(int position, Integer color, View v) {
            // Tapping the selected swatch does nothing, so the listener is not called again.
            if (position == selectedIndex) {
                return;
            }
            setSelectedIndex(position);
            if (listener != null) {
                // The Integer is unboxed here. Only non-null entries get this listener, and slot 0
                // reports 0.
                listener.onColorChanged(color, true);
            }
        }

        void bind(int position) {
            Integer color = colors.get(position);
            // Null entries are the action slots; each hides the mark and gets its own click action
            // instead of a selection.
            if (color == null) {
                switch (position) {
                    case 1:
                        ivShow.setImageResource(R.drawable.icon_color_doodle_s);
                        ivSelect.setVisibility(View.INVISIBLE);
                        itemView.setOnClickListener(this::onDoodleClick);
                        break;
                    case 2:
                        ivShow.setImageResource(R.drawable.icon_colorwheel);
                        ivSelect.setVisibility(View.INVISIBLE);
                        itemView.setOnClickListener(this::showColorPicker);
                        break;
                }
            } else {
                // Any entry equal to 0, including a picked fully transparent colour, shows the
                // grid icon instead of a swatch.
                if (color == 0) {
                    ivShow.setImageResource(R.drawable.icon_circle_grid);
                } else {
                    ivShow.setImageDrawable(new ColorDrawable(color));
                }

                if (position == selectedIndex) {
                    ivSelect.setVisibility(View.VISIBLE);
                } else {
                    ivSelect.setVisibility(View.INVISIBLE);
                }

                // The position is captured at bind time. An insert is followed by a full rebind
                // through setSelectedIndex, which refreshes these captured positions.
                itemView.setOnClickListener(v -> onColorClick(position, color, v));
            }
        }
    }
}
