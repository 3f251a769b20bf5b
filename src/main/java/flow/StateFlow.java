/*
 * Single-value holder whose value lives in a volatile field, read and written through an atomic
 * field updater, with null stored as the NullMarker sentinel. setValue works under the object lock
 * and treats sequence as a change counter. An odd value marks an update pass in progress. The
 * caller that made it odd keeps looping until no further change has arrived, then makes it even.
 */
package flow;

import callbacks.PurchaseCallback;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import markers.NullMarker;

import adapters.ChatAdapter;

import flowbase.FlowBase;

@SuppressWarnings("unchecked")
public final class StateFlow<T> extends FlowBase implements MutableValueFlow<T> {

    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(flow.StateFlow.class, Object.class, "_state");

    private volatile Object _state;

    public int sequence;

    @Override
    public final T getValue() {
        Object state = stateUpdater.get(this);
        return (T) (state == NullMarker.NULL ? null : state);
    }

    @Override
    public final void setValue(T newValue) {
        // Null is swapped for the sentinel so that the equality check and the stored field never
        // hold null, and getValue maps it back.
        if (newValue == null) {
            newValue = (T) NullMarker.NULL;
        }

        int curSequence;
        pending:
        {
            synchronized (this) {
                // A value equal to the current one, as judged by PurchaseCallback.areEqual,
                // changes nothing, not even the sequence.
                if (PurchaseCallback.areEqual(stateUpdater.get(this), newValue)) {
                    return;
                }

                stateUpdater.set(this, newValue);
                curSequence = this.sequence;
                // An even sequence means no pass is running, so this caller makes it odd and owns
                // the pass. An odd sequence means another caller owns the pass, so adding 2 keeps
                // it odd while telling that owner a change arrived.
                if ((curSequence & 1) == 0) {
                    ++curSequence;
                    this.sequence = curSequence;
                    ChatAdapter ignored = ChatAdapter.INSTANCE;
                    break pending;
                }

                this.sequence = curSequence + 2;
            }

            return;
        }

        int newSequence;
        // Example: this caller captured 1, and another setValue then raised it to 3. The loop sees
        // 3, retries with 3, and if it is still 3, sets 4 and returns.
        while (true) {
            synchronized (this) {
                newSequence = this.sequence;
                if (newSequence == curSequence) {
                    this.sequence = curSequence + 1;
                    return;
                }

                ChatAdapter ignored = ChatAdapter.INSTANCE;
            }

            curSequence = newSequence;
        }
    }

    public StateFlow(Object _init) {
        this._state = _init;
    }
}
