package prilaren.com.pack.feature.shape;

import java.util.List;

/** A category of the shape screen, read from config/cfg_shape_categories.json. */
public class ShapeGroup {
    public String category;
    public String preview;
    public List<ShapeItem> items;
}
