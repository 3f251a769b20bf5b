/*
 * Turns the reply to an affiliation detail request into one of the three states the fragment's
 * detail view handles: the parsed object, an empty object, or null.
 */
package affiliation;

import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class AffiliationDetailCallback extends ContextCallback{
	public final JSONObject affiliation;
	public final AffiliationsFragment fragment;
	public AffiliationDetailCallback(AffiliationsFragment fragment,JSONObject affiliation) {
		this.fragment = fragment;
		this.affiliation = affiliation;
	}

	@Override
	public void onText(String html) {
		JSONObject info = ApiClientBase.parseJsonObject(html);
		// A reply carrying "coupon" passes through unchanged. An unpublished affiliation stops
		// here with a toast and never reaches the detail view.
		if(info == null || !info.has("coupon")){
			if(!affiliation.has("published")){
				BaseApplication.showResourceToast(R.string.str_affiliation_not_published);
				return;
			}
			// an empty object means not joined yet, null means the request failed
			if(info!=null && info.has("failed"))
				info = new JSONObject();
				else
					info = null;
		}
		fragment.showAffiliationDetail(affiliation, info);
	}
	@Override
	public void onBytes(byte[] bytes) {
	}
}
