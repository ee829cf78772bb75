/*
 * Returns random values between two bounds given in either order, drawing from one shared Random.
 */
package prilaren.com.pack.util;

import java.util.Random;

public class RandomUtil {

    private static final Random random = new Random();

    /**
     *
     * @return [min, max]
     */
    public static float randomFloat(float bound1, float bound2) {
        float min, max;
        if (bound2 < bound1) {
            min = bound2;
            max = bound1;
        } else {
            min = bound1;
            max = bound2;
        }

        return min + random.nextFloat() * (max - min);
    }

    /**
     *
     * @return [min, max]
     */
    public static int randomInt(int bound1, int bound2) {
        int min, max;
        if (bound2 >= bound1) {
            min = bound1;
            max = bound2;
        } else {
            min = bound2;
            max = bound1;
        }

        int range = max = max - min;
        // The +1 makes max reachable: bounds 5 and 2 give min 2, range 3 and nextInt(4), so
        // results run from 2 to 5.
        return min + random.nextInt(range + 1);
    }
}
