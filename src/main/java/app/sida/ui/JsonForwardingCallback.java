package app.sida.ui;

import app.config.ApiClientBase;
import app.storage.ContextCallback;

import org.json.JSONObject;

/**
 * Reply handler of a post action: the reply of url is parsed and handed to onJson, null when the
 * server refused it. A plain instance sends the action and ignores its reply.
 */
public class JsonForwardingCallback extends ContextCallback {
	public final String url;

	public JsonForwardingCallback(String url) {
		this.url = url;
	}

	@Override
	public final void onText(String text) {
		onJson(ApiClientBase.parseJsonObject(text));
	}

	@Override
	public final void onBytes(byte[] bytes) {
	}
}
