/*
 * Handles the user code of a contact picked for a challenge. With a network connection, it reveals
 * the details area and looks up that user's profile. It then asks the server for versus stats in
 * the current game and passes the reply to ContactsStatsCallback.
 */
package quavotec.activities;

import android.content.Context;
import android.view.View;

import app.config.RaldaLiaApp;
import app.melsaro.GameFragmentBase;
import app.matches.InviteApi;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

public final class ContactsChallengeCallback extends ContextCallback
{
	public final Contacts contacts;

	public ContactsChallengeCallback(Contacts contacts1,Context context)
	{
		super(context);
		contacts = contacts1;
	}

	// Requests the versus stats against the selected user
	@Override
	public final void onText(String userCode)
	{
		if(!DeviceUtils.isNetworkConnected()){
			BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
			return;
		}
		// The details area is shown before the reply arrives.
		contacts.detailsContainer.setVisibility(View.VISIBLE);

		RaldaLiaApp.profileModel.getProfileOf(userCode);

        ContactsStatsCallback callback = new ContactsStatsCallback(this, this.context);

        InviteApi.queryAgainstStats(contacts, userCode, GameFragmentBase.currentGameName, callback);
	}

	@Override
	public final void onBytes(byte[] abyte0)
	{
	}
}
