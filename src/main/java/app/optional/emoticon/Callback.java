/*
 * Single-method callback that hands one typed result to its receiver.
 */
package app.optional.emoticon;

public interface Callback<T> {
    void onResult(T result);
}
