/*
 * Adds a setter to the read-only flow contract for replacing the current value.
 */
package flow;

public interface MutableValueFlow<T> extends ReadOnlyFlow<T> {

    void setValue(T value);

}
