/*
 * Lists effects with thumbnails, a badge chosen by show state, and a mark on the selected one,
 * with the selection held as an index into the list. Every change of selection goes through
 * setSelectedIndex, which redraws the whole list. A tap on a row whose show state was 3 when it
 * was bound opens an unlock dialog instead of selecting it, and after unlocking only that row is
 * refreshed. Other taps select the row and then tell the listener. setEffects must supply a list
 * before binding, getSelectedEffect, or setSelectedEffect with a non-null effect.
 */
package prilaren.com.pack.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.Effect;

public class EffectListAdapter extends RecyclerView.Adapter {

    private List<Effect> effects;
    private int selectedIndex;
    private EffectSelectListener listener;
    private Activity activity;
    private int mode;

    public EffectListAdapter(Activity activity,int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return effects == null ? 0 : effects.size();
    }

    /**
     * Throws if the list is null or has no item at selectedIndex, e.g. an empty list with index 0.
     */
    public Effect getSelectedEffect() {
        return effects.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setEffects(List<Effect> effects) {
        this.effects = effects;
        notifyDataSetChanged();
    }

    public void setOnEffectSelectedListener(EffectSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A null effect means index 0. Otherwise the method returns early if the id already matches
     * the selected effect, then finds the effect with indexOf, which uses equals, and falls back
     * to matching by id. An effect found neither way leaves the selection as it is.
     */
    public void setSelectedEffect(Effect effect) {
        if (effect == null) {
            setSelectedIndex(0);
            return;
        }

        if (effect.id == getSelectedEffect().id) {
            return;
        }
        int index = effects.indexOf(effect);
        if (index == -1) {
            for (int i = 0; i < effects.size(); i++) {
                if (effects.get(i).id == effect.id) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            setSelectedIndex(index);
        }
    }

    public void setSelectedIndex(int index) {
        // Redraws every row, not just the two that changed, so each bind rechecks the mark.
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect_list, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.tvName)
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            Effect effect = effects.get(position);
            if (effect == null) {
                return;
            }
            // Each bind plays the slide_in_left animation as the thumbnail appears.
            Glide.with(itemView.getContext()).load(effect.getThumbnailPath())
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(ivShow);
            // Visibility is reset first because recycled rows may still be GONE. State 3 uses a
            // different badge here than in DoodleListAdapter, and any state other than 1, 3 or 4
            // hides the icon.
            ivIcon.setVisibility(View.VISIBLE);
            int showState = effect.getShowState();
            switch (showState) {
                case 1:
                    ivIcon.setImageResource(R.drawable.tag_pro);
                    break;
                case 3:
                    ivIcon.setImageResource(R.drawable.edit_icon_twitter);
                    break;
                case 4:
                    ivIcon.setImageResource(R.drawable.icon_free_limited);
                    break;
                default:
                    ivIcon.setVisibility(View.GONE);
                    break;
            }
            // The id test also marks any other row that shares the selected effect's id, so two
            // entries with one id both show as selected.
            if (position == selectedIndex || effect.id == getSelectedEffect().id) {
                ivSelect.setVisibility(View.VISIBLE);
                tvName.setSelected(true);
            } else {
                ivSelect.setVisibility(View.INVISIBLE);
                tvName.setSelected(false);
            }
            tvName.setText(effect.title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was last bound.
                    if (position == selectedIndex) {
                        return;
                    }
                    // show state captured at bind time; state 3 must be unlocked first
                    if (showState == 3) {
                        // After the unlock, the callback refreshes the effect's state and redraws
                        // only this row, without selecting it. The rebind captures the new show
                        // state for the next tap.
                        VipActivity.showFollowUnlockDialog(activity, true, 1, 3, effect.title, null, () -> {
                            refreshAfterUnlock(effect, position);
                        });
                        return;
                    }

                    // Selection happens before the listener runs. The later setSelectedIndex calls
                    // pass the same index and return at once.
                    setSelectedIndex(position);

                    if (listener != null) {
                        if (listener.onEffectSelected(effect)) {
                            setSelectedIndex(position);
                        }
                    } else {
                        setSelectedIndex(position);
                    }
                }

                // updateShowState changes the effect in place, and notifyItemChanged rebinds the
                // row so its badge and captured state are read again.
                private void refreshAfterUnlock(Effect effect, int position) {
                    effect.updateShowState();
                    notifyItemChanged(position);
                }
            });
        }
    }

    public interface EffectSelectListener {
        /**
         * The returned flag only decides whether setSelectedIndex runs again, and the row is
         * already selected either way.
         */
        boolean onEffectSelected(Effect effect);
    }

}
