/*
 * Template layout record bound to short JSON keys such as vi, s and ls; @JsonPropertyOrder writes
 * them in a fixed order, with w before h although h is declared first.
 */
package prilaren.com.pack.bean.template;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.List;

@JsonPropertyOrder({"vi", "vp", "s", "w", "h", "idx", "ls"})
public class Template implements Serializable {
    @JsonProperty("vi")
    public int versionId;
    @JsonProperty("vp")
    public int versionProject;
    @JsonProperty("s")
    public String thumbnail;
    @JsonProperty("h")
    public int height;
    @JsonProperty("w")
    public int width;
    @JsonProperty("idx")
    public int index;
    @JsonProperty("ls")
    public List<TemplateLayer> templateLayers;
}
