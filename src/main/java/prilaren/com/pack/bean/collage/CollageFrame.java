/*
 * Stores frame thickness (overall and part) and corner rounding, and converts each between its raw
 * value and a 0–100 progress using the static MAX_ limits. Those limits start at 0 until assigned,
 * so they must be set before values are clamped or converted.
 */
package prilaren.com.pack.bean.collage;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class CollageFrame {
    public static final float MAX_FRAME = 100f;
    public static float MAX_OVERALL;
    public static float MAX_PART;
    public static float MAX_ROUND;

    public float overall = 10.0f;
    public float part = 10.0f;
    public float round = 0.0f;

    public CollageFrame() {
    }

    public CollageFrame(CollageFrame frame) {
        this(frame.overall, frame.part, frame.round);
    }

    public CollageFrame(float overall, float part, float round) {
        // Each value is capped at its MAX_ limit but not floored, so negative input passes
        // through; the no-arg constructor's defaults are not clamped at all.
        this.overall = Math.min(overall, MAX_OVERALL);
        this.part = Math.min(part, MAX_PART);
        this.round = Math.min(round, MAX_ROUND);
    }

    @JsonIgnore
    public int getOverallProgress() {
        // Example: overall 5 with MAX_OVERALL 20 gives 25; the cast truncates rather than rounds.
        return (int) ((overall / MAX_OVERALL) * 100.0f);
    }

    @JsonIgnore
    public int getPartProgress() {
        return (int) ((part / MAX_PART) * 100.0f);
    }

    @JsonIgnore
    public int getRoundProgress() {
        return (int) ((round / MAX_ROUND) * 100.0f);
    }

    @JsonIgnore
    public void setOverallProgress(int progress) {
        // The result is truncated to a whole number before being stored in the float field. For
        // example, progress 33 with MAX_OVERALL 10 gives 3.3, which is stored as 3.0, so reading
        // the progress back gives 30.
        overall = (int) ((progress / 100.0f) * MAX_OVERALL);
    }

    @JsonIgnore
    public void setPartProgress(int progress) {
        part = (int) ((progress / 100.0f) * MAX_PART);
    }

    @JsonIgnore
    public void setRoundProgress(int progress) {
        round = (int) ((progress / 100.0f) * MAX_ROUND);
    }
}
