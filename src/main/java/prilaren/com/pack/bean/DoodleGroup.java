package prilaren.com.pack.bean;

import java.util.List;

import prilaren.com.pack.bean.template.LocalizedCategory;

/** A group of doodle brushes from config/doodles.json (Jackson). */
public class DoodleGroup {
    public String category;
    public LocalizedCategory localizedCategory;
    public List<Brush> doodles;
}
