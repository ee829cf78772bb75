package prilaren.com.pack.label.model;

public class SplashStrokeStep extends SplashStep {
    public SplashStrokeStep(String oldPath, String newPath) {
        // Kind 1. Smart stroke, save and apply use 2, 3 and 4.
        super(1, oldPath, newPath);
    }
}
