/*
 * Receives the Exams/My response text for ExamsFragment, stores its exams object on the fragment
 * and calls renderExams in every branch. Raw byte responses are ignored.
 */
package app.telvorix.ui;

import android.view.View;

import app.config.ApiClientBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.sida.ui.UiHelper;
import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class ExamsResponseCallback extends ContextCallback
{
	public final ExamsFragment fragment;

	public ExamsResponseCallback(ExamsFragment f) {
		this.fragment = f;
	}

	@Override
	public final void onText(String jsonString) {
		ExamsFragment fragment = this.fragment;
		JSONObject response = ApiClientBase.parseJsonObject(jsonString);
		// There are three cases. A response with exams replaces the list; a failed one keeps an
		// earlier list and shows a failure toast; a first failure shows the no-exams view.
		if (response != null && response.has("exams")) {
			fragment.exams = JsonUtils.getJsonObject("exams", response);
		} else if (fragment.exams != null) {
			BaseApplication.showResourceToast(R.string.str_request_faild);
		} else {
			View emptyView = UiHelper.createErrorView(fragment.getHostActivity(), R.string.str_no_exams);
			fragment.examsHolder.addView(emptyView);
			fragment.exams = JsonUtils.getJsonObject("exams", response);
		}
		// Runs in every case, so a kept list is redrawn into the holder that loadExams cleared.
		fragment.renderExams();
	}

	@Override
	public final void onBytes(byte[] bytes) {
	}
}
