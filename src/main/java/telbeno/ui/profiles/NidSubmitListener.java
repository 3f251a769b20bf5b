/*
 * Validates quick-register input when the submit button is pressed. Both texts are first saved on
 * the fragment. Then a national id shorter than 10 characters, or a name shorter than 5, leads to
 * a notice dialog whose retry button reopens the register dialog; otherwise
 * ActivitySidaPointsPusher.createProfile is called. The id is checked before the name, so input
 * that fails both only reports the id.
 */
package telbeno.ui.profiles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import ir.apgol.sidaassistant.R;

import telvorix.activities.ActivitySidaPointsPusher;

public final class NidSubmitListener implements DialogInterface.OnClickListener {
  public final AddProfileClickListener addListener;
  public final EditText nidInput;
  public final EditText nameInput;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Stored before validation, valid or not, so that the reopened dialog is prefilled with what
    // was typed.
    addListener.profilesFragment.nationalId = nidInput.getText().toString();
    addListener.profilesFragment.fullName = nameInput.getText().toString();

    AlertDialog.Builder builder;
    // Only the length is checked, not the content: for example "12345" (5 chars) fails, while any
    // 10 or more characters pass.
    if (addListener.profilesFragment.nationalId.length() < 10) {
      builder = new AlertDialog.Builder(addListener.profilesFragment.getActivity());

      builder.setIcon(R.drawable.icon_flag);
      builder.setTitle(R.string.str_notice);
      builder.setMessage(R.string.str_please_enter_nation_id_10_digits);
      builder.setPositiveButton(R.string.str_again, new RetryNidDialogListener(this));
    } else if (addListener.profilesFragment.fullName.length() >= 5) {
      ActivitySidaPointsPusher.createProfile(
        addListener.profilesFragment.getActivity(), null,
        addListener.profilesFragment.nationalId,
        addListener.profilesFragment.fullName, false);
      // Returns here to skip the shared show() below, since no notice dialog is built on success.
      return;
    } else {
      builder = new AlertDialog.Builder(addListener.profilesFragment.getActivity());

      builder.setIcon(R.drawable.icon_flag);
      builder.setTitle(R.string.str_notice);
      builder.setMessage(R.string.str_name_must_be_at_least_5_chars);
      builder.setPositiveButton(R.string.str_again, new RetryNameDialogListener(this));
    }

    builder.create().show();
  }

  public NidSubmitListener(AddProfileClickListener addListener, EditText nidInput, EditText nameInput) {
    this.addListener = addListener;
    this.nidInput = nidInput;
    this.nameInput = nameInput;
  }
}
