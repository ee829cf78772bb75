package prilaren.com.pack.event;

/** A tutorial material file was picked for the open editor. */
public class ChoseGuideMaterialEvent {
    public final String filePath;

    public ChoseGuideMaterialEvent(String filePath) {
        this.filePath = filePath;
    }
}
