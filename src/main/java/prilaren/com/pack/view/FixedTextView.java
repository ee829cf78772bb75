/*
 * Paints its text in several stacked passes on one canvas: an optional solid background, a
 * drop-shadow pass, an outline, a plain colour fill and, when a fill source is set, a pass whose
 * paint carries a tiled gradient or texture bitmap stretched over the view. Each pass changes the
 * TextView's own paint (colour, style, shadow layer, shader) and calls super.onDraw again, so
 * later passes paint over earlier ones. From Android Q on, the outline comes from a companion
 * FixedStrokeTextView drawn onto the same canvas; on older releases it is a stroke pass using
 * outlineSize and outlineColor.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.reflect.Field;

import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.helper.FillHelper;

public class FixedTextView extends AppCompatTextView
{
	public String topText;
	public String bottomText;
	public String leftText;
	public String rightText;

	public float outlineSize = 1.0f;
	/**
	 * Stroke colour for the outline pass on releases before Android Q; it is changed only through
	 * setOutlineColor.
	 */
	private int outlineColor = 0xffffffff;

	private int textColor = 0xffffffff;
	public int shadowColor = 0xff000000;
	public int backgroundColor = 0;

	/**
	 * Shadow direction at 45 degrees with length 10, about 7.07 on each axis; onDraw multiplies
	 * both by shadowRadius, so a radius of 0.5 offsets the shadow about 3.54 px each way.
	 */
	public float shadowX = (float) (10 * Math.cos(Math.PI / 4));
	public float shadowY = (float) (10 * Math.sin(Math.PI / 4));
	public float shadowRadius = 0; // 默认为0
	public float shadowBlur = 0.1f;
	/**
	 * Becomes the alpha byte of the shadow colour: 136 is 0x88 in the top eight bits.
	 */
	public double shadowAlpha = 136;    // 0~255 默认值为136

	public Bitmap foregroundBitmap;
	public Bitmap backgroundBitmap;
	public Bitmap overlayBitmap;

	/**
	 * Zero means no fill pass; 1 loads a gradient by fillName, and any other value loads a texture
	 * by fillName.
	 */
	public int fillSource = 0;   // 0、没有 1、preview 其他、path
	public String fillName = "";
	public int textAlpha = 255; // 整体文字透明度 0~255
	/**
	 * Loaded lazily in onDraw and then reused, so a new fillName or fillSource takes effect only
	 * after this is set back to null.
	 */
	public Bitmap fillBitmap = null;

	public Typeface typeface;

	private TextPaint textPaint;

	private boolean drawSideLine = true;

	public FixedTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		setSaveEnabled(true);
	}

	public FixedTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setSaveEnabled(true);
		// This is the TextView's own paint, so every change made to it here affects what
		// super.onDraw draws.
		textPaint = this.getPaint();
	}

	/**
	 * Packs alpha into the top byte over the low 24 bits of rgb, so rgb 0x336699 with alpha 128
	 * gives 0x80336699. Writes the result to TextView's current-colour field by reflection, so the
	 * next super.onDraw uses it without a call to setTextColor.
	 */
	private void applyTextColor(int rgb, int alpha)
	{
		int color = (alpha << 24) | (rgb & 0x00ffffff);
		try
		{
			Field mCurTextColor = TextView.class.getDeclaredField("mCurTextColor");
			mCurTextColor.setAccessible(true);
			mCurTextColor.set(this, color);
			mCurTextColor.setAccessible(false);
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs even when reflection fails, so the paint still gets the packed colour.
			textPaint.setColor(color);
		}
	}

	public FixedStrokeTextView strokeView;

	public void setStrokeView(FixedStrokeTextView strokeView)
	{
		this.strokeView = strokeView;
	}

	/**
	 * Keeps rgb and alpha apart so onDraw can apply the colour again in its fill pass; the packing
	 * is the same as in applyTextColor.
	 */
	public void setTextColorWithAlpha(int rgb, int alpha)
	{
		this.textColor = rgb;
		this.textAlpha = alpha;
		this.setTextColor((alpha << 24) | (rgb & 0x00ffffff));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Both branches draw the same passes except the outline: Android Q and later draw the
		// companion stroke view, while older releases add a stroke pass with this paint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

			// The background is filled only when rightText, bottomText and leftText are all empty;
			// topText is not checked.
			if (TextUtils.isEmpty(rightText) && TextUtils.isEmpty(bottomText) && TextUtils.isEmpty(leftText))//全部为空，画背景
			{
				canvas.drawColor(backgroundColor);
			} else {
				canvas.drawColor(0);
			}
			textPaint.setShader(null);


			// Shadow pass: white text carrying the shadow layer, over which the later fill pass
			// paints the glyphs.
			if (shadowRadius > 0.000005) {
				applyTextColor(0xffffff, 255);
				textPaint.setStyle(Paint.Style.FILL);
				textPaint.setFakeBoldText(false);
				// The shadow colour is the rgb of shadowColor with shadowAlpha as its top byte;
				// the int cast applies before the shift.
				this.textPaint.setShadowLayer(shadowBlur, shadowX * shadowRadius, shadowY * shadowRadius, (int)shadowAlpha << 24 | (shadowColor & 0xffffff));
				super.onDraw(canvas);
			} else {
				this.textPaint.setShadowLayer(0, 0, 0, 0);
				super.onDraw(canvas);
			}

			if (strokeView != null) {
				strokeView.draw(canvas);
			}
			// Clears the shadow so the fill and texture passes draw none.
			this.textPaint.setShadowLayer(0, 0, 0, 0);

			// 绘制字体
			if (fillSource != 0) {
				// With a fill source, the base pass is white at textAlpha and the texture pass
				// supplies the colour.
				this.applyTextColor(0xffffff, textAlpha);
			} else {
				this.applyTextColor(textColor, textAlpha);
			}
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setFakeBoldText(false);
			super.onDraw(canvas);

			if (fillSource != 0) {
				if (fillBitmap == null) {
					if (fillSource == 1) {
						// preview
						FillItem item = FillHelper.INSTANCE.findGradient(fillName);
						fillBitmap = FillHelper.INSTANCE.getGradientBitmap(item);

					} else {
						// path
						FillItem item = FillHelper.INSTANCE.findTexture(fillName);
						fillBitmap = FillHelper.INSTANCE.getPatternBitmap(item);
					}
				}
			}

			if (fillSource != 0 && fillBitmap != null) {
				BitmapShader bitmapShader = new BitmapShader(fillBitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
				// Stretches one tile over the whole view: a 400 x 200 view with a 100 x 50 bitmap
				// gives a scale of 4 on both axes.
				float scaleX = (float) getWidth() / fillBitmap.getWidth();
				float scaleY = (float) getHeight() / fillBitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.setScale(scaleX, scaleY);
				bitmapShader.setLocalMatrix(matrix);
				textPaint.setShader(bitmapShader);
				canvas.drawColor(0);
				super.onDraw(canvas);
			}
		}else {
			if (TextUtils.isEmpty(rightText) && TextUtils.isEmpty(bottomText) && TextUtils.isEmpty(leftText))//全部为空，画背景
			{
				canvas.drawColor(backgroundColor);
			} else {
				canvas.drawColor(0);
			}
			textPaint.setShader(null);


			if (shadowRadius > 0.000005) {
				applyTextColor(0xffffff, 255);
				textPaint.setStyle(Paint.Style.FILL);
				textPaint.setFakeBoldText(false);
				this.textPaint.setShadowLayer(shadowBlur, shadowX * shadowRadius, shadowY * shadowRadius, (int)shadowAlpha << 24 | (shadowColor & 0xffffff));
				super.onDraw(canvas);
			} else {
				this.textPaint.setShadowLayer(0, 0, 0, 0);
				super.onDraw(canvas);
			}

			// Outline pass with a stroke of outlineSize px at full alpha; the fill pass below sets
			// the style back to FILL.
			if (outlineSize > 0.000005) {
				this.applyTextColor(outlineColor, 255);
				textPaint.setStrokeWidth(outlineSize);
				textPaint.setStyle(Paint.Style.STROKE);
				textPaint.setFakeBoldText(false);
				this.textPaint.setShadowLayer(0, 0, 0, 0);
				super.onDraw(canvas);
			}

			// 绘制字体
			if (fillSource != 0) {
				this.applyTextColor(0xffffff, textAlpha);
			} else {
				this.applyTextColor(textColor, textAlpha);
			}
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setFakeBoldText(false);
			super.onDraw(canvas);

			if (fillSource != 0) {
				if (fillBitmap == null) {
					if (fillSource == 1) {
						// preview
						FillItem item = FillHelper.INSTANCE.findGradient(fillName);
						fillBitmap = FillHelper.INSTANCE.getGradientBitmap(item);

					} else {
						// path
						FillItem item = FillHelper.INSTANCE.findTexture(fillName);
						fillBitmap = FillHelper.INSTANCE.getPatternBitmap(item);
					}
				}
			}

			if (fillSource != 0 && fillBitmap != null) {
				BitmapShader bitmapShader = new BitmapShader(fillBitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
				float scaleX = (float) getWidth() / fillBitmap.getWidth();
				float scaleY = (float) getHeight() / fillBitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.setScale(scaleX, scaleY);
				bitmapShader.setLocalMatrix(matrix);
				textPaint.setShader(bitmapShader);
				canvas.drawColor(0);
				super.onDraw(canvas);
			}

		}
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		super.setLayoutParams(params);
		// Gives the stroke view the same layout params so its outline lines up with this text.
		if (strokeView == null)
			return;
		strokeView.setLayoutParams(params);
	}

	public void setOutlineColor(int color)
	{
		this.outlineColor = color;
	}

	@Override
	public String toString()
	{
		return "FixedTextView{" +
				"outlineSize=" + outlineSize +
				", outlineColor=" + outlineColor +
				", color=" + textColor +
				", shadowColor=" + shadowColor +
				", shadowX=" + shadowX +
				", shadowY=" + shadowY +
				", shadowRadius=" + shadowRadius +
				", m_TextPaint=" + textPaint +
				", m_bDrawSideLine=" + drawSideLine +
				", gravity = " + getGravity() +
				'}';
	}

}
