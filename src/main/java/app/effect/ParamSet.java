/*
 * Keeps named float parameters in two sets: toArray reads one by position, and the other is
 * searched by name.
 */
package app.effect;

import java.util.HashSet;
import java.util.Set;

public class ParamSet {

    private Set<ParamEntry> indexedParams = new HashSet<>();
    private Set<ParamEntry> paramsByName = new HashSet<>();

    /**
     * Distinct names get indexes 1, 2, 3 in insertion order. A repeated name is not added again,
     * because entries are equal by name.
     */
    public void put(String name, Float value) {
        int index = indexedParams.size() + 1;
        indexedParams.add(new ParamEntry(index, name, value));
        paramsByName.add(new ParamEntry(index, name, value));
    }

    public float getValue(String name) {
        for (ParamEntry e: paramsByName) {
            if (e.getName().equals(name)) {
                return e.getValue();
            }
        }
        // A name with no entry yields -1.0f.
        return -1.0f;
    }

    public float[] toArray() {
        // Slot 0 is never written and stays 0; three entries give an array of length 4.
        float[] data = new float[indexedParams.size() + 1];
        for (ParamEntry e:indexedParams) {
            data[e.getIndex()] = e.getValue();
        }
        return data;
    }

    /**
     * Changes only the entry in paramsByName, not the one toArray reads.
     */
    public void setValue(String name, Float value) {
        for (ParamEntry e: paramsByName) {
            if (e.getName().equals(name)) {
                e.setValue(value);
                break;
            }
        }
        return;
    }
}
