package prilaren.com.pack.label.model;

public class TripleLabel extends TypedLabel {
    public TripleLabel(String oldPath, String newPath) {
        // Kind 3 in the TypedLabel series that runs from 1 to 4.
        super(3, oldPath, newPath);
    }
}
