package prilaren.com.pack.bean.feature;

import java.io.Serializable;

/** One processing step of a feature layer: its type ("adjust", "filter", "portrait", ...) and parameters. */
public class FeatureStep implements Serializable {
    public String type;
    public FeatureParams params;
}
