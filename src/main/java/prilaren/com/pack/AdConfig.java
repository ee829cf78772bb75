package prilaren.com.pack;

/** Ad unit ids. The app's own ids are not in the code; this is AdMob's public test id for native ads. */
public class AdConfig {
    public static final String adUnitIdThree = "ca-app-pub-3940256099942544/2247696110";
}
