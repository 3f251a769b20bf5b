/*
 * Turns a stats reply into a dialog: a null reply shows a toast, otherwise the reply goes into
 * VsStatsFragment's static opponentStats, a new fragment binds the inflated stats layout, and an
 * AlertDialog shows it with a close button.
 */
package app.matches;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import quavotec.activities.Contacts.VsStatsFragment;

import app.paths.BaseApplication;
import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class StatsCallback extends ContextCallback {

    public StatsCallback(Context context) {
        super(context);
    }

    @Override
    public final void onText(String responseText) { }
    @Override
    public final void onBytes(byte[] bytes) { }

    @Override
    public final void onJson(final JSONObject responseJson) {
        if (responseJson == null) {
            BaseApplication.showResourceToast(R.string.str_no_server_response);
            return;
        }

        // Assigned before bindViews, so the static field already holds this reply when the views
        // are bound; the fragment itself is never attached.
        VsStatsFragment.opponentStats = responseJson;
        final VsStatsFragment fragment = new VsStatsFragment();
        final Context contextStats = this.context;
        final View rootView = View.inflate(contextStats, R.layout.bravitra_view_gamer_vs_stats, null);
        fragment.bindViews(rootView);

        final AlertDialog.Builder builder = new AlertDialog.Builder(contextStats);
        builder.setIcon(android.R.drawable.ic_menu_view);
        builder.setTitle(R.string.str_status);
        builder.setView(rootView);
        builder.setNegativeButton(R.string.str_close, new DismissClickListener());
        builder.create().show();
    }
}
