package prilaren.com.pack.shape.model;

public class EraseStep extends BlurHistoryStep {
    public String fontName;
    public String text;

    public EraseStep(String text, String fontName) {
        // Type 5 is erase in the BlurHistoryStep table.
        type = 5;
        this.text = text;
        this.fontName = fontName;
    }
}
