/*
 * Click handler that empties EdTxtSelectDate2, which FilterDialogOkListener sends as to_day when
 * it is not empty.
 */
package app.sida.ui;

import android.view.View;
import android.widget.EditText;

import ir.apgol.sidaassistant.R;

public final class ClearToDateListener implements View.OnClickListener
{
	@Override
	public final void onClick(View view)
	{
		((EditText)view.getRootView().findViewById(R.id.EdTxtSelectDate2)).setText("");
	}
}
