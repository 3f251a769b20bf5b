/*
 * Dialog button handler that starts the Registeration activity and then finishes the source
 * activity. finishAfter is fixed to true by the sole constructor.
 */
package app.sida.ui;

import raldalia.activities.Registeration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Navigates to {@link Registeration} and optionally finishes the source activity.
 */
public final class StartRegistrationListener implements DialogInterface.OnClickListener
{
	public final Activity activity;
	public final boolean finishAfter;

	public StartRegistrationListener(Activity activity)
	{
		this.activity = activity;
		this.finishAfter = true;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Since the source is finished right after this, pressing back from registration does not
		// return to it.
		activity.startActivity(new Intent(activity, Registeration.class));
		if (finishAfter)
			activity.finish();
	}
}
