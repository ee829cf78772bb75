package prilaren.com.pack.label.model;

public class SingleLabel extends TypedLabel {
    public SingleLabel(String oldPath, String newPath) {
        // Kind 1. Double, Triple and Quad use 2, 3 and 4.
        super(1, oldPath, newPath);
    }
}
