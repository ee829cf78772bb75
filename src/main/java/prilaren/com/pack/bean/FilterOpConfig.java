package prilaren.com.pack.bean;

import c.b.a.i.b_2;

public class FilterOpConfig {
    @b_2(name = "name")
    public String name;
    @b_2(name = "type")
    public String type;
    @b_2(name = "image")
    public String image;
    @b_2(name = "needRo")
    public boolean needRo;
    @b_2(name = "percent")
    public float percent;
    /**
     * process carries no b_2 annotation, unlike the other fields. The copy constructor still
     * carries it over.
     */
    public float process;

    public FilterOpConfig() {

    }

    /**
     * Arguments follow the constructor's order, which puts type before name.
     */
    public FilterOpConfig(FilterOpConfig other) {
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
