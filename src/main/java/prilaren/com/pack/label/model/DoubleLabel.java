package prilaren.com.pack.label.model;

public class DoubleLabel extends TypedLabel {
    public DoubleLabel(String label, String value) {
        // Kind 2 in the TypedLabel series that runs from 1 to 4.
        super(2, label, value);
    }
}
