package prilaren.com.pack.label.model;

public class SplashSaveStep extends SplashStep {
    public SplashSaveStep(String oldPath, String newPath) {
        // Kind 3 in the SplashStep series that runs from 1 to 4.
        super(3, oldPath, newPath);
    }
}
