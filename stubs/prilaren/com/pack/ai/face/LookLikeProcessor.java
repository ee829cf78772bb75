package prilaren.com.pack.ai.face;

/**
 * Stand-in for the look-alike engine's GL morph renderer (not available here): it keeps the two
 * faces and the morph progress FeaturesActivity hands it; it draws nothing.
 */
public class LookLikeProcessor {
    private FaceResult from, to;
    private float progress;

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setFaceResults(FaceResult from, FaceResult to) {
        this.from = from;
        this.to = to;
    }
}
