/*
 * Click handler for the sync button: it starts SyncService with the fragment's activity and a
 * SyncResultCallback that refreshes the fragment's alert list.
 */
package telbeno.ui.suggestions;

import raldalia.SyncService;

import android.view.View;

public final class SyncClickListener implements View.OnClickListener {
    public final SuggestionsFragment fragment;

    public SyncClickListener(SuggestionsFragment suggestionsFragment) {
        this.fragment = suggestionsFragment;
    }

    public final void onClick(View view) {
        SyncService.startSync(this.fragment.getActivity(), new SyncResultCallback(this));
    }
}
