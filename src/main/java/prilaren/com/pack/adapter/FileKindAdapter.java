/*
 * Lists file groups, each row showing the first file's image, the group's name and its file count,
 * and marks one row as selected. selectedPosition starts at 0 and selectedView holds the indicator
 * view last shown, so a new selection hides the old indicator directly instead of rebinding that
 * row. Clicks and selectPosition both swap the indicator this way; only a click reports to the
 * listener.
 */
package prilaren.com.pack.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.FileKind;

public class FileKindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private KindSelectListener listener;
    private List<FileKind> kinds;

    /**
     * Starts at 0, so the first kind counts as selected until another is chosen.
     */
    private int selectedPosition;
    /**
     * Indicator of the row last bound or clicked as selected; it is only ever hidden or tracked,
     * never read for data.
     */
    private View selectedView;

    private int textColor = Color.WHITE;
    private int lineColor = Color.parseColor("#252434");

    /**
     * Same defaults as the field initializers.
     */
    public FileKindAdapter(){
        textColor = Color.WHITE;
        lineColor = Color.parseColor("#252434");
    }

    @Override
    public int getItemCount() {
        return kinds == null ? 0 : kinds.size();
    }

    @Nullable
    public FileKind getSelectedKind(){
        // Returns null when no kinds are set or the stored position is past the end, e.g. 3 with
        // only 2 kinds.
        if (kinds != null && kinds.size() > selectedPosition){
            return kinds.get(selectedPosition);
        }
        return null;
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    public void setKinds(List<FileKind> kinds){
        this.kinds = kinds;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder)holder).bind(position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_kind,parent,false);
        return new ViewHolder(itemView);
    }

    public void setListener(KindSelectListener listener) {
        this.listener = listener;
    }

    public void selectKind(@Nullable FileKind fileKind){
        if (fileKind != null && kinds != null){
            // Found with indexOf, so FileKind equality decides the match; an unknown kind leaves
            // the selection unchanged.
            int indexOf = kinds.indexOf(fileKind);
            if (indexOf >= 0){
                selectPosition(indexOf);
            }
        }
    }

    public void selectPosition(int position){
        selectedPosition = position;
        if (selectedView != null) {
            selectedView.setVisibility(View.INVISIBLE);
        }
        // Only the new row is rebound, which shows its indicator and records it as selectedView.
        notifyItemChanged(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvNum)
        TextView tvNum;
        @BindView(R.id.vLine)
        View vLine;
        @BindView(R.id.iconSelected)
        View iconSelected;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        void bind(final int position){
            if (position < 0 || position >= kinds.size()){
                return;
            }
            final FileKind fileKind = kinds.get(position);

            // Kinds without files are skipped entirely, with no image, text or click handler set.
            if (fileKind == null || fileKind.getFileItems() == null || fileKind.getFileItems().isEmpty()){
                return;
            }

            if (position == selectedPosition){
                iconSelected.setVisibility(View.VISIBLE);
                selectedView = iconSelected;
            }else {
                iconSelected.setVisibility(View.INVISIBLE);
            }

            // The cover is the first file's path, which the check above ensures exists.
            Glide.with(itemView.getContext()).asBitmap().load(fileKind.getFileItems().get(0).getFilePath()).into(ivShow);
            tvName.setTextColor(textColor);
            tvNum.setTextColor(textColor);
            vLine.setBackgroundColor(lineColor);

            tvName.setText(fileKind.getKindName());
            tvNum.setText(""+(fileKind.getFileItems() == null ? 0 : fileKind.getFileItems().size()));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedView != null) {
                        selectedView.setVisibility(View.INVISIBLE);
                    }
                    iconSelected.setVisibility(View.VISIBLE);
                    // The selection is updated directly, without notifying the adapter.
                    selectedPosition = position;
                    selectedView = iconSelected;
                    if (listener != null){
                        listener.onKindSelected(fileKind);
                    }
                }
            });
        }
    }

    /**
     * Lets the caller replace the default white text and divider color.
     */
    public FileKindAdapter(int textColor, int lineColor){
        this.textColor = textColor;
        this.lineColor = lineColor;
    }

    public interface KindSelectListener{
        void onKindSelected(FileKind fileKind);
    }
}
