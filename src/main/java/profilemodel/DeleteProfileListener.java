/*
 * Confirms before deleting a saved profile. The tapped view's tag is a national id, shown as the
 * dialog message. The positive button deletes that id's .pf file under sida_profiles and then has
 * the ProfilesFragment reload its list.
 */
package profilemodel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.storage.StorageHelper;

import ir.apgol.sidaassistant.R;

import telbeno.ui.profiles.ProfilesFragment;

/**
 * Delete icon of a saved profile (its tag is the national id): after a confirmation the profile's
 * file leaves the device and the list is rebuilt.
 */
public final class DeleteProfileListener implements View.OnClickListener {
    public final FragmentActivity activity;
    public final ProfilesFragment fragment;

    public DeleteProfileListener(FragmentActivity activity, ProfilesFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be set, or toString throws. The id is final so the button listener can use
        // it.
        final String nid = view.getTag().toString();
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setIcon(R.drawable.icon_profile);
        dialog.setTitle(R.string.str_delete_item);
        dialog.setMessage(nid);
        dialog.setPositiveButton(R.string.str_delete, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // National id 123 gives <storage>/sida_profiles/123.pf. The list reloads whatever
                // deleteFile returns.
                StorageHelper.deleteFile(StorageHelper.getStoragePath() + "/sida_profiles/" + nid + ".pf");
                fragment.reloadProfiles();
            }
        });
        // A null listener lets cancel just close the dialog.
        dialog.setNegativeButton(R.string.str_cancel, null);
        dialog.create().show();
    }
}
