/*
 * Shows a full-screen menu of actions for one layer, placed at topMargin over the caller's layer
 * list, and reports the user's choice through LayerMenuListener. onCreate binds the views and sets
 * the button states from the StickerView. Each menu button sends a fixed index to onMenuAction and
 * dismisses. A release anywhere else dismisses the dialog; if it lands on the RecyclerView
 * underneath, the screen point is turned into a row index and passed to onRowTouched. This class
 * only reads the layer's lock, hide and type state and never changes the layer itself.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.bean.layers.ImageLayer;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.view.StickerView;

public class ShowLayersDialog extends BaseDialog {

    @BindView(R.id.tabOptions)
    public View tabOptions;
    @BindView(R.id.btnReplace)
    TextView btnReplace;
    @BindView(R.id.btnEdit)
    TextView btnEdit;
    @BindView(R.id.btnHide)
    TextView btnHide;
    @BindView(R.id.btnLock)
    TextView btnLock;

    /**
     * Source of the lock, hide and layer-type state shown on the buttons; when null, the buttons
     * keep their layout defaults.
     */
    private StickerView layerItem;

    /**
     * Used only for hit-testing; its layout manager must be a LinearLayoutManager because
     * findPositionAt casts to that type.
     */
    private RecyclerView recyclerView;
    private int topMargin;

    private LayerMenuListener listener;

    public ShowLayersDialog(Context context, StickerView layerItem, RecyclerView recyclerView, int topMargin,
                            LayerMenuListener listener) {
        super(context, R.style.FullScreenDialog);
        this.layerItem = layerItem;
        this.recyclerView = recyclerView;
        this.topMargin = topMargin;
        this.listener = listener;
    }

    /**
     * Returns the touch's y offset from the view's top if the raw screen point lies within the
     * view's on-screen bounds, edges included, and -1 otherwise. Example: for a view at screen y
     * 300 with height 600, a touch at raw y 450 gives 150 and one at raw y 950 gives -1.
     */
    private int getTouchYInView(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        if (x >= left && x <= right && y >= top && y <= bottom) {
            return (int) y - top;
        }
        return -1;
    }

    /**
     * 根据触摸行返回该行在recyclerview中的下标
     */
    private int findPositionAt(RecyclerView recyclerView, int touchYInRow) {
        // Assumes every row is as tall as the first visible row and counts whole rows from that
        // row's top. Example: first visible position 2 with top -40 (partly scrolled off), row
        // height 100 and touch y 150 gives 2 + (150 + 40) / 100 = 3. Integer division truncates,
        // so any y inside a row maps to that row.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        if (firstPos == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        View firstView = layoutManager.findViewByPosition(firstPos);
        if (firstView == null) {
            return RecyclerView.NO_POSITION;
        }
        int itemHeight = firstView.getHeight();
        int start = firstView.getTop();
        return firstPos + (touchYInRow - start) / itemHeight;
    }

    /**
     * The cast requires tabOptions to sit in a RelativeLayout. Image layers show Replace, all
     * other layers show Edit, and the two never show together.
     */
    private void bindLayerState() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabOptions.getLayoutParams();
        lp.topMargin = topMargin;
        tabOptions.setLayoutParams(lp);

        if (layerItem != null) {
            updateLockButton(layerItem.isLocked());
            updateHideButton(layerItem.getLayer().isHide);

            Layer layer = layerItem.getLayer();
            if (layer != null) {
                if (layer instanceof ImageLayer) {
                    btnReplace.setVisibility(View.VISIBLE);
                    btnEdit.setVisibility(View.GONE);
                } else {
                    btnReplace.setVisibility(View.GONE);
                    btnEdit.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updateHideButton(boolean isHide) {
        if (isHide) {
            btnHide.setSelected(true);
            btnHide.setText(R.string.Unhide);
        } else {
            btnHide.setSelected(false);
            btnHide.setText(R.string.Hide);
        }
    }

    private void updateLockButton(boolean isLock) {
        if (isLock) {
            btnLock.setSelected(true);
            btnLock.setText(R.string.Unlock);
        } else {
            btnLock.setSelected(false);
            btnLock.setText(R.string.Lock);
        }
    }

    /**
     * Returning true for every event, ACTION_DOWN included, keeps the later ACTION_UP coming here.
     * Raw screen coordinates are used so they match getLocationOnScreen in getTouchYInView.
     */
    @OnTouch(R.id.layoutRoot)
    boolean touchRoot(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();

            int distanceInRow = getTouchYInView(recyclerView, event.getRawX(), event.getRawY());
            Log.e("ShowLayersDialog", "distance:" + distanceInRow);
            if (distanceInRow >= 0) {
                int pos = findPositionAt(recyclerView, distanceInRow);
                Log.e("ShowLayersDialog", "position:" + pos);
                // Negative positions, including NO_POSITION, are not reported.
                if (listener != null && pos >= 0) {
                    listener.onRowTouched(distanceInRow, pos);
                }
            }
        }
        return true;
    }

    /**
     * Indices sent to onMenuAction: 0 duplicate, 1 replace, 2 merge, 3 delete, 4 lock, 5 edit, 6
     * hide; the listener must interpret these numbers.
     */
    @OnClick(R.id.btnDuplicate)
    void clickDuplicate() {
        if (listener != null) {
            listener.onMenuAction(0);
        }
        dismiss();
    }

    @OnClick(R.id.btnReplace)
    void clickReplace() {
        if (listener != null) {
            listener.onMenuAction(1);
        }
        dismiss();
    }

    @OnClick(R.id.btnMerge)
    void clickMerge() {
        if (listener != null) {
            listener.onMenuAction(2);
        }
        dismiss();
    }

    @OnClick(R.id.btnDelete)
    void clickDelete() {
        if (listener != null) {
            listener.onMenuAction(3);
        }
        dismiss();
    }

    /**
     * Flips only the button's label and selection to the opposite of the current lock state and
     * leaves the lock itself to the listener on index 4; the dialog is dismissed right afterwards.
     */
    @OnClick(R.id.btnLock)
    void clickLock() {
        if (layerItem != null) {
            updateLockButton(!layerItem.isLocked());
        }
        if (listener != null) {
            listener.onMenuAction(4);
        }
        dismiss();
    }

    /**
     * Same pattern as clickLock, using the layer's hidden state and index 6.
     */
    @OnClick(R.id.btnHide)
    public void clickHide() {
        if (layerItem != null) {
            updateHideButton(!layerItem.isLayerHidden());
        }
        if (listener != null) {
            listener.onMenuAction(6);
        }
        dismiss();
    }

    @OnClick(R.id.btnEdit)
    void clickEdit() {
        if (listener != null) {
            listener.onMenuAction(5);
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_layers);
        ButterKnife.bind(this);

        bindLayerState();
    }

    /**
     * onMenuAction is called before the dialog dismisses, while onRowTouched is called after it.
     */
    public interface LayerMenuListener {
        /**
         * 触摸到行
         *
         * @param distanceInRow 触摸点相对列表顶部的距离
         * @param position      recyclerview中的下标
         */
        void onRowTouched(int distanceInRow, int position);

        /**
         * 点击到菜单
         *
         * @param menuIdx 对应的菜单项
         */
        void onMenuAction(int menuIdx);
    }
}
