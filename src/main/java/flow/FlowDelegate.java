/*
 * Read-only view of another flow that forwards every value read to it and offers no setter.
 */
package flow;

public final class FlowDelegate<T> implements ReadOnlyFlow<T> {

    public final ReadOnlyFlow<T> source;

    @Override
    public final T getValue() {
        return this.source.getValue();
    }

    public FlowDelegate(StateFlow source) {
        this.source = source;
    }
}
