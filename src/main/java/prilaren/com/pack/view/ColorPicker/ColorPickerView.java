package prilaren.com.pack.view.ColorPicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cerdillac.phototoom.R;

/**
 * A view which allows the user to select a color via hue, saturation and
 * value.
 *
 */
public class ColorPickerView extends View
{
    /** Thickness of the hue bar in dp. */
    private float hueGap = 5;


    /** Space in dp reserved around the hue bar, split above and below it. */
    private float hueBarHeight = 20;
    /**
     * Width in dp of the sat/val panel before density scaling. It only enters the layout through
     * defaultHeight.
     */
    private float defaultSize = 200;
    /**
     * Computed from the unscaled dp values, e.g. 200 + 5 + 20 = 225 dp. initDimensions then
     * multiplies it by density separately.
     */
    private float defaultHeight = defaultSize + hueGap + hueBarHeight;

    /**
     * Draws the small circle that represents the currently selected color.
     */
    private Paint circlePaint;

    /**
     * Draws the Bitmap that represents the currently selected hue.
     */
    private Paint selectorPaint;

    /**
     * Radius of the selection circle on the sat/val panel.
     */
    private float selectorRadius = 5;

    private float strokeSize = 4;

    /**
     * In dp until initDimensions scales it. It only feeds computeDrawingOffset.
     */
    private float selectorStroke = 2;


    /**
     * Distance between the drawing bounds and any drawing offset.
     */
    private float drawingOffset;

    /**
     * Draws the border of all the other paints.
     */
    private Paint borderPaint;

    /**
     * Interface that allows users to listen for color changes
     * in the color picker.
     */
    interface OnColorChangedListener {
        /**
         * Called when the color changes.
         *
         * @param hsv The current color in HSV.
         */
        void onColorChanged(float[] hsv);
    }

    /**
     * The density for this view.
     */
    private float density = 1F;

    /**
     * Hue is in degrees, 0 to 360. Saturation and value run from 0 to 1, so the starting color is
     * black.
     */
    private float hue = 360;
    private float saturation = 0;
    private float value = 0;

