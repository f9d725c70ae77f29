/*
 * Unit of background work; TaskRunner calls compute and forwards its result.
 */
package app.optional.emoticon;

public interface Task<T> {
    T compute();
}
