/*
 * Builds and shows a versus-stats dialog from a JSON server reply, ignoring byte and text replies.
 * A null reply only shows a no-response toast. Otherwise the reply is wrapped in
 * Contacts.VsStatsFragment, which binds its values into an inflated stats layout shown with a
 * Close button.
 */
package app.melsaro;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import quavotec.activities.Contacts;

import app.paths.BaseApplication;
import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/** Displays the gamer versus stats in a dialog. */
public final class StatsCallback extends ContextCallback
{
    public StatsCallback(Context ctx) {
        super(ctx);
    }

    @Override
    public final void onBytes(byte[] data) { }

    @Override
    public final void onText(String response) { }

    @Override
    public final void onJson(JSONObject responseJson)
    {
        if (responseJson == null) {
            BaseApplication.showResourceToast(R.string.str_no_server_response);
            return;
        }

        Contacts.VsStatsFragment statsViewModel = new Contacts.VsStatsFragment(responseJson);
        Context ctx = this.context;

        // Inflated with no parent, since the AlertDialog becomes its container through setView.
        View dialogView = View.inflate(ctx, R.layout.bravitra_view_gamer_vs_stats, null);
        statsViewModel.bindViews(dialogView);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setIcon(android.R.drawable.ic_menu_view);
        builder.setTitle(R.string.str_status);
        builder.setView(dialogView);
        builder.setNegativeButton(R.string.str_close, new DismissDialogListener());
        AlertDialog statsDialog = builder.create();
        statsDialog.show();
    }
}
