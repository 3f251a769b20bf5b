/*
 * Reopens the book dialog by clicking the book button, reaching the fragment through the chain of
 * listeners that led to the reset, so the footer reloads its texts.
 */
package app.datasettings;

public final class DelayedPerformClickRunnable implements Runnable {

    public final PointChoiceListener listener;

    public DelayedPerformClickRunnable(PointChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.restartListener.bookListener.clickListener.fragment.binding.BtnBookSelector.performClick();
    }
}
