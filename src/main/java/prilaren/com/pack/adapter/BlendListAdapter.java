/*
 * Shows the blend modes as a list with one highlighted entry. The selection is held as a Blend
 * object, not as an index, and setSelectedBlend redraws only the rows that change. A null
 * selection means the first row is shown as selected. A tap selects a blend unless the optional
 * listener vetoes it through canSelect.
 */
package prilaren.com.pack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.Blend;

public class BlendListAdapter extends RecyclerView.Adapter{
    private List<Blend> blends; //构成列表的数据
    /**
     * Null means nothing has been chosen yet. Rows then treat position 0 as the selected one.
     */
    private Blend selectedBlend;//选中的混合模式
    private OnBlendSelectListener listener;

    public BlendListAdapter() {
    }

    @Override
    public int getItemCount() {
        return blends == null ? 0 : blends.size();
    }

    public List<Blend> getBlends() {
        return blends;
    }

    /**
     * This is a linear search by id, so blends must be set whenever a selection exists. It returns
     * 0 when nothing is selected and also when the selected blend is not in the list.
     */
    public int getSelectedPosition() {
        if (selectedBlend != null) {
            for (int i = 0; i < blends.size(); i++) {
                if (blends.get(i).id == selectedBlend.id) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void setBlends(List<Blend> blends) {
        this.blends = blends;
        notifyDataSetChanged();
    }

    public void setSelectListener(OnBlendSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedBlend(Blend blend) {
        // This is an identity check. Another instance with the same id still counts as a change
        // and refreshes its row.
        if (blend == selectedBlend) {
            return;
        }
        // 更新显示
        int oldSelectedPosition = getSelectedPosition();
        this.selectedBlend = blend;
        notifyItemChanged(oldSelectedPosition);
        notifyItemChanged(getSelectedPosition());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blend_list, parent, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)          ImageView ivShow;
        @BindView(R.id.ivSelect)        ImageView ivSelect;
        @BindView(R.id.ivIcon)          ImageView ivIcon;
        @BindView(R.id.tvName)          TextView tvName;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        void bind(final int position) {
            final Blend blend = blends.get(position);
            if (blend == null) {
                return;
            }
            // Unlike the art-style list, this adapter has no activity to check, so the thumbnail
            // is loaded on every bind.
            blend.loadThumbnail(ivShow);

            ivIcon.setVisibility(View.VISIBLE);
            int showState = blend.getShowState();
            // A showState of 1, 3 or 4 picks the pro, pop_ins_logo or free-limited badge. Any
            // other value hides the badge.
            switch (showState) {
                case 1:
                    ivIcon.setImageResource(R.drawable.tag_pro);
                    break;
                case 3:
                    ivIcon.setImageResource(R.drawable.pop_ins_logo);
                    break;
                case 4:
                    ivIcon.setImageResource(R.drawable.icon_free_limited);
                    break;
                default:
                    ivIcon.setVisibility(View.GONE);
                    break;
            }

            // This matches the fallback in getSelectedPosition. With no selection, the first row
            // is highlighted. Otherwise the row whose id matches is highlighted.
            if ((selectedBlend == null && position == 0)|| (selectedBlend != null && blend.id == selectedBlend.id)) {
                ivSelect.setVisibility(View.VISIBLE);
                tvName.setSelected(true);
            } else {
                // 当前没选中，选中的指示框设为透明
                ivSelect.setVisibility(View.INVISIBLE);
                tvName.setSelected(false);
            }

            tvName.setText(blend.name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the instance that is already selected does nothing. If a listener is
                    // set, it decides whether the new blend is accepted.
                    if (blend == selectedBlend) {
                        return;
                    }
                    if (listener != null) {
                        if (listener.canSelect(blend)) {
                            setSelectedBlend(blend);
                        }
                    } else {
                        setSelectedBlend(blend);
                    }
                }
            });
        }
    }

    /**
     * canSelect returning false leaves the current selection and the highlighted row unchanged.
     */
    public interface OnBlendSelectListener {
        boolean canSelect(Blend blend);
    }
}
