/*
 * Lets the user edit one colour through three seek bars, three value texts and plus/minus buttons,
 * in either RGB or HSV mode picked by a radio group. The panel keeps the colour in three matching
 * forms, the packed int `color`, `rgbValues` and `hsvValues`, and after every edit it rebuilds the
 * other two from whichever array the active mode writes. Seek bar drags and button clicks both
 * pass through onColorUpdated, which notifies the listener and redraws the value texts and seek
 * bar gradients. Button clicks, mode switches and setHsv also post a task that moves the seek bars
 * to the stored values. The constructor looks up every view, wires the callbacks and ends with
 * setColor, so the panel starts out consistent.
 */
package prilaren.com.pack.view.ColorPicker;

import android.graphics.Color;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

public class ColorAdjustPanel implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ColorSeekBar firstSeekBar;
    private ColorSeekBar secondSeekBar;
    private ColorSeekBar thirdSeekBar;
    private RadioGroup modeGroup;
    /**
     * Decides which array the seek bars, buttons and value texts read and write. It starts as RGB,
     * and only onCheckedChanged changes it.
     */
    private ColorMode colorMode = ColorMode.RGB;
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView thirdLabel;
    private TextView firstValue;
    private TextView secondValue;

    public interface OnColorChangeListener {
        void onColorChanged(int color, float[] hsv);
    }

    public enum ColorMode {
        RGB,
        HSV
    }

    /**
     * May be null; onColorUpdated checks it before every call.
     */
    private OnColorChangeListener listener;
    private TextView thirdValue;

    private int color = Color.WHITE;
    /**
     * Red, green and blue run 0..255; hue runs 0..360 and saturation and brightness run 0..1, the
     * ranges Color.HSVToColor expects. After any update both arrays describe the same colour as
     * `color`.
     */
    private int[] rgbValues = new int[3];
    private float[] hsvValues = new float[3];

    public ColorAdjustPanel(View panelView, int color, OnColorChangeListener listener) {
        this.listener = listener;
        //#region init view
        firstSeekBar = panelView.findViewById(R.id.sb_color_1);
        secondSeekBar = panelView.findViewById(R.id.sb_color_2);
        thirdSeekBar = panelView.findViewById(R.id.sb_color_3);

        modeGroup = panelView.findViewById(R.id.rg_color_type);
        modeGroup.setOnCheckedChangeListener(this);

        firstLabel = panelView.findViewById(R.id.tv_color_1);
        secondLabel = panelView.findViewById(R.id.tv_color_2);
        thirdLabel = panelView.findViewById(R.id.tv_color_3);

        firstValue = panelView.findViewById(R.id.tv_num_1);
        secondValue = panelView.findViewById(R.id.tv_num_2);
        thirdValue = panelView.findViewById(R.id.tv_num_3);

        View subtract1 = panelView.findViewById(R.id.iv_subtract_1);
        subtract1.setOnClickListener(this);
        View subtract2 = panelView.findViewById(R.id.iv_subtract_2);
        subtract2.setOnClickListener(this);
        View subtract3 = panelView.findViewById(R.id.iv_subtract_3);
        subtract3.setOnClickListener(this);

        View plus1 = panelView.findViewById(R.id.iv_plus_1);
        plus1.setOnClickListener(this);
        View plus2 = panelView.findViewById(R.id.iv_plus_2);
        plus2.setOnClickListener(this);
        View plus3 = panelView.findViewById(R.id.iv_plus_3);
        plus3.setOnClickListener(this);


        // onStateStart is ignored. onStateChanged maps the bar's fraction to the active channel:
        // 0.5 gives hue 180 in HSV and (int) 127.5 = 127 in RGB. The cast truncates, so 255 is
        // reached only at exactly 1.
        firstSeekBar.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void onStateStart(float percent) {

            }

            @Override
            public void onStateChanged(float percent) {
                if (colorMode == ColorMode.HSV) {
                    hsvValues[0] = percent * 360;
                } else {
                    rgbValues[0] = (int) (percent * 255);
                }
                onColorUpdated();
            }
        });

        secondSeekBar.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void onStateStart(float percent) {

            }

            @Override
            public void onStateChanged(float percent) {
                if (colorMode == ColorMode.HSV) {
                    // Saturation and brightness already use 0..1, so the fraction is stored
                    // unscaled.
                    hsvValues[1] = percent;
                } else {
                    rgbValues[1] = (int) (percent * 255);
                }
                onColorUpdated();
            }
        });

        thirdSeekBar.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void onStateStart(float percent) {

            }

            @Override
            public void onStateChanged(float percent) {
                if (colorMode == ColorMode.HSV) {
                    hsvValues[2] = percent;
                } else {
                    rgbValues[2] = (int) (percent * 255);
                }
                onColorUpdated();
            }
        });
        //#endregion

        setColor(color);
    }

    /**
     * Treats the active mode's array as the source and derives `color` and the other array from
     * it. It does not move the seek bars, because during a drag the bar is already where the user
     * put it.
     */
    private void onColorUpdated() {
        if (colorMode == ColorMode.HSV) {
            color = Color.HSVToColor(hsvValues);

            rgbValues[0] = Color.red(color);
            rgbValues[1] = Color.green(color);
            rgbValues[2] = Color.blue(color);

        } else {
            color = Color.rgb(rgbValues[0], rgbValues[1], rgbValues[2]);

            // Writes into the existing hsvValues array in place, so the array the listener holds
            // stays the panel's live array.
            Color.colorToHSV(color, hsvValues);
        }
        if (listener != null) {
            // The listener receives the panel's own hsvValues array, not a copy, so later edits
            // change what it holds.
            listener.onColorChanged(color, hsvValues);
        }
        updateValueViews();
    }

    private void syncSeekBars() {
        // The runnable reads mode and values when it runs, not when it is posted, so it always
        // applies the latest state. Each position is the inverse of the mapping in onStateChanged,
        // e.g. red 51 becomes 51 / 255 = 0.2.
        thirdSeekBar.post(new Runnable() {
            @Override
            public void run() {
                if (colorMode == ColorMode.HSV) {
                    firstSeekBar.setPercent(hsvValues[0] / 360f);
                    secondSeekBar.setPercent(hsvValues[1]);
                    thirdSeekBar.setPercent(hsvValues[2]);
                } else {
                    firstSeekBar.setPercent(rgbValues[0] / 255f);
                    secondSeekBar.setPercent(rgbValues[1] / 255f);
                    thirdSeekBar.setPercent(rgbValues[2] / 255f);
                }
            }
        });
    }

    private void updateValueViews() {
        if (colorMode == ColorMode.HSV) {
            // Values are truncated for display: hue 200.7 shows "200" and saturation 0.456 shows
            // "45".
            firstValue.setText("" + (int) (hsvValues[0]));
            secondValue.setText("" + (int) (hsvValues[1] * 100));
            thirdValue.setText("" + (int) (hsvValues[2] * 100));


            // each seek bar gets its own copy so its gradient only varies its own channel
            float[] tempHSVA = new float[3];
            float[] tempHSVB = new float[3];
            float[] tempHSVC = new float[3];
            for (int i = 0; i < 3; i++) {
                tempHSVA[i] = hsvValues[i];
                tempHSVB[i] = hsvValues[i];
                tempHSVC[i] = hsvValues[i];
            }
            // hue 0 and 360 are the same colour, so the hue bar needs stops every 60 degrees between
            int[] hColors = new int[7];
            for (int i = 0; i < hColors.length; i++) {
                tempHSVA[0] = i * 60;
                hColors[i] = Color.HSVToColor(tempHSVA);
            }
            firstSeekBar.setGradientColors(hColors);

            // The saturation bar runs from the grey at the current hue and brightness to the fully
            // saturated colour, so it previews exactly what dragging it would produce.
            tempHSVB[1] = 0;
            int sStart = Color.HSVToColor(tempHSVB);
            tempHSVB[1] = 1;
            int sEnd = Color.HSVToColor(tempHSVB);
            secondSeekBar.setGradientColors(sStart, sEnd);


            tempHSVC[2] = 0;
            int bStart = Color.HSVToColor(tempHSVC);
            tempHSVC[2] = 1;
            int bEnd = Color.HSVToColor(tempHSVC);
            thirdSeekBar.setGradientColors(bStart, bEnd);

        } else {
            firstValue.setText("" + rgbValues[0]);
            secondValue.setText("" + rgbValues[1]);
            thirdValue.setText("" + rgbValues[2]);


            // Each channel bar fades its own channel from 0 to 255 while holding the other two.
            // For (10, 20, 30), the red bar runs from (0, 20, 30) to (255, 20, 30).
            int[] tempRGBA = new int[3];
            int[] tempRGBB = new int[3];
            int[] tempRGBC = new int[3];
            for (int i = 0; i < 3; i++) {
                tempRGBA[i] = rgbValues[i];
                tempRGBB[i] = rgbValues[i];
                tempRGBC[i] = rgbValues[i];
            }
            tempRGBA[0] = 0;
            int rStart = Color.rgb(tempRGBA[0], tempRGBA[1], tempRGBA[2]);
            tempRGBA[0] = 255;
            int rEnd = Color.rgb(tempRGBA[0], tempRGBA[1], tempRGBA[2]);
            firstSeekBar.setGradientColors(rStart, rEnd);

            tempRGBB[1] = 0;
            int gStart = Color.rgb(tempRGBB[0], tempRGBB[1], tempRGBB[2]);
            tempRGBB[1] = 255;
            int gEnd = Color.rgb(tempRGBB[0], tempRGBB[1], tempRGBB[2]);
            secondSeekBar.setGradientColors(gStart, gEnd);


            tempRGBC[2] = 0;
            int bStart = Color.rgb(tempRGBC[0], tempRGBC[1], tempRGBC[2]);
            tempRGBC[2] = 255;
            int bEnd = Color.rgb(tempRGBC[0], tempRGBC[1], tempRGBC[2]);
            thirdSeekBar.setGradientColors(bStart, bEnd);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Switching mode changes no stored values, because both arrays are already in sync. It
        // only relabels, redraws the texts and gradients and repositions the bars. An id matching
        // neither case keeps the mode but still refreshes.
        if (radioGroup == modeGroup) {
            switch (i) {
                case R.id.rb_hsb:
                    colorMode = ColorMode.HSV;
                    firstLabel.setText("H");
                    secondLabel.setText("S");
                    thirdLabel.setText("B");
                    break;
                case R.id.rb_rgb:
                    colorMode = ColorMode.RGB;
                    firstLabel.setText("R");
                    secondLabel.setText("G");
                    thirdLabel.setText("B");
                    break;
            }
            updateValueViews();
            syncSeekBars();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Buttons step hue and RGB channels by 1 and saturation and brightness by 0.01, then clamp
        // without wrapping. Hue 0 minus 1 stays 0, and saturation 0.995 plus 0.01 = 1.005 becomes
        // 1. An id that matches no case changes nothing but still runs the updates below.
        switch (colorMode) {
            case HSV:

                switch (id) {
                    case R.id.iv_subtract_1:
                        hsvValues[0] = Math.min(360, Math.max(0, hsvValues[0] - 1));
                        break;
                    case R.id.iv_subtract_2:
                        hsvValues[1] = Math.min(1, Math.max(0, hsvValues[1] - 0.01f));
                        break;
                    case R.id.iv_subtract_3:
                        hsvValues[2] = Math.min(1, Math.max(0, hsvValues[2] - 0.01f));
                        break;
                    case R.id.iv_plus_1:
                        hsvValues[0] = Math.min(360, Math.max(0, hsvValues[0] + 1));
                        break;
                    case R.id.iv_plus_2:
                        hsvValues[1] = Math.min(1, Math.max(0, hsvValues[1] + 0.01f));
                        break;
                    case R.id.iv_plus_3:
                        hsvValues[2] = Math.min(1, Math.max(0, hsvValues[2] + 0.01f));
                        break;
                }
                break;
            case RGB:
                switch (id) {
                    case R.id.iv_subtract_1:
                        rgbValues[0] = Math.min(255, Math.max(0, rgbValues[0] - 1));
                        break;
                    case R.id.iv_subtract_2:
                        rgbValues[1] = Math.min(255, Math.max(0, rgbValues[1] - 1));
                        break;
                    case R.id.iv_subtract_3:
                        rgbValues[2] = Math.min(255, Math.max(0, rgbValues[2] - 1));
                        break;
                    case R.id.iv_plus_1:
                        rgbValues[0] = Math.min(255, Math.max(0, rgbValues[0] + 1));
                        break;
                    case R.id.iv_plus_2:
                        rgbValues[1] = Math.min(255, Math.max(0, rgbValues[1] + 1));
                        break;
                    case R.id.iv_plus_3:
                        rgbValues[2] = Math.min(255, Math.max(0, rgbValues[2] + 1));
                        break;
                }
                break;
        }

        // Unlike a drag, a click does not move any bar itself, so syncSeekBars must follow the
        // update.
        onColorUpdated();
        syncSeekBars();
    }

    /**
     * The colour is converted to HSV and then rebuilt by setHsv, so `color` ends up fully opaque,
     * because Color.HSVToColor(float[]) always sets alpha to 255.
     */
    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, hsvValues);
        setHsv(hsvValues);
    }

    public void setHsv(float[] hsv) {
        // Keeps the caller's array itself, not a copy, so later edits in the panel write into it.
        // No listener call is made here, so setting a colour programmatically does not trigger
        // onColorChanged.
        hsvValues = hsv;
        color = Color.HSVToColor(hsvValues);
        rgbValues[0] = Color.red(color);
        rgbValues[1] = Color.green(color);
        rgbValues[2] = Color.blue(color);

        updateValueViews();
        syncSeekBars();
    }
}
