package prilaren.com.pack.fragment;

/**
 * Toolbox test version 3. Uses the base layout; a non-zero banner mode keeps the layout's own
 * banner order (only version 0 can be reordered).
 */
public class Toolbox3Fragment extends ToolboxFragment {
    @Override
    protected int getBannerMode() {
        return 3;
    }
}
