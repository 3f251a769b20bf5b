/*
 * Runnable that swaps the given fragment into the settings screen's container under the given tag,
 * then hides the loading view and shows the container.
 */
package app.ui;

import raldalia.activities.Settings;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.config.BaseFragment;

public final class ShowFragmentTask implements Runnable
{
    public final Settings ctx;
    public final BaseFragment fragment;
    public final String tag;
    public ShowFragmentTask(Settings ctx, BaseFragment fragment, String tag) { this.ctx = ctx; this.fragment = fragment; this.tag = tag; }

    public void run()
    {
        FragmentTransaction tx = ctx.getSupportFragmentManager().beginTransaction();
        tx.replace(ctx.fragmentViewer.getId(), fragment, tag);
        // Recording the swap on the back stack under the same tag lets a back press restore the
        // previous fragment.
        tx.addToBackStack(tag);
        tx.commit();
        ctx.loadingView.setVisibility(View.INVISIBLE);
        ctx.fragmentViewer.setVisibility(View.VISIBLE);
    }
}
