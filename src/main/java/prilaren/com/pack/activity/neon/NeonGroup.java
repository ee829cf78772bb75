package prilaren.com.pack.activity.neon;

import java.util.List;

/** One group of config/neon.json. */
public class NeonGroup {
    public String name;
    public List<NeonItem> items;
}
