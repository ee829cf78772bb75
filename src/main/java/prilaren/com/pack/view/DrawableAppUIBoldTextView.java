package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A bold UI TextView that keeps its text and its left or right compound drawable centred together
 * as one block, instead of pushing the drawable to the view's edge.
 */
public class DrawableAppUIBoldTextView extends AppUIBoldTextView {

    public DrawableAppUIBoldTextView(Context context) {
        super(context);
    }

    public DrawableAppUIBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // The text is put next to the drawable; onDraw then moves the pair into the middle.
        int horizontal = left != null ? Gravity.START : right != null ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        setGravity(Gravity.CENTER_VERTICAL | horizontal);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable side = drawables[0] != null ? drawables[0] : drawables[2];
        if (side == null) {
            super.onDraw(canvas);
            return;
        }
        float textWidth = getPaint().measureText(getText().toString());
        float blockWidth = textWidth + getCompoundDrawablePadding() + side.getBounds().width();
        float free = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - blockWidth);
        canvas.save();
        canvas.translate(drawables[0] != null ? free / 2f : -free / 2f, 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
