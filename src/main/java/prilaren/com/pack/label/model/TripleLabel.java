package prilaren.com.pack.label.model;

public class TripleLabel extends TypedLabel {
    public TripleLabel(String label, String value) {
        // Kind 3 in the TypedLabel series that runs from 1 to 4.
        super(3, label, value);
    }
}
