package app.ui;

public final class CloseTask implements Runnable
{
    public final PhotoEditor ctx;
    public CloseTask(PhotoEditor ctx) { this.ctx = ctx; }

    /**
     * Wraps dismissEditor so it can be posted or scheduled as a Runnable.
     */
    public void run() { ctx.dismissEditor(); }
}
