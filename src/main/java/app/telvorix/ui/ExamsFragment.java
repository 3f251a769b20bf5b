/*
 * Lists the user's online exams. onLayoutInflated sets the action bar title and calls loadExams.
 * That method clears the holder, then either shows a retry button when offline or fetches the
 * Exams/My JSON URL behind a loading dialog. ExamsResponseCallback stores the exams object in the
 * exams field and calls renderExams, which splits it into items and feeds them to a view sequencer
 * with an ExamsAdapter. Each row carries its exam object as its tag for ExamItemClickListener, and
 * target is reused by ExamActionListener to build the results link.
 */
package app.telvorix.ui;

import android.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.json.JsonUtils;
import app.lms.LmsRequests;
import app.lms.LmsSyncHandler;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.storage.LoadingDialog;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class ExamsFragment extends BaseFragment
{

	public static final int DEFAULT_INDEX5 = 0;

	/**
	 * Used in the results path built by ExamActionListener; it is the same string as the keys
	 * returned by the two nested classes below.
	 */
	public final String target = "app_telvorix_lms_exams";

	/**
	 * Holds the retry button, the exam rows or the no-exams view. It is assigned in
	 * onLayoutInflated, so loadExams and renderExams must run after that.
	 */
	public LinearLayout examsHolder;
	/**
	 * Last exams object taken from a response; it stays null until a response carries exams.
	 */
	public JSONObject exams;

	public ExamsFragment() {

	}

	@Override
	public final int getLayoutId() {
		return R.layout.telvorix_fragment_my_online_exams;
	}

	@Override
	public final void onLayoutInflated() {
		ActionBar actionbar = this.getHostActivity().getActionBar();
		if (actionbar != null) {
			actionbar.setTitle(R.string.str_exams_list);
		}

		examsHolder = (LinearLayout) findView(R.id.LinExamsHolder);
		loadExams();
	}

	public final void loadExams() {
		// Clearing first lets each retry or reload replace what was shown before instead of
		// stacking views.
		examsHolder.removeAllViews();
		if (!DeviceUtils.isNetworkConnected()) {
			BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
			Button retryButton = new Button(getHostActivity());
			retryButton.setText(R.string.str_retry);
			retryButton.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
			// Tapping the button calls loadExams again, and that call removes this button.
			retryButton.setOnClickListener(new RetryClickListener(this));
			examsHolder.addView(retryButton);
			return;
		}
		String url = LmsRequests.buildJsonUrl("Exams/My");
		RequestTask task = ApiClientBase.createTaskWithCallback(new ExamsResponseCallback(this));
		task.progressDialog = new LoadingDialog(getHostActivity());
		// The response text arrives in ExamsResponseCallback.onText, which then triggers
		// renderExams.
		task.execute(new String[] { url });
	}

	public final void renderExams()
	{
		UiHelper.ViewSequencer sequencer = new UiHelper.SimpleViewSequencer();
		Object[] items = DownloadItemBase.splitItems(this.exams);
		sequencer.items = items;
		sequencer.container = examsHolder;
		ExamsAdapter renderer = new ExamsAdapter();
		sequencer.renderer = renderer;
		sequencer.start(100);
	}

	/**
	 * Both nested classes bind the LMS request and sync helpers to the same exams key as target.
	 */
	public static final class ExamsCacheSpec extends LmsRequests {
		@Override
		public final String getTarget() {
			return "app_telvorix_lms_exams";
		}
	}

	public static final class ExamsCacheSpecAlt extends LmsSyncHandler {
		@Override
		public final String getStoragePrefix() {
			return "app_telvorix_lms_exams";
		}
	}

	public final class ExamsAdapter extends UiHelper.ViewSequencer.ItemRenderer
	{
		final ExamsFragment fragment = ExamsFragment.this;

		@Override
		final public View createView(Object item) {
			JSONObject exam = (JSONObject)item;
			String code = DownloadItemBase.getCode(exam);

			View view = ExamsFragment.this.getInflater().inflate(R.layout.telvorix_pattern_exam, null);
			TextView title = (TextView) view.findViewById(R.id.TxtExamTitle);
			ImageView thumb = (ImageView) view.findViewById(R.id.ImgExamThumb);
			ImageView list = (ImageView) view.findViewById(R.id.ImgListResultsList);
			ImageView anal = (ImageView) view.findViewById(R.id.ImgListAnalyze);
			// Rows without a title key show the no-title string instead.
			if (exam.has("title")) {
				String text = DownloadItemBase.getTitle(exam);
				title.setText(text);
			} else {
				title.setText(R.string.str_no_title);
			}

			boolean hasPoster = false;
			String pster = DownloadItemBase.getString2("poster", exam);
			if (pster != null && pster.equals("null"))
				pster = null;

			// A poster counts only when it is non-null and not the word null in any letter case;
			// for example, "NULL" is also treated as absent.
			hasPoster = pster != null && !pster.equalsIgnoreCase("null");
			if (hasPoster) {
				String pst = DownloadItemBase.getString2("poster", exam);
				if (pst != null && pst.equals("null"))
					pst = null;
				pst = DownloadItemBase.getPosterFileName(exam);
				String posterUrl = DownloadItemBase.getPosterUrl(exam);
				RaldaLiaApp.searchModel.showFile(pst, posterUrl, thumb, null);
			}
			// The two icons carry the exam code as their tag; no click listener is attached to
			// them here.
			list.setTag(code);
			anal.setTag(code);
			view.setTag(exam);
			view.setOnClickListener(new ExamItemClickListener(this));
			return view;
		}

		@Override
		final public boolean isStopped() {
			return false;
		}

		@Override
		final public void onComplete() {
			ExamsFragment fragment = ExamsFragment.this;
			// When the sequencer added no rows, the no-exams view fills the holder.
			if (fragment.examsHolder.getChildCount() == 0) {
				View empty = UiHelper.createErrorView(fragment.getHostActivity(), R.string.str_no_exams);
				fragment.examsHolder.addView(empty);
			}

		}
	}
}
