package prilaren.com.pack.label.model;

public class SplashSmartStrokeStep extends SplashStep {
    public SplashSmartStrokeStep(String oldPath, String newPath) {
        // Kind 2 in the SplashStep series that runs from 1 to 4.
        super(2, oldPath, newPath);
    }
}
