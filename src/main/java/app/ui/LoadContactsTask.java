package app.ui;

import raldalia.activities.Contacts;

import android.view.View;

import app.config.BaseFragment;

public final class LoadContactsTask implements Runnable
{
    public final Contacts ctx;
    public final BaseFragment fragment;
    public LoadContactsTask(quavotec.activities.Contacts ctx,
            quavotec.activities.Contacts.ContactsFragment fragment) { this.ctx = ctx; this.fragment = fragment; }

    public void run()
    {
        n1.a tx = new n1.a(ctx.L());
        // Unlike ShowFragmentTask, no tag is given and no tagged call follows.
        tx.f(ctx.fragmentViewer.getId(), fragment, null);
        tx.i();
        // INVISIBLE, not GONE, so the loading view keeps its layout space.
        ctx.loadingView.setVisibility(View.INVISIBLE);
        ctx.fragmentViewer.setVisibility(View.VISIBLE);
    }
}
