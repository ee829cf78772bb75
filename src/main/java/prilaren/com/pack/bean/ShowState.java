/*
 * Source-only int codes for the badge an item shows, from Free 0 and Pro 1 through ProLimit 5.
 */
package prilaren.com.pack.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 每个item上面显示的内容
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ShowState {
    int Free = 0;
    int Pro = 1;
    int FreeLimit = 4;
    int ProLimit = 5;
    int UnlockByWatchVideo = 2;
    int UnlockByFollowIns = 3;
}
