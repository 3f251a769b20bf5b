/*
 * Re-runs ExamsFragment.loadExams when the offline retry button is tapped, clearing the holder and
 * trying the request again.
 */
package app.telvorix.ui;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener
{
	public final ExamsFragment fragment;

	public RetryClickListener(ExamsFragment f) {
		this.fragment = f;
	}

	@Override
	public final void onClick(View v) {

		fragment.loadExams();
	}
}
