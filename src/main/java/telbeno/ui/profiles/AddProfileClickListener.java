/*
 * Handles taps on the add-profile button of ProfilesFragment. After a network check it takes one
 * of three paths: it requests a sync and opens ActivitySidaPointsPusher, it shows the dialog from
 * createLoginDialog, or it builds a quick-register dialog prefilled from the fragment's nationalId
 * and fullName. The quick-register submit button passes both fields to NidSubmitListener, which
 * writes them back to the fragment, so a retry reopens this dialog with the earlier input.
 */
package telbeno.ui.profiles;

import raldalia.SyncService;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;

import ir.apgol.sidaassistant.R;

import telvorix.activities.ActivitySidaPointsPusher;

import app.sida.ui.AppStorage;

public final class AddProfileClickListener implements View.OnClickListener {
  public final ProfilesFragment profilesFragment;

  @Override
  public final void onClick(View view) {
    // Offline, no dialog is built at all; a toast is shown and the method returns.
    if (!DeviceUtils.isNetworkConnected()) {
      BaseApplication.showResourceToast(
        R.string.str_please_turn_on_internet);
      return;
    }

    AlertDialog.Builder builder;
    // Without an account, a sync is requested and the pusher opened; with one, only the
    // login dialog is shown.
    if (AppStorage.logFilePath() == null) {
      // Not signed in: sync and open the sign-in screen, or ask for sign-in
      if (ActivitySidaPointsPusher.getCurrentProfile() == null) {
        // Reached only when AppStorage.logFilePath() and getCurrentProfile() are both null;
        // builder is never assigned on this path, so the return skips the shared show() at the
        // end.
        SyncService.requestSync(profilesFragment.getActivity(), null);

        profilesFragment.startActivity(new Intent(
          profilesFragment.getActivity(),
          ActivitySidaPointsPusher.class));
        return;
      }

      builder = ActivitySidaPointsPusher.createLoginDialog(profilesFragment.getActivity(), null, false);
    } else {
      AlertDialog.Builder dialog = new AlertDialog.Builder(profilesFragment.getActivity());

      dialog.setIcon(R.drawable.icon_profile);
      dialog.setTitle(R.string.str_quick_register);

      // The view parameter is reused for the inflated dialog layout, since the clicked view is not
      // needed past this point.
      view = profilesFragment.getLayoutInflater().inflate(R.layout.app_sida_assistant_dialog_quick_register, null);

      EditText ETxtQuRegNid = (EditText) view.findViewById(R.id.ETxtQuRegNid);
      // Only non-empty values are prefilled; on the first open both fragment fields still hold
      // their initial empty strings, so the inputs stay blank.
      if (profilesFragment.nationalId != null && profilesFragment.nationalId.length() >= 1) {
        ETxtQuRegNid.setText(profilesFragment.nationalId);
      }
      EditText ETxtQuRegName = (EditText) view.findViewById(R.id.ETxtQuRegName);
      if (profilesFragment.fullName != null && profilesFragment.fullName.length() >= 1) {
        ETxtQuRegName.setText(profilesFragment.fullName);
      }

      dialog.setView(view);
      // setPositiveButton returns the same builder, so builder and dialog refer to one object
      // here.
      builder = dialog.setPositiveButton(
        R.string.str_submit_nid,
        new NidSubmitListener(this, ETxtQuRegNid, ETxtQuRegName));
    }

    // Both branches that reach this point assign builder, so it is non-null here.
    builder.create().show();
  }

  public AddProfileClickListener(ProfilesFragment fragment) {
    profilesFragment = fragment;
  }
}
