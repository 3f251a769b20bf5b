/*
 * Handles the Submit button of the attach-post dialog. It turns the entered post code and the
 * selected type into a single tappable row in the fragment's attach holder. The row's tag carries
 * the attachment as JSON, which SendMessageFragment.createPayload reads back when building the
 * request. Each row gets its own AttachDeleteClickListener, which removes it on confirmation.
 */
package app.galveren;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.paths.BaseApplication;
import ir.apgol.sidaassistant.R;

public final class AttachPostSubmitListener implements View.OnClickListener {
	
	public final SendMessageFragment fragment;
	public final EditText codeInput;
	public final Spinner typeSpinner;
	public final AlertDialog dialog;

	public AttachPostSubmitListener(SendMessageFragment fragment, 
			EditText codeInput, Spinner typeSpnr, AlertDialog dialog) {
		
		super();
		
		this.fragment = fragment;
		this.codeInput = codeInput;
		typeSpinner = typeSpnr;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		
		String code = codeInput.getText().toString();
		// An empty code keeps the dialog open and outlines the input in red, so the user can
		// retry.
		if (code.length() == 0) {
			BaseApplication.showLongToast("Please Input The Post Code");
			codeInput.setBackgroundResource(R.drawable.shape_round_border_red_background_transparent);
			return;
		}
		
		// Clearing first keeps at most one attachment; createPayload only sends it when the holder
		// has exactly one child.
		fragment.attachHolder.removeAllViews();
		
		String type = typeSpinner.getSelectedItem().toString().toLowerCase();
		
		View tView = fragment.getInflater().inflate(android.R.layout.simple_list_item_1, null);
		
		TextView tText = (TextView) tView.findViewById(android.R.id.text1);
		tText.setGravity(Gravity.CENTER);
		tText.setText(""+code+" >>> "+type);
		
		// The code becomes the key and the lowercased type the value, e.g. code 42 with type News
		// gives {"42":"news"}.
		JSONObject attachJson = JsonUtils.put(new JSONObject(), code, type);
		tView.setTag(attachJson);
		
		tView.setOnClickListener(new AttachDeleteClickListener(this));
		
		fragment.attachHolder.addView(tView);
		
		// After the add this count is always at least 1, so the holder is always made visible
		// here.
		int lastIndex = fragment.attachHolder.getChildCount();
		boolean hasChildren = lastIndex >= 1;
		fragment.attachHolder.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
		
		dialog.dismiss();
	}
}
