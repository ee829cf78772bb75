/*
 * Passes parameters to NetworkHelper's encode and decode with the flag set to true.
 */
package prilaren.com.pack.net;

import com.prilaren.network.NetworkHelper;

public class ParamCodec {

    public static String encode(String origin) {
        return NetworkHelper.getInstance().encode(true, origin);
    }

    public static String decode(String encoded) {
        return NetworkHelper.getInstance().decode(true, encoded);
    }
}
