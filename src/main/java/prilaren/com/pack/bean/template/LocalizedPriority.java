/*
 * Holds int priorities under the JSON keys en and zh; a missing key leaves 0.
 */
package prilaren.com.pack.bean.template;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LocalizedPriority implements Serializable {

    @JsonProperty("en")
    public int en;
    @JsonProperty("zh")
    public int zh;

}
