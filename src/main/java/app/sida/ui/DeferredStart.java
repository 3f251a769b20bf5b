/*
 * Posted by ViewSequencer.start after all item runnables, so the renderer's onComplete runs after
 * the last item.
 */
package app.sida.ui;

public final class DeferredStart
implements Runnable {
  public final UiHelper.ViewSequencer viewSequencer;
  public DeferredStart(UiHelper.ViewSequencer viewSequencer) {
    this.viewSequencer = viewSequencer;
  }

  @Override
  public final void run() {
    viewSequencer.renderer.onComplete();
  }
}
