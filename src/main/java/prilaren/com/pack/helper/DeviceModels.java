/*
 * Device model names; StampEraserHelper caps undo depth at four for these.
 */
package prilaren.com.pack.helper;

public class DeviceModels {

    public static DeviceModels instance = new DeviceModels();


    public static String[] models= new String[]{
            "SM-G9200"
    };

    private DeviceModels() {}
}
