/*
 * Reacts to a long click on a link view by showing copy, share and report actions in a choice
 * dialog. The order of the items here sets the which indices that LinkActionListener checks.
 */
package app.messenger;

import android.app.AlertDialog;
import android.view.View;

import app.paths.BaseApplication;
import app.sida.ui.UiHelper;

import ir.apgol.sidaassistant.R;

/**
 * Shows copy, share and report actions for a long clicked link
 */
public final class LinkLongClickListener implements View.OnLongClickListener {

    public LinkLongClickListener(MessagePostView postView) {
        this.postView = postView;
    }

    public final MessagePostView postView;

    @Override
    public boolean onLongClick(View v) {
        // The clicked view must carry a non-null tag; createTextView tags every link view with its
        // target.
        final String link = v.getTag().toString();
        String[] actions = {BaseApplication.getStringOrEmpty(R.string.str_copy_link), BaseApplication.getStringOrEmpty(R.string.str_share_link),
                BaseApplication.getStringOrEmpty(R.string.str_report_broken_link)};
        AlertDialog.Builder builder = UiHelper.createChoiceDialog(postView.getActivity(), actions, new LinkActionListener(this, link));
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setTitle(R.string.str_select_action);
        builder.create().show();
        // Returning true consumes the long click.
        return true;
    }
}
