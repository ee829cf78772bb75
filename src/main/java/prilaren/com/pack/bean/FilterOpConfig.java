/*
 * Holds one filter operation's settings: name, type, image, a needRo flag and a percent, each read
 * from JSON under a matching name, plus process.
 */
package prilaren.com.pack.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class FilterOpConfig {
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "type")
    public String type;
    @JSONField(name = "image")
    public String image;
    @JSONField(name = "needRo")
    public boolean needRo;
    @JSONField(name = "percent")
    public float percent;
    /**
     * process carries no JSONField annotation, unlike the other fields. The copy constructor still
     * carries it over.
     */
    public float process;

    public FilterOpConfig() {

    }

    public FilterOpConfig(FilterOpConfig other) {
        // Passes type before name because the full constructor takes them in that order, not in
        // field order.
        this(other.type, other.name, other.image, other.needRo, other.percent, other.process);
    }

    public FilterOpConfig(String type, String name, String image, boolean needRo, float percent, float process) {
        this.type = type;
        this.name = name;
        this.image = image;
        this.needRo = needRo;
        this.percent = percent;
        this.process = process;
    }


}
