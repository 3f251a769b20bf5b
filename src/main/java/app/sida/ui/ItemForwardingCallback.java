package app.sida.ui;

import app.json.JsonUtils;
import app.storage.ContextCallback;

import org.json.JSONObject;

/**
 * Hands the item a post action returns, the post as it now stands, to delegate.onJson. A refused
 * action or a reply without an item reaches the delegate as null.
 */
public final class ItemForwardingCallback extends JsonForwardingCallback {
	public final ContextCallback delegate;

	public ItemForwardingCallback(String url, ContextCallback delegate) {
		super(url);
		this.delegate = delegate;
	}

	@Override
	public final void onJson(JSONObject reply) {
		delegate.onJson(JsonUtils.getObject("item", reply));
	}
}
