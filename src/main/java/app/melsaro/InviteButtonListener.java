/*
 * Handles the send-invite button. It refuses once the offers list holds 8 rows, asks for the
 * contacts permission if it is missing, and otherwise opens the contacts screen in select mode.
 * When a permission request is made, an OpenContactsRunnable is passed in as the grant action, so
 * the same screen opens once access is granted.
 */
package app.melsaro;

import quavotec.activities.Contacts;

import android.content.Intent;
import android.view.View;

import ir.apgol.sidaassistant.R;

import androidx.fragment.app.FragmentActivity;
import app.storage.PermissionHelper;
import app.storage.PermissionChecker;
import app.storage.RationaleChecker;
import app.util.PermissionRequest;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;

public final class InviteButtonListener implements View.OnClickListener
{
    public final FriendlyOffersFragment fragment;
    public InviteButtonListener(FriendlyOffersFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        FriendlyOffersFragment fragment = this.fragment;

        // This counts list rows, so the one-row "no games" placeholder counts as 1.
        if(fragment.offersList.getCount() >= 8)
        {
            BaseApplication.showResourceToast(R.string.str_max_invite_is_8);
            return;
        }

        if(!PermissionHelper.isGranted("android.permission.READ_CONTACTS",
            fragment.getHostActivity()))
        {
            // Request the contacts permission; the runnable opens the contacts window in select mode.
            final FragmentActivity activity = fragment.getHostActivity();
            final OpenContactsRunnable onGranted = new OpenContactsRunnable(this);
            final String[] permissions = new String[]{ "android.permission.READ_CONTACTS"};
            final PermissionChecker grantedCheck = new PermissionChecker(activity);
            final RationaleChecker rationaleCheck = new RationaleChecker(activity);

            // The activity is read before this test and the checkers are built with it, so this
            // throw only stops the request from starting.
            if(activity == null)
            {
                throw new IllegalArgumentException("You must provide activity or fragment or onRequest, isPermissionGranted and canShowRationale.");
            }

            (DeviceUtils.permissionRequest = new PermissionRequest(activity, 126, permissions, onGranted, grantedCheck, rationaleCheck)).start();
        }
        else
        {
            // With the permission held, the host activity decides whether contacts can open and
            // handles the case where they cannot.
            if(!((HostActivity) fragment.getHostActivity()).canOpenContacts())
            {
                ((HostActivity) fragment.getHostActivity()).onContactsUnavailable();
            }
            else
            {
                // Open contacts window with select mode on.
                Intent intent = new Intent(fragment.getHostActivity(), Contacts.class);
                intent.putExtra("SELECT_MODE", true);
                fragment.getHostActivity().startActivity(intent);
            }
        }
    }
}
