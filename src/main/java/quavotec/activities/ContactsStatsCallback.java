/*
 * Receives the versus stats reply and switches the contacts screen from the list to the details
 * area, where a VsStatsFragment is loaded half a second later.
 */
package quavotec.activities;

import android.content.Context;
import android.view.View;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.storage.ContextCallback;
import app.ui.LoadContactsTask;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class ContactsStatsCallback extends ContextCallback
{
    public final ContactsChallengeCallback challengeCallback;

    public ContactsStatsCallback(ContactsChallengeCallback contactschallengecallback, Context context)
    {
        super(context);
        challengeCallback = contactschallengecallback;
    }

    // Stores the stats and shows the versus fragment after a short delay
    @Override
    public final void onJson(JSONObject jzreportdata)
    {
        ContactsChallengeCallback container = challengeCallback;

        // A null reply stops here with a toast; the details area that ContactsChallengeCallback
        // made visible stays visible.
        if (jzreportdata == null)
        {
            BaseApplication.showResourceToast(R.string.str_no_server_response);
            return;
        }

        // Must be set before the fragment is created and bound, because VsStatsFragment reads this
        // static field in bindViews.
        Contacts.VsStatsFragment.opponentStats = jzreportdata;

        Contacts looppickercontroller = container.contacts;
        Contacts.VsStatsFragment localDetailsFragment = new Contacts.VsStatsFragment();

        looppickercontroller.detailsContainer.setVisibility(View.VISIBLE);
        // Uses INVISIBLE rather than GONE, so the list keeps its space in the layout.
        looppickercontroller.contactsList.setVisibility(View.INVISIBLE);
        LoadContactsTask continuation = new LoadContactsTask(looppickercontroller, localDetailsFragment);
        DeviceUtils.mainHandler.postDelayed(continuation, 500L);
    }

    @Override
    public final void onText(String s)
    {
    }

    @Override
    public final void onBytes(byte abyte0[])
    {
    }
}
