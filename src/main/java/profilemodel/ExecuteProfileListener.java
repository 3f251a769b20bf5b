/*
 * Starts ActivitySidaPointsPusher for one saved profile, passing the national id fixed at
 * construction as the "saved_profile" extra; the tapped view is not read.
 */
package profilemodel;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import telvorix.activities.ActivitySidaPointsPusher;

/**
 * Run icon of a saved profile: opens the score pusher for that profile.
 */
public final class ExecuteProfileListener implements View.OnClickListener {
    public final FragmentActivity activity;
    /**
     * Fixed per listener, so each profile's icon needs its own instance.
     */
    public final String nid;

    public ExecuteProfileListener(FragmentActivity activity, String nid) {
        this.activity = activity;
        this.nid = nid;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, ActivitySidaPointsPusher.class);
        intent.putExtra("saved_profile", nid);
        activity.startActivity(intent);
    }
}
