package json.core;

/** A JSON text that does not have the expected shape (unchecked). */
public class JsonException extends RuntimeException {
    public JsonException(Throwable cause) {
        super(cause);
    }
}
