package prilaren.com.pack.bean;

/** One tool of the home toolbox, from config/toolbox_reorder.json (fastjson). */
public class ToolboxItem {
    /** The toolbox index of the tool. */
    public int tag;
    public int order;
    /** 0 shown, otherwise hidden by the user. */
    public int closeState;
    /** 0: the user cannot hide the tool. */
    public int canEditState;
    /** Drawable names. */
    public String background;
    public String icon;
    public String hintName;
    /** The string resource of the tool's name (set at load, not from the file). */
    public int showNameId;
}
