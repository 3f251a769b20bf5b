package alarms;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.storage.StringUtils;

/**
 * Button of a server message: opens the message's action, a link.
 */
public final class AlertClickListener implements View.OnClickListener {
    public final String action;
    public final FragmentActivity activity;

    public AlertClickListener(String action, FragmentActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        StringUtils.openUrl(activity, action);
    }
}
