package app.ui;

public final class FinishCallback implements x4.n_2
{
    public final PhotoEditor ctx;
    public FinishCallback(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void a() { }

    @Override
    public void b()
    {
        ctx.finish();
    }
}
