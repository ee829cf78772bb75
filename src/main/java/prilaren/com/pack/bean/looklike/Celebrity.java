package prilaren.com.pack.bean.looklike;

/** The celebrity a face looks like, as the look-alike detection names it. */
public class Celebrity {
    public String name;

    public String getName() {
        return name;
    }
}
