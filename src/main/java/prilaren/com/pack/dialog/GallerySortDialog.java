package prilaren.com.pack.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cerdillac.phototoom.R;

/**
 * Album sort choice. Types: 1 name, 2 date modified, 3 photo count (ascending); 4, 5, 6 the same
 * descending. The callback gets the chosen type, or 0 when the dialog is closed without a choice.
 */
public class GallerySortDialog extends BaseDialog {

    private static final int[] OPTION_IDS = {R.id.sortNameAsc, R.id.sortTimeAsc, R.id.sortSizeAsc,
            R.id.sortNameDesc, R.id.sortTimeDesc, R.id.sortSizeDesc};

    private SortCallback sortCallback;
    private int sortType;

    public GallerySortDialog(Activity activity) {
        super(activity, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gallery_sort);
        for (int i = 0; i < OPTION_IDS.length; i++) {
            final int type = i + 1;
            findViewById(OPTION_IDS[i]).setOnClickListener(v -> choose(type));
        }
        findViewById(R.id.btnCancel).setOnClickListener(v -> choose(0));
        setOnCancelListener(d -> {
            if (sortCallback != null) sortCallback.onSort(0);
        });
    }

    private void choose(int type) {
        dismiss();
        if (sortCallback != null) sortCallback.onSort(type);
    }

    public void setSortCallback(SortCallback sortCallback) {
        this.sortCallback = sortCallback;
    }

    /** Shows the dialog with the current type marked. */
    public void showWithSortType(int sortType) {
        this.sortType = sortType;
        show();
        for (int i = 0; i < OPTION_IDS.length; i++) {
            View option = findViewById(OPTION_IDS[i]);
            if (option != null) option.setSelected(i + 1 == this.sortType);
        }
    }

    public interface SortCallback {
        void onSort(int sortType);
    }
}
