package prilaren.com.pack.event;

/** A custom project was made: the home screen shows its Projects tab. */
public class CustomProjectEvent {
}
