package prilaren.com.pack.shape.model;

public class TextShape extends ShapeBase {
    public String fontName;
    public String text;

    public TextShape(String text, String fontName) {
        // Type 5 is text in the ShapeBase table.
        type = 5;
        this.text = text;
        this.fontName = fontName;
    }
}
