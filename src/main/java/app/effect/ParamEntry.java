/*
 * A named float parameter with a 1-based position. Equality and hashing use the name alone, so a
 * hash set keeps at most one entry per name.
 */
package app.effect;

public class ParamEntry {

    private int index;
    private String name;
    private Float value;

    public ParamEntry(int index, String name, Float value) {
        this.index = index;
        this.name = name;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    /**
     * Unboxes the stored Float, so an entry built with a null value throws NullPointerException
     * here.
     */
    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ParamEntry)) return false;
        return ((ParamEntry)obj).getName().equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
