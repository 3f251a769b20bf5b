/*
 * The field is looked up by id under the clicked view's root, so the clicked view must sit in the
 * hierarchy that holds it.
 */
package app.sida.ui;

import android.view.View;
import android.widget.EditText;

import ir.apgol.sidaassistant.R;

/**
 * Clear EdTxtSelectTime1 (start of time range).
 */
public final class ClearFromTimeListener implements View.OnClickListener
{
	@Override
	public final void onClick(View view)
	{
		((EditText)view.getRootView().findViewById(R.id.EdTxtSelectTime1)).setText("");
	}
}
