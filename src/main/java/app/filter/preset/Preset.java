/*
 * The common type PresetFactory returns; each implementation here renders a graph in apply.
 */
package app.filter.preset;

public interface Preset {
    void apply();
}
