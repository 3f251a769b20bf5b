/*
 * Opens the action chooser when an exam row is tapped. The row's tag must hold the exam JSONObject
 * that ExamsAdapter.createView set, because it is cast directly and its code read. The chosen
 * index goes to an ExamActionListener built from this listener, the code and the exam.
 */
package app.telvorix.ui;

import android.app.AlertDialog;
import android.view.View;

import app.config.DownloadItemBase;
import app.paths.BaseApplication;
import app.sida.ui.UiHelper;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class ExamItemClickListener implements View.OnClickListener {
	public final ExamsFragment.ExamsAdapter adapter;

	public ExamItemClickListener(ExamsFragment.ExamsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		JSONObject exam = (JSONObject)view.getTag();
		String title = DownloadItemBase.getCode(exam);

		// Label order matches the action numbers in ExamActionListener: 0 details, 1 take the
		// exam, 2 results list.
		String[] labels = new String[]{BaseApplication.getStringOrEmpty(R.string.str_exam_details), BaseApplication.getStringOrEmpty(R.string.str_exec_exam), BaseApplication.getStringOrEmpty(R.string.str_results_list)};

		ExamActionListener listener = new ExamActionListener(this, title, exam);
		AlertDialog.Builder VarSoruButonLayout = UiHelper.createChoiceDialog(this.adapter.fragment.getHostActivity(), labels, listener);
		VarSoruButonLayout.setTitle(R.string.str_select_action);
		VarSoruButonLayout.create().show();
	}
}
