package prilaren.com.pack.label.model;

public class SingleLabel extends TypedLabel {
    public SingleLabel(String label, String value) {
        // Kind 1. Double, Triple and Quad use 2, 3 and 4.
        super(1, label, value);
    }
}
