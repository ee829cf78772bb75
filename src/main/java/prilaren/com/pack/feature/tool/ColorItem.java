package prilaren.com.pack.feature.tool;

/** A fill colour of config/cfg_fill_color.json. */
public class ColorItem {
    public int color;
    public boolean pro;
}
