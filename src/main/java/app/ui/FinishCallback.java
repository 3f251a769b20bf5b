/*
 * Save listener for the photo editor library that closes the editor screen once an image is saved;
 * a failed save leaves it open.
 */
package app.ui;

public final class FinishCallback implements ja.burhanrashid52.photoeditor.PhotoEditor.OnSaveListener
{
    public final PhotoEditor ctx;
    public FinishCallback(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onFailure(Exception exception) { }

    @Override
    public void onSuccess(String imagePath)
    {
        ctx.finish();
    }
}
