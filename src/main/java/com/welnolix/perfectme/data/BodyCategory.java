package com.welnolix.perfectme.data;

/**
 * One sticker category of a store file. id is its position in DataManager.categoryList (stickers
 * store it as their type); typeId is the kind of sticker, from the category's type name: 2 abs,
 * 5 tattoo, 21 ai, 0 any other.
 */
public class BodyCategory {
    public int id;
    public int typeId;
    public String name;
    public boolean pro;
    public String category;
    /** The store file the category came from ("body", "tattoo" ...). */
    public String shopCategory;

    public BodyCategory(int id, String name, boolean pro, String category) {
        this.id = id;
        this.name = name;
        this.pro = pro;
        this.category = category;
        switch (name == null ? "" : name) {
            case "Abs":
            case "腹肌":
            case "马甲线":
                typeId = 2;
                break;
            case "Tattoo":
            case "纹身":
                typeId = 5;
                break;
            case "AI":
                typeId = 21;
                break;
            default:
                typeId = 0;
        }
    }
}
