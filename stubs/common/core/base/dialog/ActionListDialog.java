// Stands in for the action-sheet dialog of the outside dialog library (common.core.base.dialog,
// not served on Maven Central): a bottom sheet with an optional title, a list of actions and a
// cancel button; a tap on an action goes to the item click listener.
package common.core.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Builds a white sheet at the bottom of the window in code: a title row, hidden until setTitleText
 * or setTitleShow, then the items in a ListView, then a cancel row that dismisses. The anchor
 * argument is ignored here. getView reads the item text size and minimum height from fields, so
 * their setters call notifyDataSetChanged to restyle rows already shown. Tapping an item only
 * calls the item click listener; it does not dismiss the dialog.
 */
public class ActionListDialog extends Dialog {
    private final TextView titleView;
    private final ListView listView;
    private final TextView cancelView;
    private float itemTextSize = 17f;
    private int itemHeight;

    public ActionListDialog(Context context, String[] items, View anchor) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        titleView.setPadding(24, 24, 24, 24);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);
                if (itemHeight > 0) tv.setMinimumHeight(itemHeight);
                return tv;
            }
        });
        root.addView(listView);
        cancelView = new TextView(context);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setPadding(24, 36, 24, 36);
        cancelView.setText(android.R.string.cancel);
        cancelView.setOnClickListener(v -> dismiss());
        root.addView(cancelView);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public ActionListDialog setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionListDialog setTitleTextSize(float sp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public ActionListDialog setTitleShow(boolean show) {
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ActionListDialog setCancelText(String text) {
        cancelView.setText(text);
        return this;
    }

    public ActionListDialog setItemTextSize(float sp) {
        itemTextSize = sp;
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
        return this;
    }

    public ActionListDialog setItemHeight(float px) {
        itemHeight = (int) px;
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
        return this;
    }

    public ActionListDialog setLayoutAnimation(LayoutAnimationController controller) {
        listView.setLayoutAnimation(controller);
        return this;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
