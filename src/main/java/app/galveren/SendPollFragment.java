package app.galveren;

import org.json.JSONObject;

import app.json.JsonUtils;
import ir.apgol.sidaassistant.R;

/**
 * Editor of the poll tab. A poll post has no inputs: its payload only marks the post type, under
 * the editor's key prefix.
 */
public class SendPollFragment extends ScheduledPostEditor {

	@Override
	public final int getLayoutId() {
		return R.layout.fallon_messenger_dialog_no_post_error;
	}

	@Override
	public final void onLayoutInflated() {}

	@Override
	public final JSONObject createPayload() {

		JSONObject root = new JSONObject();
		root = JsonUtils.put(root, bracketKey("ptype"), "poll");
		root = JsonUtils.put(root, bracketKey("ptype_poll"), "t");
		return root;
	}
}
