/*
 * Draws a colour swatch as a filled circle with an optional thin outline and a selection overlay
 * bitmap. Its size comes from its own width and height fields rather than the measured size.
 * setSize updates those fields, adding 8 dp when selected, and replaces the layout params with
 * ones of that size. setHardness switches the fill to a radial fade. Only the one-argument
 * constructor makes the view clickable and sends clicks to clickListener. The overlay bitmap is
 * decoded once into a static field.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.util.ScreenUtil;

public class CircleColorView extends View implements View.OnClickListener {
    /**
     * Shared by all instances and used when setSize receives 0.
     */
    public static int defaultSize = ScreenUtil.dp2px(34);
    /**
     * Decoded when the class is first loaded, so MyApplication.appContext must already be set by
     * then.
     */
    public static Bitmap selectedBitmap = BitmapFactory.decodeResource(MyApplication.appContext.getResources(), R.drawable.color_selected);

    public int width = defaultSize;
    public int height = defaultSize;

    public int fillColor = Color.WHITE;
    public int strokeColor = 0xff999999;

    /**
     * The outline circle is inset by half this width so its stroke stays inside the width field.
     */
    public int borderWidth = 1;
    public float fillBorderWidth = 8;
    public boolean selected = false;
    public boolean showBorder = true;
    private float hardness = 1f;

    public ColorClickListener clickListener;

    private Paint paint;

    public CircleColorView(Context context) {
        super(context);

        setClickable(true);
        setOnClickListener(this);

        paint = new Paint();
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (paint == null) {
            paint = new Paint();
        }

        paint.setColor(fillColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(fillBorderWidth);
        // Draws from the `width`/`height` fields, not the measured size. The fill is inset by half
        // of `fillBorderWidth`, so a 68 px view gets radius 34 - 4 = 30. Below full hardness the
        // fill is solid up to hardness x radius and fades out to the edge.
        float fillRadius = width / 2f - fillBorderWidth / 2f;
        // The end colour is fillColor with its alpha byte cleared, so the gradient fades that
        // colour to fully transparent. The shader is removed right after this circle so the
        // outline and overlay are not shaded.
        paint.setShader(hardness < 1f && fillRadius > 0 ? new RadialGradient(width / 2f, height / 2f, fillRadius,
                new int[]{fillColor, fillColor, fillColor & 0x00FFFFFF}, new float[]{0f, hardness, 1f}, Shader.TileMode.CLAMP) : null);
        canvas.drawCircle(width / 2f, height / 2f, fillRadius, paint);
        paint.setShader(null);

        if (showBorder) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(borderWidth);
        canvas.drawCircle(width / 2f, height / 2f, width / 2f - borderWidth / 2f, paint);
        }

        if (selected && selectedBitmap != null && !selectedBitmap.isRecycled()) {
            // Stretches the whole overlay bitmap over the area given by the width and height
            // fields.
            canvas.drawBitmap(selectedBitmap, new Rect(0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight()), new Rect(0, 0, width, height), paint);
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onColorClick(this);
        }
    }

    public void setOpacity(float opacity){
        setAlpha(opacity);
    }

    public void setRadius(int radius) {
        // Doubles the radius into a diameter, so radius 17 gives size 34.
        setSize(radius * 2);
    }

    public void setSize(int size) {
        if (size == 0) {
            size = defaultSize;
        }

        // The selected flag is read only here, so it must be set before setSize for the extra 8 dp
        // to apply.
        if (selected) {
            width = height = size + ScreenUtil.dp2px(8);
        } else {
            width = height = size;
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        // Missing params and RelativeLayout params both become new centred RelativeLayout params.
        // Frame and Linear params are replaced with fresh ones of their own type. Any other params
        // type is left as it is, so only the drawn size changes.
        if (lp == null || lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(rlp);
        } else if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width, height);
            setLayoutParams(flp);
        } else if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, height);
            setLayoutParams(llp);
        }
        invalidate();
    }

    public void setHardness(float hardness) {
        // Redraws at once so the new fade shows immediately.
        this.hardness = hardness;
        invalidate();
    }

    public interface ColorClickListener {
        void onColorClick(CircleColorView v);
    }
}
