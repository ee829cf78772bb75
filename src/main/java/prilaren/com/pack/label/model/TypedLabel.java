package prilaren.com.pack.label.model;

/**
 * Label and value tagged with a kind. The subclasses fix kind at 1 to 4.
 */
public class TypedLabel  {
    public String label;
    public String value;
    public int kind;

    public TypedLabel(int kind, String label, String value) {
        this.kind = kind;
        this.label = label;
        this.value = value;
    }
}
