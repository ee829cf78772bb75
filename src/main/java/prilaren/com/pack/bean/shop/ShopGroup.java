/*
 * Groups Shop items under an id and a category; the constructor keeps the given list itself, not a
 * copy.
 */
package prilaren.com.pack.bean.shop;

import java.util.List;

public class ShopGroup{
    public int id;
    public String category;
    public List<Shop> shops;

    public ShopGroup() {
    }

    public ShopGroup(int id, String category, List<Shop> shops) {
        this.id = id;
        this.category = category;
        this.shops = shops;
    }

}
