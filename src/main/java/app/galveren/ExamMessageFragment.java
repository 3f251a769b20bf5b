/*
 * Builds the payload for an exam-type post, using a layout that has no input fields and so needs
 * no view setup. The payload holds only two flat keys, ptype set to "exam" and ptype_exam set to
 * "t", with no user-entered content.
 */
package app.galveren;

import org.json.JSONObject;

import app.json.JsonUtils;
import ir.apgol.sidaassistant.R;

public class ExamMessageFragment extends ScheduledPostEditor {

	@Override
	public final int getLayoutId() {
		return R.layout.fallon_messenger_dialog_no_post_error;
	}
	
	@Override
	public final void onLayoutInflated() {}

	@Override
	public final JSONObject createPayload() {
		
		JSONObject root = new JSONObject();
		
		String ptype = "ptype";
		String pval = "exam";
		root = JsonUtils.put(root, ptype, pval);
		
		ptype = "ptype_exam";
		pval = "t";
		root = JsonUtils.put(root, ptype, pval);
		
		return root;
	}
}
