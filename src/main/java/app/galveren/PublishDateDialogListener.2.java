package app.galveren;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import app.sida.ui.UiHelper;

/**
 * Adds the chosen publish date to dateContainer as a tappable row.
 */
public final class PublishDateDialogListener extends UiHelper.ClickListenerBase {
	
	public final PublishDateClickListener clickListener;
	
	public PublishDateDialogListener(PublishDateClickListener listener) {
		super();
		clickListener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		ScheduledPostEditor fragment = clickListener.fragment;
		int layout = android.R.layout.select_dialog_item;
		View view = fragment.getInflater().inflate(layout, null);
		
		int id = android.R.id.text1;
		TextView text = (TextView) view.findViewById(id);
		text.setGravity(Gravity.CENTER);
		
		// The tag on this.view holds the chosen schedule. If it is null, nothing is added.
		JSONObject scheduleDate = (JSONObject) this.view.getTag();
		if (scheduleDate == null) {
			return;
		}
		
		String textValue = ScheduledPostEditor.formatSchedule(scheduleDate);
		text.setText(textValue);
		// The row keeps the schedule object as its tag, and tapping the row leads to its deletion.
		view.setTag(scheduleDate);
		view.setOnClickListener(new PublishDateDeleteClickListener(fragment));
		fragment.dateContainer.addView(view);
		
		
		int children = fragment.dateContainer.getChildCount();
		boolean hasChildren = children >= 1;
		fragment.dateContainer.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
	}
}
