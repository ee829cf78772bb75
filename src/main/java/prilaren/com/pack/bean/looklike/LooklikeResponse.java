/*
 * Response holder whose single field is a list of Celebrity entries.
 */
package prilaren.com.pack.bean.looklike;

import java.util.List;

public class LooklikeResponse {

    public List<Celebrity> celebrities;

}
