// Stands in for the guide/highlight overlay library (guide.library.core, not served on Maven
// Central): dims the activity, cuts a hole around each highlighted view, shows a tip layout beside
// it, and goes to the next page on a tap; after the last page the overlay goes away.
package guide.library.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import guide.library.core.position.Position;
import guide.library.core.shape.Shape;

public class GuideBuilder {
    public interface OnDismissListener {
        void onDismiss();
    }

    private static class Highlight {
        View view;
        int layoutId;
        Position position;
        Shape shape;
    }

    private final Context context;
    private final List<List<Highlight>> pages = new ArrayList<>();
    private boolean cancelable = true;
    private OnDismissListener dismissListener;
    private int pageIndex;
    private FrameLayout overlay;

    public GuideBuilder(Context context) {
        this.context = context;
    }

    public GuideBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public GuideBuilder setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public GuideBuilder addPage() {
        pages.add(new ArrayList<>());
        return this;
    }

    /** Adds a highlight to the current page (a first page is made when none was added). */
    public GuideBuilder addHighlight(View view, int layoutId, Position position, Shape shape) {
        if (pages.isEmpty()) addPage();
        Highlight h = new Highlight();
        h.view = view;
        h.layoutId = layoutId;
        h.position = position;
        h.shape = shape;
        pages.get(pages.size() - 1).add(h);
        return this;
    }

    public void show() {
        Activity activity = findActivity(context);
        if (activity == null || pages.isEmpty()) return;
        ViewGroup root = activity.findViewById(android.R.id.content);
        overlay = new FrameLayout(activity);
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> {
            if (cancelable) nextPage();
        });
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageIndex = 0;
        showPage();
    }

    private void nextPage() {
        pageIndex++;
        if (pageIndex < pages.size()) {
            showPage();
            return;
        }
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        if (dismissListener != null) dismissListener.onDismiss();
    }

    private void showPage() {
        overlay.removeAllViews();
        int[] origin = new int[2];
        overlay.getLocationInWindow(origin);
        List<RectF> holes = new ArrayList<>();
        List<Highlight> page = pages.get(pageIndex);
        for (Highlight h : page) {
            int[] loc = new int[2];
            h.view.getLocationInWindow(loc);
            RectF rect = new RectF(loc[0] - origin[0], loc[1] - origin[1],
                    loc[0] - origin[0] + h.view.getWidth(), loc[1] - origin[1] + h.view.getHeight());
            h.shape.apply(rect);
            holes.add(rect);
        }
        overlay.addView(new DimView(overlay.getContext(), holes), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < page.size(); i++) {
            Highlight h = page.get(i);
            View tip = LayoutInflater.from(overlay.getContext()).inflate(h.layoutId, overlay, false);
            tip.setOnClickListener(v -> nextPage());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            h.position.place(holes.get(i), lp);
            overlay.addView(tip, lp);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static class DimView extends View {
        private final List<RectF> holes;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        DimView(Context context, List<RectF> holes) {
            super(context);
            this.holes = holes;
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xB3000000);
            for (RectF r : holes) canvas.drawRoundRect(r, 12, 12, clear);
        }
    }
}
