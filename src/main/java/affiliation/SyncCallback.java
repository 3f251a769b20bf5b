/*
 * Passes the response to a sync request, parsed as JSON, to SyncService.applySyncResult; byte
 * responses are ignored.
 */
package affiliation;

import raldalia.SyncService;

import app.json.JsonUtils;

import app.storage.ContextCallback;

import androidx.fragment.app.FragmentActivity;

public final class SyncCallback extends ContextCallback {

	public SyncCallback(FragmentActivity c) {
		super(c);
	}

	@Override
	public final void onText(final String response) {
		SyncService.applySyncResult(JsonUtils.parse(response));
	}

	@Override
	public final void onBytes(byte[] response) {}
}