    /**
     * Bounds for sat/val panel.
     */
    private RectF        svRect;
    private Shader gradientShader;
    private Shader blackWhiteShader;
    /**
     * Field initializers run after View's constructor, so getResources() already has a context
     * here. The bitmap's own size sets the size of the hue handle.
     */
    private Bitmap selectorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.colour_disk_selected1);

    /**
     * Drawing bounds inside the padding and drawing offset.
     */
    private RectF bounds;

    /**
     * Listeners that will be called when
     * the users chooses a color.
     */
    private OnColorChangedListener colorChangedListener;

    /**
     * Paint for drawing the sat/val panel.
     */
    private Paint svPaint;
    /** Bounds for the hue bar area. */
    private RectF hueRect;
    /**
     * ARGB. The 0xff alpha makes the border opaque.
     */
    private int borderColor = 0xff6E6E6E;

    /**
     * Panel the current touch belongs to: 0 sat/val, 1 hue.
     */
    private int touchMode = 0;

    /**
     * Used to keep track of where the user has clicked.
     */
    private Point touchPoint = null;

    /**
     * Constructor for ColorPickerView.
     *
     * @param context {@link Context}.
     * @param attrs {@link AttributeSet}.
     */
    public ColorPickerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Constructor for ColorPickerView.
     *
     * @param context {@link Context}.
     * @param attrs {@link AttributeSet}.
     * @param defStyle Default style.
     */
    public ColorPickerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initDimensions();
    }


    /**
     * Compute offset for drawing.
     *
     * @return The offset, the distance between the drawing bounds
     *         and any drawing offset.
     */
    private float computeDrawingOffset()
    {
        // Leaves room so the selector circle drawn at a panel edge stays inside the view. With
        // density 2: max(max(10, 4), 2) * 1.5 = 15 px.
        return Math.max(Math.max(selectorRadius, selectorStroke), density * 1) * 1.5F;
    }



    /**
     * Draws the hue bar.
     *
     * @param canvas {@link android.graphics.Canvas}.
     */
    private void drawHueBar(Canvas canvas)
    {
        RectF rect = hueRect;

        // The bar is a strip of hueGap height, half a hueBarHeight below the top of the hue area
        RectF bar = new RectF(rect.left, hueBarHeight / 2 + rect.top, rect.right, rect.top + hueBarHeight / 2 + hueGap);


        borderPaint.setColor(borderColor);
        // Drawn 1 px larger on every side, so the gradient bar painted over it leaves a thin
        // outline.
        canvas.drawRoundRect(
                bar.left - 1, bar.top - 1,
                bar.right + 1, bar.bottom + 1,
                10, 10, borderPaint);
        // Initialize the shader once per size (onSizeChanged clears it)
        if (gradientShader == null)
        {
            // 361 stops, one per whole degree from 0 to 360 inclusive, so both ends are red. A
            // null positions array spaces them evenly.
            final int[] hue = new int[361];

            for (int i = 0; i < hue.length; i++)
            {
                hue[i] = Color.HSVToColor(new float[]{i, 1f, 1f});
            }

            // Horizontal gradient spanning the bar at its current size. CLAMP repeats the end
            // colors beyond it.
            gradientShader = new LinearGradient(bar.left, bar.top, bar.right, bar.top, hue, null, Shader.TileMode.CLAMP);
            final Paint p = huePaint;
            p.setShader(gradientShader);
        }

        canvas.drawRoundRect(bar, 10, 10, huePaint);



        float half = selectorBitmap.getWidth() / 2;
        // Only x is used. The handle is centred vertically on the bar below.
        Point p = hueToPoint(hue);

        RectF dst = new RectF();
        dst.left = p.x - half;
        dst.right = p.x + half;

        dst.top = bar.centerY() - selectorBitmap.getHeight()/2;
        dst.bottom = dst.top + selectorBitmap.getHeight();

        // A null source rect draws the whole bitmap scaled into dst.
        canvas.drawBitmap(selectorBitmap, null, dst, selectorPaint);
    }

    /**
     * Draws the saturation/value panel.
     *
     * @param canvas {@link android.graphics.Canvas}.
     */
    private void drawSatValPanel(Canvas canvas)
    {
        borderPaint.setColor(borderColor);
        // svRect is inset 1 px from bounds. Extending to svRect + 1 leaves a 1 px border around
        // the panel.
        canvas.drawRect(bounds.left, bounds.top,
                svRect.right + 1, svRect.bottom + 1, borderPaint);


        // The black and white gradient is multiplied with the hue gradient.
        final Shader s = createSatValShader();
        // Rebuilt on every draw, because the horizontal gradient depends on the current hue.
        svPaint.setShader(s);
        canvas.drawRect(svRect, svPaint);

        // Draw the circle that shows the currently selected value of the panel.
        final Point p = svToPoint(saturation, value);

        circlePaint.setColor(Color.BLACK);
        // Dark inner ring
        canvas.drawCircle(p.x, p.y, selectorRadius - density * 1, circlePaint);
        circlePaint.setColor(0xFFDDDDDD);//白色圈
        canvas.drawCircle(p.x, p.y, selectorRadius, circlePaint);

    }

    private ComposeShader createSatValShader()
    {

        // Cached, because it depends only on svRect's vertical extent and not on the hue.
        if(blackWhiteShader == null)
        {
            // Vertical value axis: white at the top, black at the bottom.
            blackWhiteShader = new LinearGradient(svRect.left, svRect.top, svRect.left, svRect.bottom,
                    0xFFFFFFFF, 0xFF000000,
                    Shader.TileMode.CLAMP);
        }
        int hueColor = Color.HSVToColor(new float[]{hue,1f,1f});
        // Horizontal saturation axis: white on the left, the pure hue on the right.
        LinearGradient gradient = new LinearGradient(svRect.left, svRect.top, svRect.right, svRect.top,
                0xFFFFFFFF, hueColor,
                Shader.TileMode.CLAMP);
       // MULTIPLY multiplies the channels. The top row runs white to pure hue, and the bottom row
       // is black for any hue.
       return new ComposeShader(blackWhiteShader, gradient, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Convert a hue into a touch point.
     *
     * @param h The hue.
     *
     * @return The point on the hue bar.
     */
    private Point hueToPoint(float h)
    {
        final RectF rect = hueRect;
        final float height = rect.width();

        final Point p = new Point();
        // Maps 0..360 onto the bar width. For example, hue 180, width 300 and left 10 give x =
        // 160.
        p.x = (int) (h * height / 360 + rect.left);
        p.y = (int) rect.top;

        return p;
    }

    /**
     * Initialize the dimensions and offset values for this view.
     */
    private void initDimensions()
    {
        // Turns the dp fields below into pixels. Each one is scaled exactly once, here, so this
        // must run only once.
        density = getContext().getResources().getDisplayMetrics().density;

        selectorRadius *= density;
        strokeSize *= density;
        selectorStroke *= density;
        hueGap *= density;
        hueBarHeight *= density;

        defaultSize *= density;
        defaultHeight *= density;

        // Must follow the scaling, since it reads the scaled radius and stroke.
        drawingOffset = computeDrawingOffset();

        // Must follow the density lookup, because the stroke widths use density.
        initPaints();
        // Lets the view take focus, which trackball events are dispatched to.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Initialize all paint related values in this view.
     */
    private void initPaints()
    {
        svPaint = new Paint();
        circlePaint = new Paint();
        huePaint = new Paint();
        selectorPaint = new Paint();
        borderPaint = new Paint();


        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(density * 2);
        circlePaint.setAntiAlias(true);

        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(density * 2);
        selectorPaint.setAntiAlias(true);
    }


    /**
     * Update the color picker when input occurs.
     *
     * @param event The MotionEvent object containing
     * full information about the event.
     * @return <code>true</code> if the event was handled.
     */
    private boolean handleTouch(MotionEvent event)
    {
        // touchPoint is cleared on ACTION_UP before this runs, so the release adds no further
        // change.
        if (touchPoint == null) return false;

        // The panel is chosen by where the gesture started, not by the current pointer. A drag
        // that leaves the panel keeps adjusting it, with values clamped to its edges.
        int pointX = touchPoint.x;
        int pointY = touchPoint.y;

        if (hueRect.contains(pointX, pointY))//hue 跟着属于hueRect
        {
            touchMode = 1;
            hue = hueFromX(event.getX());
        }
        else if (svRect.contains(pointX, pointY))//滑动属于svRect
        {
            touchMode = 0;
            final float[] result = svFromXY(event.getX(), event.getY());

            saturation = result[0];
            value = result[1];
        }
        else
        {
            return false;
        }
        return true;
    }

    private float hueFromX(float x)
    {
        final RectF rect = hueRect;
        final float width = rect.width();

        // Positions outside the bar clamp to 0 or 360. For example, width 300 and an x 75 px from
        // the left give 90 degrees.
        if (x < rect.left)
        {
            x = 0;
        }
        else if (x > rect.right)
        {
            x = width;
        }
        else
        {
            x = x - rect.left;
        }

        return x * 360f / width;
    }

    private float[] svFromXY(float x, float y)
    {
        final RectF rect = svRect;
        float[] result = new float[2];

        final float width = rect.width(), height = rect.height();

        if (x < rect.left)
        {
            x = 0;
        }
        else if (x > rect.right)
        {
            x = width;
        }
        else
        {
            x = x - rect.left;
        }

        if (y < rect.top)
        {
            y = 0;
        }
        else if (y > rect.bottom)
        {
            y = height;
        }
        else
        {
            y = y - rect.top;
        }

        // Saturation grows left to right, and value falls top to bottom. For example, height 200
        // and y 50 px from the top give value 0.75.
        result[0] = 1.f / width * x;
        result[1] = 1.f - (1.f / height * y);

        return result;
    }

    private Point svToPoint(float s, float v)
    {
        final float height = svRect.height();
        final float width = svRect.width();

        Point p = new Point();

        p.x = (int) (s * width + svRect.left);
        // Inverse of svFromXY. The (int) cast truncates to whole pixels.
        p.y = (int) ((1 - v) * height + svRect.top);

        return p ;
    }

    /**
     * Compute the bounds of the hue rectangle.
     */
    private void computeHueRect()
    {
        final float width = bounds.width() - 2;
        final float height = bounds.height() - 4;

        final float left = bounds.left + 1;
        // Works out to bounds.bottom - hueGap - hueBarHeight - 2. The hue area then ends 1 px
        // above bounds.bottom.
        final float top = bounds.top + 1 + (height - hueBarHeight - hueGap) + 1;

        hueRect = new RectF(left, top, width + left, hueGap + top + hueBarHeight + 1);
    }

    /**
     * Compute the bounds of the sat/val rectangle.
     */
    private void computeSvRect()
    {
        final float width = bounds.width() - 2;
        // Reserves hueBarHeight + hueGap + 4 px below for the hue area, so svRect ends 1 px above
        // hueRect and the two never overlap.
        final float height = bounds.height() - 4 - hueBarHeight - hueGap;
        final float left = bounds.left + 1;
        final float top = bounds.top + 1;

        svRect = new RectF(left, top, width + left, height + top);
    }

    /**
     * Gets the border color.
     *
     * @return the border color.
     */
    public int getBorderColor()
    {
        return borderColor;
    }


    /**
     * Gets the currently selected color.
     *
     * @return The ARGB value of the currently selected color.
     */
    public int getColor()
    {
        // HSVToColor returns an opaque color.
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    /**
     * Gets the drawing offset of the color picker view.
     * The drawing offset is the distance from the side of
     * a drawn view to an actual drawn element, for example
     * the sat/val panel and the actual view bounds.
     *
     * @return The drawing offset.
     */
    public float getDrawingOffset()
    {
        return drawingOffset;
    }
    public float[] getHSVColor()
    {
        // A fresh array each call, so callers cannot change the view's state through it.
        return new float[]{hue, saturation, value};
    }

    /**
     * Get the point on the hue panel that matches the current hue.
     *
     * @return The Point on the hue panel that matches the
     * current hue.
     */
    public Point getHuePoint()
    {
        return hueToPoint(hue);
    }


    /**
     * Sets the currently selected color in the hue, saturation and value
     * components.
     *
     * @param color The RGB value of the new color.
     * @param callback Whether the listener should be notified of this
     *  color change.
     */
    public void setColorWithNotify(int color, boolean callback)//设置颜色，一定刷新UI
    {
        float[] values = new float[3];
        Color.colorToHSV(color, values);
        setHsvColor(values, callback);
    }
    public void setHsvColor(float[] values, boolean callback)//设置颜色，
    {
        // values needs at least three entries. Nothing is clamped here.
        hue = values[0];
        saturation = values[1];
        value = values[2];
        if (callback && colorChangedListener != null)
        {
            colorChangedListener.onColorChanged(new float[]{hue, saturation, value});
        }
        // Update the panel that shows the colors currently selected.
        invalidate();
    }



    @Override
    protected void onDraw(Canvas canvas)
    {
        // Padding and drawing offset can leave no room on a small view. Nothing is drawn then.
        if (bounds.width() <= 0 || bounds.height() <= 0) return;
        drawSatValPanel(canvas);
        drawHueBar(canvas);
    }

    private static boolean isUnspecifiedMode(int mode) {
        // True only for UNSPECIFIED.
        return mode != MeasureSpec.EXACTLY && mode != MeasureSpec.AT_MOST;
    }

    /** {@inheritDoc} */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        final int widthMode = MeasureSpec.getMode(widthSpec);
        final int heightMode = MeasureSpec.getMode(heightSpec);

        final int width;
        @SuppressWarnings("unused") final int height;

        int widthAllowed = MeasureSpec.getSize(widthSpec);

        int heightAllowed = MeasureSpec.getSize(heightSpec);

        if (isUnspecifiedMode(widthMode))
        {
            // Uses the scaled defaultHeight. With density 2 this is 450 px wide.
            width = (int) defaultHeight;
        }
        else
        {
            width = widthAllowed;
        }

        if (isUnspecifiedMode(heightMode))
        {
            height = width/2;
        }
        else
        {
            height = heightAllowed;
        }
        // The measured height is always half the width, whatever the height spec allows.
        setMeasuredDimension(width, width/2);
    }

    /** {@inheritDoc} */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds = new RectF();

        // Insets by drawing offset plus padding on each side. svRect and hueRect derive from this
        // and are recomputed with it.
        bounds.left = drawingOffset + getPaddingLeft();
        bounds.right = w - drawingOffset - getPaddingRight();

        bounds.top = drawingOffset + getPaddingTop();
        bounds.bottom = h - drawingOffset - getPaddingBottom();
        computeSvRect();
        computeHueRect();
        gradientShader = null;
        blackWhiteShader = null;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean update = false;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Records where the gesture starts. handleTouch uses it to pick the panel for the
                // whole gesture.
                touchPoint = new Point((int) event.getX(), (int) event.getY());
                update = handleTouch(event);
                break;

            case MotionEvent.ACTION_MOVE:
                update = handleTouch(event);
                break;

            case MotionEvent.ACTION_UP:
                // Cleared first, so handleTouch returns false and the release gives no extra
                // callback.
                touchPoint = null;
                update = handleTouch(event);
                break;
        }

        if (update)
        {
            if (colorChangedListener != null)
            {
                colorChangedListener.onColorChanged(new float[]{hue, saturation, value});
            }

            invalidate();
            return true;
        }

        return super.onTouchEvent(event);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTrackballEvent(MotionEvent event)
    {
        boolean update = false;

        float movementX = event.getX();
        float movementY = event.getY();

        if(event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // touchMode keeps the panel of the most recent touch, so the trackball adjusts that
            // panel.
            if(touchMode == 0)
            {
                // Each trackball unit moves saturation or value by 1/50 = 0.02.
                float sat = saturation + movementX/50;
                float val = value - movementY/50;

                if(sat < 0)
                {
                    sat = 0;
                }
                else if (sat > 1)
                {
                    sat = 1;
                }

                if(val < 0)
                {
                    val = 0;
                }
                else if (val > 1)
                {
                    val = 1;
                }

                saturation = sat;
                value = val;

                update = true;
            }
            else if (touchMode == 1)
            {
                // Each unit moves the hue by 10 degrees, clamped to 0..360.
                float h = hue + (movementX * 10);

                if (h < 0)
                {
                    h = 0;
                }
                else if (h > 360)
                {
                    h = 360;
                }

                hue = h;
                update = true;
            }
        }

        if (update)
        {
            if (colorChangedListener != null)
            {
                colorChangedListener.onColorChanged(new float[]{hue, saturation, value});
            }

            invalidate();
            return true;
        }

        return super.onTrackballEvent(event);
    }



    /**
     * Set the border color.
     *
     * @param color the color of the border.
     */
    public void setBorderColor(int color)
    {
        this.borderColor = color;
        invalidate();
    }


    /**
     * Sets the color of this color picker.
     *
     * @param color The RGB value of the new color.
     */
    public void setColor(int color)
    {
        // Does not notify the listener.
        setColorWithNotify(color, false);
    }
    public void setColor(float[] values)
    {
        setHsvColor(values, false);
    }


    /**
     * Set a OnColorChangedListener to get notified when the color
     * selected by the user has changed.
     *
     * @param listener An object that implements the
     * {@link OnColorChangedListener} interface.
     */
    public void setOnColorChangedListener(OnColorChangedListener listener)
    {
        colorChangedListener = listener;
    }
    private Paint huePaint;
}
