package prilaren.com.pack.label.model;

public class SplashApplyStep extends SplashStep {
    public SplashApplyStep(String oldPath, String newPath) {
        // Kind 4. Stroke, smart stroke and save use 1, 2 and 3.
        super(4, oldPath, newPath);
    }
}
