package prilaren.com.pack.bean.adjust;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The compositor (J85) renders the adjust filter only when a slider is away from neutral (J42). */
public class AdjustTest {

    @Test
    public void neutralSlidersAreDefaultAndAnyChangeIsNot() {
        Adjust adjust = new Adjust();
        assertTrue(adjust.isDefaultVal());
        adjust.exposureProgress = 60;
        assertFalse(adjust.isDefaultVal());
        adjust.exposureProgress = 50;
        adjust.grainProgress = 10;
        assertFalse(adjust.isDefaultVal());
    }
}
