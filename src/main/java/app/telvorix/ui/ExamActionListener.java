/*
 * Handles the choice made in the exam action dialog that ExamItemClickListener builds, using the
 * exam code and exam JSON given at construction. Choice 0 fills a detail view with title,
 * description, question count, time limit and try count, then shows it in a new dialog. Choice 1
 * starts LinkRouter with an examtaker link for the code. Any other choice checks the network,
 * builds a stats-list path from the fragment's target and the code, and opens it under
 * RaldaLiaApp.htmlServerUrl. The fragment and host activity are reached through
 * itemListener.adapter.fragment.
 */
package app.telvorix.ui;

import raldalia.activities.LinkRouter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.storage.StringUtils;

import exam.ExamTakerFragment;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class ExamActionListener implements DialogInterface.OnClickListener {
	/**
	 * Exam code from DownloadItemBase.getCode; it is used as the title tag and in both links.
	 */
	public final String code;
	public final ExamItemClickListener itemListener;
	public final JSONObject exam;

	public ExamActionListener(ExamItemClickListener examItemListener, String str, JSONObject exam) {
		this.itemListener = examItemListener;
		this.code = str;
		this.exam = exam;
	}

	// 0: show exam details, 1: take the exam, otherwise: open the results list
	@Override
	public final void onClick(DialogInterface dialog, int action) {
		String examCode = this.code;
		ExamItemClickListener listener = itemListener;
		if (action == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(listener.adapter.fragment.getHostActivity());
			View dialogView = listener.adapter.fragment.getInflater().inflate(R.layout.fallon_messenger_pattern_exam_view, null);
			JSONObject currentPishAsExamObject = ExamTakerFragment.examData;
			View relativeLayout2 = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_overview);
			relativeLayout2.setVisibility(View.VISIBLE);

			BaseApplication.getStringOrEmpty(R.string.sign_ddash);
			String minutes = BaseApplication.getStringOrEmpty(R.string.str_minute);
			String unknown = BaseApplication.getStringOrEmpty(R.string.str_unknown);
			String none = BaseApplication.getStringOrEmpty(R.string.str_non);
			String infinitable = BaseApplication.getStringOrEmpty(R.string.str_infinity);
			BaseApplication.getStringOrEmpty(R.string.str_exam);

			TextView titleTxt = (TextView) dialogView.findViewById(R.id.TxtExamTitle);

			String title = DownloadItemBase.getHeading(exam);
			// A null or empty heading both fall back to the generic exam string.
			if (title == null) {
				title = BaseApplication.getStringOrEmpty(R.string.str_exam);
			}
			if (title.length() == 0) {
				title = BaseApplication.getStringOrEmpty(R.string.str_exam);
			}
			titleTxt.setText(title);
			titleTxt.setTag(examCode);

			TextView aboutTxt = (TextView) dialogView.findViewById(R.id.TxtExamAbout);

			String text = DownloadItemBase.getText(exam);
			// A null description is treated as empty, so the description view is hidden.
			if (text == null) {
				text = "";
			}
			if (text.length() == 0) {
				aboutTxt.setVisibility(View.GONE);
			} else {
				aboutTxt.setText(text);
			}

			TextView qCointTxt = (TextView) dialogView.findViewById(R.id.TxtQCount);

			int qCointInt = DownloadItemBase.getInt("qcount", exam);
			// A qcount of 0 or less shows the unknown string; for example, 12 shows "12".
			String qCount = qCointInt > 0 ? ("" + qCointInt) : unknown;
			qCointTxt.setText(qCount);

			TextView timerTxt = (TextView) dialogView.findViewById(R.id.TxtExamTimer);

			int timerInt = DownloadItemBase.getInt("timer", exam);
			// A timer of 45 gives "45 " plus the minute string; 0 or less shows the none string.
			String timer = timerInt > 0 ? (timerInt + " " + minutes) : none;
			timerTxt.setText(timer);

			TextView triesTxt = (TextView) dialogView.findViewById(R.id.TxtExamTryCount);

			// A try value of 3 shows "3", and 0 or less shows the infinity string; exactly 1 is
			// then overridden to the none string.
			int triesInt = DownloadItemBase.getInt("try", exam);
			String tries = triesInt > 0 ? ("" + triesInt) : infinitable;
			if (triesInt == 1) {
				tries = none;
			}
			triesTxt.setText(tries);

			relativeLayout2.setVisibility(View.GONE);
			builder.setView(dialogView);
			AlertDialog dialog2 = builder.create();
			dialog2.show();
		} else if (action == 1) {
				Intent intent = new Intent(listener.adapter.fragment.getHostActivity(), LinkRouter.class);
				intent.putExtra("link", "http://school.example/index.php?activity=examtaker&eid=" + examCode);
				listener.adapter.fragment.startActivityCompat(intent);
		} else {
			ExamsFragment fragment = listener.adapter.fragment;
			// Results need the network; without it a toast is shown and nothing opens.
			if (!DeviceUtils.isNetworkConnected()) {
				BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
				return;
			}
			String apiUrl = "Post/Exam/stats_list/target:";
			String apiUrl2 = fragment.target;
			String apiUrl3 = "/eid:";
			String apiUrl4 = examCode;
			String apiUrl5 = "/ui:html";
			// For example, code 7 gives
			// Post/Exam/stats_list/target:app_telvorix_lms_exams/eid:7/ui:html.
			String url = apiUrl + apiUrl2 + apiUrl3 + apiUrl4 + apiUrl5;
			if (url.startsWith("/")) {
				url = url.substring(1);
			}
			if (url.endsWith("/")) {
				url = url.substring(0, -1);
			}
			// Every "//" is removed outright, not collapsed, so "a//b" becomes "ab".
			url = url.replaceAll("//", "");
			// The site suffix is added after "/ui:html", so the opened URL ends in
			// ".../ui:html/ui:site".
			String urlWithExtras = RaldaLiaApp.htmlServerUrl + "/" + url + "/ui:site";
			StringUtils.openLink(fragment.getHostActivity(), urlWithExtras);
			return;
		}

	}
}
