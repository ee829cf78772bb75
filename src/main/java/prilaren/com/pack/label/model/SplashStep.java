package prilaren.com.pack.label.model;

/**
 * A mask file path before and after a step, tagged with a kind. The subclasses fix kind at 1 to 4.
 */
public class SplashStep  {
    public String oldPath;
    public String newPath;
    public int kind;

    public SplashStep(int kind, String oldPath, String newPath) {
        this.kind = kind;
        this.oldPath = oldPath;
        this.newPath = newPath;
    }
}
