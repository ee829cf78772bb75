/*
 * Holds one display string per language code; @JsonProperty binds each JSON key to a field, so
 * keys such as zh-Hans and zh-Hant fill the camel-case fields zhHans and zhHant.
 */
package prilaren.com.pack.bean.template;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LocalizedCategory implements Serializable {
    @JsonProperty("en")
    public String en;
    @JsonProperty("zh")
    public String zh;
    @JsonProperty("zh-Hans")
    public String zhHans;
    @JsonProperty("zh-Hant")
    public String zhHant;
    @JsonProperty("ja")
    public String ja;
    @JsonProperty("ms")
    public String ms;
    @JsonProperty("es")
    public String es;
    @JsonProperty("ru")
    public String ru;
    @JsonProperty("in")
    public String in;

    public LocalizedCategory() {

    }

    /**
     * Arguments go in field order from en to in; any of them may be null.
     */
    public LocalizedCategory(String en, String zh, String zhHans, String zhHant, String ja, String ms, String es, String ru, String in) {
        this.en = en;
        this.zh = zh;
        this.zhHans = zhHans;
        this.zhHant = zhHant;
        this.ja = ja;
        this.ms = ms;
        this.es = es;
        this.ru = ru;
        this.in = in;
    }

}
