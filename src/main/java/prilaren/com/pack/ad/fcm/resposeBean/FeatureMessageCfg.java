package prilaren.com.pack.ad.fcm.resposeBean;

import java.util.List;

/** The push messages to schedule, and the hour of day the first one goes out (Jackson). */
public class FeatureMessageCfg {
    public int notifyHourOfDay;
    public List<FeatureMessage> featureMessages;
}
