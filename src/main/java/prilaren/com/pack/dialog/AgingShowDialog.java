package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.adapter.AgingListAdapter;
import prilaren.com.pack.helper.AgingHelper;

/**
 * Shows the aging looks before the user picks a photo; Done goes to doneClickListener, which
 * starts the new project (the dialog is closed when the helper reports done).
 */
public class AgingShowDialog extends BaseDialog {

    public View.OnClickListener doneClickListener;

    public AgingShowDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_aging);
        findViewById(R.id.ivBack).setOnClickListener(v -> dismiss());
        findViewById(R.id.tvDone).setOnClickListener(v -> {
            if (doneClickListener != null) doneClickListener.onClick(v);
        });
        RecyclerView rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        AgingListAdapter adapter = new AgingListAdapter();
        adapter.setItems(AgingHelper.getInstance().getItems());
        rvList.setAdapter(adapter);
    }
}
