/*
 * Flip-clock view built from two identical stacked TextViews: the one added last shows the current
 * text, and the other holds the next one. flipToText puts the new text in the hidden view and
 * starts a Scroller running from 0 to viewHeight. dispatchDraw maps that position to a 0 to 180
 * degree angle, draws each view's static half clipped, then draws a Camera-rotated flap with a
 * shade that deepens toward 90 degrees, and asks for another frame. When the scroller stops, the
 * texts are swapped, further numeric steps are chained while flipCount is below targetCount, and
 * the listener is told. onMeasure must run before a flip, since viewHeight sets both the scroll
 * distance and the angle.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.prilaren.utils.LogUtil;

import com.cerdillac.phototoom.R;

public class FlipLayout extends FrameLayout {

    /**
     * Receives onFlipFinished from dispatchDraw once no further flip is pending.
     */
    private FlipListener flipListener;
    public interface FlipListener {
        void onFlipFinished(FlipLayout flipLayout);
    }

    public FlipLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Styleable indices read below: 0 background (resource or colour), 1 text colour, 2 text
        // size, 3 bottom padding, 4 left padding, 5 right padding and 6 top padding.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.flipLayoutAttrs);
        // A resource id of -1 means index 0 is not a reference, so it is read again as a colour;
        // the colour default of -1 is opaque white.
        int background = typedArray.getResourceId(0, -1);  //-1，表示没有值
        int background_color;
        if (-1 == background) { // id是负数 说明没有设置id
            // 没有设置，设置颜色
            background_color = typedArray.getColor(0, -1);
            background = -1;
        } else {
            // 设置了id
            background_color = -1;
        }
        // The dimension, 36 px by default, is converted by pxToDp and then passed to setTextSize,
        // which reads it as sp; at density 3 the default gives 36 / 3 + 0.5 = 12.5.
        float textSize = pxToDp(context, typedArray.getDimension(2, 36));
        int textColor = typedArray.getColor(1, Color.BLACK);
        int paddingLeft = typedArray.getDimensionPixelSize(4, 0);
        int paddingTop = typedArray.getDimensionPixelSize(6, 0);
        int paddingRight = typedArray.getDimensionPixelSize(5, 0);
        int paddingBottom = typedArray.getDimensionPixelSize(3, 0);

        typedArray.recycle();

        initViews(context, background, background_color, textSize, textColor,
                paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * camera and matrix are reused on every frame; drawFlipping wraps its camera changes in save
     * and restore so rotations do not build up.
     */
    private Camera camera = new Camera();
    private Matrix matrix = new Matrix();
    private TextView visibleTextView, invisibleTextView;
    private int viewWidth, viewHeight;
    /**
     * The two halves of the view, recomputed in onLayout, serve as clip regions for the static
     * halves, the flap and the shade.
     */
    private Rect upperRect = new Rect(), lowerRect = new Rect();
    private Scroller scroller;
    /**
     * flipForward picks which half flips and the sign of the rotation; countDown decides whether
     * advanceNumber subtracts or adds one.
     */
    private boolean flipForward = true, countDown = true;

    private Paint frontPaint = new Paint(), backPaint = new Paint();

    // 创建上下叠放的两个textView和阴影画笔
    private void initViews(Context context, int backgroundResId, int textBgColor
            , float textSize, int textColor
            , int left, int top, int right, int bottom) {
        scroller = new Scroller(context, new DecelerateInterpolator());

        // Added first so it sits under visibleTextView; both views get the same size, font,
        // gravity, padding and background, so swapping their texts shows no jump.
        invisibleTextView = new TextView(context);
        invisibleTextView.setTextSize(textSize);
        invisibleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        invisibleTextView.setGravity(Gravity.CENTER);
        invisibleTextView.setIncludeFontPadding(false);
        invisibleTextView.setTextColor(textColor);
        if (backgroundResId == -1) {
            invisibleTextView.setBackgroundColor(textBgColor);
        } else {
            invisibleTextView.setBackgroundResource(backgroundResId);
        }
        invisibleTextView.setPadding(left, top, right, bottom);
        addView(invisibleTextView);

        visibleTextView = new TextView(context);
        visibleTextView.setTextSize(textSize);
        visibleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        visibleTextView.setGravity(Gravity.CENTER);
        visibleTextView.setIncludeFontPadding(false);
        visibleTextView.setTextColor(textColor);
        if (backgroundResId == -1) {
            visibleTextView.setBackgroundColor(textBgColor);
        } else {
            visibleTextView.setBackgroundResource(backgroundResId);
        }
        visibleTextView.setPadding(left, top, right, bottom);
        addView(visibleTextView);

        // Shade paints: in a forward flip, white covers the flap in the first half and black in
        // the second; drawShadowOverlay sets their alpha on each frame.
        backPaint.setColor(Color.BLACK);
        backPaint.setStyle(Paint.Style.FILL);

        frontPaint.setColor(Color.WHITE);
        frontPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Flips done and flips wanted in the current run; dispatchDraw chains flips while flipCount <
     * targetCount and resets both to 0 when the run ends.
     */
    private int flipCount;      // 当前次数
    private int targetCount;    // 目标次数

    /**
     * Divides by display density and adds 0.5 without truncating, so 30 px at density 2.0 gives
     * 15.5.
     */
    public static float pxToDp(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (pxValue / density + 0.5f);
    }

    /**
     * Casts each child to TextView, so it expects only the two views added by initViews.
     */
    public void setFLipTextColor(int color) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) getChildAt(i);
            if (textView != null) {
                textView.setTextColor(color);
            }
        }
    }

    public void setFLipTextSize(float dp) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) getChildAt(i);
            if (textView != null) {
                textView.setTextSize(dp);
            }
        }
    }

    public void setFlipTextBackground(int rId) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view != null) {
                view.setBackgroundResource(rId);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // While the scroller runs, computeScrollOffset moves it to the current time, the frame is
        // built from the clipped halves plus the rotated flap, and postInvalidate schedules the
        // next frame.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            drawUpperHalf(canvas);
            drawLowerHalf(canvas);
            drawFlipping(canvas);

            postInvalidate();
        } else {

            // The first idle frame after a flip swaps the texts so the new one becomes the visible
            // one.
            if (flipping) {
                swapVisibleTexts(canvas);
            }

            if (scroller.isFinished() && !scroller.computeScrollOffset()) {
                flipping = false;
            }

            // Chained steps count numerically from the visible text, and each step's duration
            // comes from the number of flips still left.
            if (flipCount < targetCount) {
                // 继续滚动
                flipCount++;
                advanceNumber();

                flipping = true;
                scroller.startScroll(0, 0, 0,
                        viewHeight,
                        getScrollDuration(targetCount - flipCount));

                postInvalidate();
            } else {
                // 结束
                flipCount = 0;
                targetCount = 0;

                // 通知结束
                if (flipListener != null) {
                    // This branch runs on every draw pass with nothing pending, so one flip can
                    // lead to more than one listener call.
                    if (!isScrolling())
                        flipListener.onFlipFinished(this);
                }
            }
        }
    }

    //用透明度模拟阴影 渐进
    private int degToAlpha(float deg) {
        // Maps 0 to 90 degrees onto alpha 0 to 100 out of 255; 45 degrees gives 50, so the shade
        // is darkest when the flap is edge-on.
        return (int) (deg / 90 * 100);
    }

    /**
     * 绘制滚动部分
     * 绘制内容包括滚动的textView
     * 背景阴影
     */
    private void drawFlipping(Canvas canvas) {
        // Up to 90 degrees the flap is the outgoing half of visibleTextView, turned by deg. Past
        // 90 it is the opposite half of invisibleTextView, turned by deg - 180: 120 degrees gives
        // -60, and the flap lies flat at 180. Backward flips swap the halves and negate the angle.
        canvas.save();
        camera.save();

        float deg = getDeg();
        TextView textView = null;
        if (deg > 90) {
            // once down
            canvas.clipRect(flipForward ? upperRect : lowerRect);
            camera.rotateX(flipForward ? deg - 180 : -(deg - 180));
            textView = invisibleTextView;
        } else {
            // up to down
            canvas.clipRect(flipForward ? lowerRect : upperRect);
            camera.rotateX(flipForward ? deg : -deg);
            textView = visibleTextView;
        }

        camera.getMatrix(matrix);
        applyFlipMatrix();

        canvas.concat(matrix);

        if (textView != null) {
            drawChild(canvas, textView, 0);
        }

        drawShadowOverlay(canvas);

        camera.restore();
        canvas.restore();
    }

    /**
     * 总是画上半部分
     */
    private void drawUpperHalf(Canvas canvas) {
        canvas.save();
        canvas.clipRect(upperRect);
        // 正向滚动 显示当前visible 数字
        drawChild(canvas, flipForward ? visibleTextView : invisibleTextView, 0);
        canvas.restore();
    }

    /**
     * 绘制下半部分
     */
    private void drawLowerHalf(Canvas canvas) {
        canvas.save();
        canvas.clipRect(lowerRect);
        // 正向滚动 显示 invisible
        drawChild(canvas, flipForward ? invisibleTextView : visibleTextView, 0);
        canvas.restore();
    }

    private void applyFlipMatrix() {
        // 把动画效果应用到matrix
        matrix.preScale(0.25f, 0.25f);
        matrix.postScale(4.0f, 4.0f);
        matrix.preTranslate(-getWidth() / 2.0f, -getHeight() / 2.0f);
        matrix.postTranslate(getWidth() / 2.0f, getHeight() / 2.0f);
    }

    /**
     * 滚动一次，两者要交换对调一次文字
     * visibleTextView 本身在上方
     */
    private void swapVisibleTexts(Canvas canvas) {
        // Exchanging the texts keeps the old text in invisibleTextView; the extra drawChild
        // repaints visibleTextView this frame, because super.dispatchDraw already drew it with the
        // old text.
        String temp = visibleTextView.getText().toString();
        String targetTemp = invisibleTextView.getText().toString();

        visibleTextView.setText(targetTemp);

        invisibleTextView.setText(temp);
        drawChild(canvas, visibleTextView, 0);
    }

    /**
     * 设置两个textView 的文字
     */
    public void setBothTexts(String text) {
        visibleTextView.setText(text);
        invisibleTextView.setText(text);
    }

    public int getCurrentValue() {
        // Throws NumberFormatException when the visible text is not a plain integer.
        return Integer.parseInt(visibleTextView.getText().toString());
    }

    private boolean flipping = false;

    @Override
    public void computeScroll() {

    }

    /**
     * Last target passed to flipToText; an empty or null value means nothing has been shown yet.
     */
    private volatile String currentText;
    /**
     * 会有两个textView交叉滚动，
     * 通过text 动画，实现真正的滚动
     */
    public void flipToText(String target,
                                  boolean forward,
                                  final boolean isCountDown) {
        // The first call shows the text without animation, and passing the same text again starts
        // no flip.
        if (TextUtils.isEmpty(currentText)) {
            currentText = target;
            setBothTexts(target);
            return;
        }
        if (target.equals(currentText)) return;
        currentText = target;

        invisibleTextView.setText(target);
        // A one-step run: the duration uses 1 - flipCount (456 ms when flipCount is 0 or 1), and
        // flipCount then becomes 1, so dispatchDraw chains no numeric steps.
        targetCount = 1;

        this.flipForward = forward;
        this.countDown = isCountDown;
        flipping = true;
        scroller.startScroll(0, 0, 0, viewHeight, getScrollDuration(targetCount - flipCount));
        flipCount = 1;
        postInvalidate();
    }

    // 略做限制
    private int getScrollDuration(int delta) {
        // Duration is 500 - 44 * delta ms, so 1 flip left gives 456 ms and 5 left give 280 ms; a
        // delta of 0 or below counts as 1.
        if (delta <= 0) delta = 1;
        return 500 - delta * 44;
    }

    private float getDeg() {
        // Scroll position as a share of viewHeight, times 180: currY 50 out of 200 gives 45
        // degrees.
        float per = scroller.getCurrY() * 1.0f / viewHeight;
        return 180 * per;
    }

    // 根据角度渐进绘制阴影
    private void drawShadowOverlay(Canvas canvas) {
        float deg = getDeg();

        LogUtil.log("FlipLayout", "deg: " + deg);

        if (deg < 90) {
            int alpha = degToAlpha(deg);
            LogUtil.log("FlipLayout", "小于90度时的透明度-------------------> " + alpha);

            frontPaint.setAlpha(alpha);
            backPaint.setAlpha(alpha);
            canvas.drawRect(flipForward ? lowerRect : upperRect,
                    flipForward ? frontPaint : backPaint);
        } else {
            //90~180
            int alpha = degToAlpha(Math.abs(deg - 180));
            LogUtil.log("FlipLayout", "大于90度时的透明度-------------> " + alpha);

            backPaint.setAlpha(alpha);
            frontPaint.setAlpha(alpha);
            canvas.drawRect(flipForward ? upperRect : lowerRect,
                    flipForward ? backPaint : frontPaint);
        }
    }

    // 把下一个数字放到invisibleTextView
    private void advanceNumber() {
        // When counting down, text "10" becomes "9" in the hidden view.
        int currentNumber
                = Integer.parseInt(visibleTextView.getText().toString());
        if (countDown) {
            currentNumber--;
        } else {
            currentNumber++;
        }
        invisibleTextView.setText("" + currentNumber);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every child is placed at the top-left with the measured size, so both texts overlap
        // exactly.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            child.layout(0, 0, viewWidth, viewHeight);
        }

        upperRect.left = upperRect.top = 0;
        upperRect.right = getWidth();
        // Integer halving: for height 101 the upper rect ends at 50 and the lower rect runs from
        // 50 to 101.
        upperRect.bottom = getHeight() / 2;

        lowerRect.top = getHeight() / 2;
        lowerRect.left = 0;
        lowerRect.right = getWidth();
        lowerRect.bottom = getHeight();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the spec sizes whatever the mode, so under AT_MOST the view fills the largest size
        // allowed.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int h = viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(viewWidth, h);
    }

    public int getTimesCount() {
        return flipCount;
    }

    public boolean isScrolling() {
        // computeScrollOffset also moves the scroller forward to the current time.
        return flipping && !scroller.isFinished() && scroller
                .computeScrollOffset();
    }

    public TextView getVisibleTextView() {
        return visibleTextView;
    }

    public TextView getInvisibleTextView() {
        return invisibleTextView;
    }
}
