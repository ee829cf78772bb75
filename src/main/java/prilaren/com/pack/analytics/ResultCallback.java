/*
 * One-method callback that hands a result of type T back to the caller.
 */
package prilaren.com.pack.analytics;

public interface ResultCallback<T> {
    void onResult(T result);
}
