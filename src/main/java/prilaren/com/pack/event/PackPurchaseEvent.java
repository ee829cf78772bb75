package prilaren.com.pack.event;

/** A sticker or shop pack was bought: shop pages refresh. */
public class PackPurchaseEvent {
}
