/*
 * A Runnable that does nothing, returned where a reload task is required.
 */
package exam;

public final class NoOpRunnable implements Runnable {
    @Override
    public final void run() {
    }
}
