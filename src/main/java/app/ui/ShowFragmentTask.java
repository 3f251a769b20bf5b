package app.ui;

import raldalia.activities.Settings;

import android.view.View;

import app.config.BaseFragment;

public final class ShowFragmentTask implements Runnable
{
    public final Settings ctx;
    public final BaseFragment fragment;
    public final String tag;
    public ShowFragmentTask(Settings ctx, BaseFragment fragment, String tag) { this.ctx = ctx; this.fragment = fragment; this.tag = tag; }

    public void run()
    {
        // The fragment is bound to the container id of fragmentViewer and to tag.
        n1.a tx = new n1.a(ctx.L());
        tx.f(ctx.fragmentViewer.getId(), fragment, tag);
        tx.c(tag);
        tx.i();
        // INVISIBLE, not GONE, so the loading view keeps its layout space.
        ctx.loadingView.setVisibility(View.INVISIBLE);
        ctx.fragmentViewer.setVisibility(View.VISIBLE);
    }
}
