package prilaren.com.pack.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The view holder of the adapters that mix item kinds: each kind binds itself through bindData,
 * and onPartialBind takes change payloads. Kinds that the adapter binds by other means keep the
 * defaults, which leave the views as they are.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    void bindData(int position) {
    }

    void onPartialBind(int position, @NonNull List<Object> payloads) {
    }
}
