package prilaren.com.pack.bean;

/** config/new_features.json; no field of it is read. */
public class NewFeature {
}
