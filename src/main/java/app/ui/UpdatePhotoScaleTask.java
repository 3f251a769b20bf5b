package app.ui;

public final class UpdatePhotoScaleTask implements Runnable
{
    public final PhotoEditor ctx;
    public UpdatePhotoScaleTask(PhotoEditor ctx) { this.ctx = ctx; }

    /**
     * Wraps updatePhotoScale so it can be posted or scheduled as a Runnable.
     */
    public void run() { ctx.updatePhotoScale(); }
}
