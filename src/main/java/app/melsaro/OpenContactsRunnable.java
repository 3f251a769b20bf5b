/*
 * Grant action for the contacts permission request; it opens the contacts screen in select mode
 * from the fragment held by the invite button listener.
 */
package app.melsaro;

import quavotec.activities.Contacts;

import android.content.Intent;

public final class  OpenContactsRunnable implements Runnable
{
    public final InviteButtonListener listener;

    public OpenContactsRunnable(InviteButtonListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        InviteButtonListener listener = this.listener;

        // Open contacts window with select mode on.
        Intent intent = new Intent(listener.fragment.getHostActivity(), Contacts.class);
        intent.putExtra("SELECT_MODE", true);
        listener.fragment.getHostActivity().startActivity(intent);
    }
}
