/*
 * Gives one short haptic pulse through a system Vibrator fetched lazily from
 * MyApplication.appContext.
 */
package prilaren.com.pack.util;

import android.content.Context;
import android.os.Vibrator;

import prilaren.com.pack.MyApplication;

public class VibratorUtil {

    private static Vibrator vibrator;
    /**
     * The pattern is a 0 ms wait and then 50 ms of vibration; the repeat index of -1 plays it
     * once.
     */
    private static long[] vibratePattern = new long[]{0, 50};

    public static void vibrate(){
        if(vibrator==null){
            vibrator = (Vibrator) MyApplication.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if(vibrator != null){
            vibrator.vibrate(vibratePattern, -1);
        }
    }
}
