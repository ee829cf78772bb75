package prilaren.com.pack.label.model;

public class DoubleLabel extends TypedLabel {
    public DoubleLabel(String oldPath, String newPath) {
        // Kind 2 in the TypedLabel series that runs from 1 to 4.
        super(2, oldPath, newPath);
    }
}
