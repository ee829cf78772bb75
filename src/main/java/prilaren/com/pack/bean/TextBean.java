/*
 * Holds the text and the box settings that StrokeText reads. Only textSize has a setter; the other
 * values keep their defaults of empty text and zero for everything else.
 */
package prilaren.com.pack.bean;

/** Text and its box settings for StrokeText. */
public class TextBean {
    private String text = "";
    private float textSize;
    private int backgroundColor, backgroundWidth, backgroundHeight, line;
    /**
     * A boxed Float, but it starts at 0f, so getShadowRadius does not return null.
     */
    private Float shadowRadius = 0f;

    public String getText() { return text; }

    public void setTextSize(float textSize) { this.textSize = textSize; }

    public int getBackgroundColor() { return backgroundColor; }

    public int getBackgroundWidth() { return backgroundWidth; }

    public int getBackgroundHeight() { return backgroundHeight; }

    public Float getShadowRadius() { return shadowRadius; }

    /** Space between lines. */
    public int getLine() { return line; }
}
