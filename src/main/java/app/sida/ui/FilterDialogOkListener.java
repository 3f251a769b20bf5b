/*
 * OK-button handler that reads the four range fields from the inherited view into a JSON filter,
 * leaving out empty fields. It forwards the filter to delegate through the view's tag. If all four
 * fields are empty, delegate is never called.
 */
package app.sida.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import ir.apgol.sidaassistant.R;

import app.json.JsonUtils;

import org.json.JSONObject;

public final class FilterDialogOkListener extends UiHelper.ClickListenerBase
{
	public final UiHelper.ClickListenerBase delegate;

	public FilterDialogOkListener(UiHelper.ClickListenerBase delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		JSONObject settings = new JSONObject();
		// view must be set before onClick runs, or this lookup fails.
		String fromDate = ((EditText)view.findViewById(R.id.EdTxtSelectDate1)).getText().toString();
		if (!(fromDate.length() < 1))
			settings = JsonUtils.put(settings, "from_day", fromDate);
		fromDate = ((EditText)view.findViewById(R.id.EdTxtSelectTime1)).getText().toString();
		if (!(fromDate.length() < 1))
			settings = JsonUtils.put(settings, "from_hour", fromDate);
		fromDate = ((EditText)view.findViewById(R.id.EdTxtSelectDate2)).getText().toString();
		if (!(fromDate.length() < 1))
			settings = JsonUtils.put(settings, "to_day", fromDate);
		fromDate = ((EditText)view.findViewById(R.id.EdTxtSelectTime2)).getText().toString();
		if (!(fromDate.length() < 1))
			settings = JsonUtils.put(settings, "to_hour", fromDate);
		// For example, if only EdTxtSelectDate1 holds "x", the filter {"from_day":"x"} is
		// forwarded.
		if (!(settings.length() < 1))
		{
			view.setTag(settings);
			// delegate reads from its own view field, so view is assigned before delegate.onClick
			// is called.
			delegate.view = view;
			delegate.onClick(dialog, which);
		}
	}
}
