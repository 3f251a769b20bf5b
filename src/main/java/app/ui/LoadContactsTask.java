/*
 * Runnable that places the given fragment in the contacts screen's fragment container, then hides
 * the loading view and shows the container.
 */
package app.ui;

import raldalia.activities.Contacts;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.config.BaseFragment;

public final class LoadContactsTask implements Runnable
{
    public final Contacts ctx;
    public final BaseFragment fragment;
    public LoadContactsTask(quavotec.activities.Contacts ctx,
            quavotec.activities.Contacts.VsStatsFragment fragment) { this.ctx = ctx; this.fragment = fragment; }

    public void run()
    {
        FragmentTransaction tx = ctx.getSupportFragmentManager().beginTransaction();
        // The replace uses a null tag and adds no back-stack entry, so back does not return to the
        // fragment that was replaced.
        tx.replace(ctx.fragmentViewer.getId(), fragment, null);
        tx.commit();
        ctx.loadingView.setVisibility(View.INVISIBLE);
        ctx.fragmentViewer.setVisibility(View.VISIBLE);
    }
}
