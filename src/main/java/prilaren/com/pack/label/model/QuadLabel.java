package prilaren.com.pack.label.model;

public class QuadLabel extends TypedLabel {
    public QuadLabel(String oldPath, String newPath) {
        // Kind 4. Single, Double and Triple use 1, 2 and 3.
        super(4, oldPath, newPath);
    }
}
