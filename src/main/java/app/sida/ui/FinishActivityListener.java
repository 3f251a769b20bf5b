/*
 * Dialog button handler that finishes the activity it was built with. finishOnClick is always
 * true, since the only constructor sets it and the field is final.
 */
package app.sida.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button listener that finishes the given {@link Activity}.
 */
public final class FinishActivityListener implements DialogInterface.OnClickListener
{
	public final boolean finishOnClick;
	public final Activity activity;

	public FinishActivityListener(Activity activity)
	{
		this.finishOnClick = true;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (finishOnClick)
			activity.finish();
	}
}
