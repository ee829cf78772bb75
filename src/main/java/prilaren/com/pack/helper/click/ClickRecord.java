/*
 * Keeps the click time for one id. isRecentlyClicked is true within 1000 ms of the last accepted
 * call; otherwise it records the current time.
 */
package prilaren.com.pack.helper.click;

import java.util.Calendar;

public class ClickRecord {
    private long lastClickTime = 0;
    private final int id;

    public ClickRecord(int id) {
        this.id = id;
    }

    /**
     * The first call returns false because lastClickTime starts at 0. Rejected calls leave the
     * stored time unchanged.
     */
    public boolean isRecentlyClicked() {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        boolean result = now - lastClickTime > 1000;
        if (!result) {
            return true;
        } else {
            lastClickTime = now;
            return false;
        }
    }

    public int getId() {
        return id;
    }
}
