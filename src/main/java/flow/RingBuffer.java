/*
 * Circular array storage whose head and tail counters are positions that grow without bound and
 * are wrapped into the array with a bit mask. Because masking with capacity minus one only wraps
 * correctly for powers of two, every capacity passed to resize must be a power of two. resize
 * allocates the new array, installs it as the buffer, and copies the live elements over, starting
 * at the oldest one.
 */
package flow;

import flowbase.FlowBase;

@SuppressWarnings("unchecked")
public final class RingBuffer<T> extends FlowBase {

    public Object[] buffer;

    /**
     * The lower of the two counters is the position of the oldest live element, so copying starts
     * there.
     */
    public final long minIndex() {
        return Math.min(this.tail, this.head);
    }

    public final Object[] resize(int elementCount, int newCapacity, Object[] oldBuffer) {
        // A zero or negative capacity, which is what int overflow produces, is rejected before the
        // buffer is replaced.
        if (newCapacity <= 0) {
            throw new IllegalStateException("Buffer size overflow".toString());
        } else {
            Object[] newBuffer = new Object[newCapacity];
            this.buffer = newBuffer;
            if (oldBuffer == null) {
                return newBuffer;
            } else {
                long index = this.minIndex();
                int mask2 = oldBuffer.length - 1;
                // Copy the live elements, re-wrapping their positions into the new capacity.
                for (int i = 0; i < elementCount; i++) {
                    // Example: old capacity 4, new capacity 8, start position 6 and i equal to 1
                    // give position 7, read from old slot 3 and written to new slot 7.
                    int v = (int) (i + index);
                    newBuffer[v & newCapacity - 1] = oldBuffer[mask2 & v];
                }

                return newBuffer;
            }
        }
    }

    public RingBuffer(int capacity, int maxSize, int itm) {
        this.capacity = capacity;
    }

    public final int capacity;

    public long head;

    public long tail;

    public int count;

}
