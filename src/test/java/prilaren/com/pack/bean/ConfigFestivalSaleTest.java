/*
 * Calls FestivalSale.isOnSale one millisecond either side of each window edge, at each edge and
 * once in the middle, showing that both startTime and endTime count as inside the window.
 */
package prilaren.com.pack.bean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

/** Holiday and countdown sales (J22) start only inside the configured window. */
public class ConfigFestivalSaleTest {

    @Test
    public void onSaleOnlyInsideTheInclusiveWindow() {
        Config.FestivalSale sale = new Config.FestivalSale();
        sale.startTime = new Date(1_000_000L);
        sale.endTime = new Date(2_000_000L);
        assertFalse(sale.isOnSale(999_999L));
        assertTrue(sale.isOnSale(1_000_000L));
        assertTrue(sale.isOnSale(1_500_000L));
        assertTrue(sale.isOnSale(2_000_000L));
        assertFalse(sale.isOnSale(2_000_001L));
    }
}
