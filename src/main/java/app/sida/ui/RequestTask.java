/*
 * Makes HTTP tasks comparable by their helper's URL, so ApiClientBase.currentDownload can be
 * matched against a task or a plain URL string. When a task finishes or is cancelled while a
 * download is marked active, it clears currentDownload if that entry equals this task.
 */
package app.sida.ui;

import org.json.JSONObject;

import app.config.ApiClientBase;
import app.storage.HttpTask;

public final class RequestTask extends HttpTask {
	public final String getTaskKey() {
		return httpHelper != null ? httpHelper.url : null;
  }
  
	@Override
  public final void onPostExecute(final JSONObject json) {
    super.onPostExecute(json);
    if (!ApiClientBase.isDownloading()) return;
		
		if (ApiClientBase.currentDownload.equals(this)) {
			ApiClientBase.currentDownload = null;
		}
	}

	@Override
	public final boolean equals(Object _other) {
		if (_other == null) return false;
		
		if (_other instanceof RequestTask) {
			final RequestTask other = (RequestTask) _other;
			// Two tasks lacking a URL are never equal, even a task to itself.
			if (other.getTaskKey() == null || getTaskKey() == null) return false;
			else if (other.getTaskKey().equals(getTaskKey())) return true;
		}

		if (_other instanceof String) {
			if (getTaskKey() == null) return false;
			else if (_other.equals(getTaskKey())) return true;
		}
		return false;
	}
	
  @Override
  public final void onCancelled() {
    super.onCancelled();
    if (!ApiClientBase.isDownloading()) return;
		
		if (ApiClientBase.currentDownload.equals(this)) {
			ApiClientBase.currentDownload = null;
		}
  }
}
