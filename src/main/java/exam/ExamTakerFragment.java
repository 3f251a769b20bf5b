/*
 * Runs a quiz over a static array of JSON questions. A setup screen (bindExamInfo) shows the
 * exam's settings and its publish windows, startExam shuffles the questions and starts, and goNext
 * and goPrevious walk through them, each shown by a question fragment built from its "Type".
 * Settings, the questions, the answers map and the phase are static fields shared with the dialogs
 * and runnables; applySettings fills them from exam JSON and resetState restores the defaults.
 * Each answer is saved under its question code while the correct and wrong counts and the points
 * are kept in step. At the end submitExam stores the result on the device or posts it to the
 * server, and showResultsDialog offers closing, retrying or solving the wrong answers.
 */
package exam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.PostListFragment;
import app.config.DownloadItemBase;
import app.config.ExamScreen;
import app.config.FragmentRouterActivity;
import app.json.JsonUtils;
import app.messenger.MessagePostView;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.question.QuestionFragments.BaseQuestionTakeFragment;
import app.sida.ui.ItemDatabase;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.sida.ui.ViewUtils;
import app.storage.ContextCallback;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ExamTakerFragment extends PostListFragment {
	/**
	 * Values for the static phase field: READY means the next goNext shows a question without
	 * saving one, SHOWING means a question is on screen and its answer must be saved before moving
	 * on, and EXAM_ENDED makes goNext, goPrevious and both timers do nothing.
	 */
	private static final int PHASE_READY_NEXT_QUESTION = 1;
	private static final int PHASE_SHOWING_QUESTION = 2;
	private static final int PHASE_EXAM_ENDED = 3;
	/**
	 * Exam state is static, so the dialog buttons and a new fragment instance see the same values;
	 * onDestroy clears only examData, questions and answers, and the settings stay until
	 * resetState.
	 */
	public static String examCode = null;
	public static JSONObject examData = null;
	/**
	 * Maps each question code to its saved answer object. An answer with a "correct" key counts as
	 * correct; any other answer, including an empty object, counts as wrong or skipped.
	 */
	public static JSONObject answers = null;
	public static JSONObject[] questions = null;
	public static int phase = PHASE_EXAM_ENDED;
	public View setupView;
	public int points = 0;
	/**
	 * The 1-based position of the last question: goNext ends the exam when currentIndex reaches
	 * it. applySettings replaces -1 with the question count.
	 */
	public static int questionLimit = -1; // -1 == all
	/**
	 * Values of 1 or more make an empty answer be stored as skipped instead of counted wrong; see
	 * saveAnswer.
	 */
	public static int negativePoints = -1;
	/**
	 * At 0 or below results are stored only on the device; above 0 they are sent to the server and
	 * attempts are counted per publish window.
	 */
	public static int tryLimit = -1; // -1 == infinity
	public static int timerMinutes = -1; // -1 == none
	/**
	 * Used only when timerMinutes is off; the bar then counts down these seconds for each
	 * question.
	 */
	public static int questionSeconds = -1; // -1 == none
	public static boolean answerImmediately = false;
	public static boolean allowNavigate = true;
	public static boolean shuffleQuestions = false;
	public static boolean showProgress = true;
	public static boolean showResults = true;
	public static boolean solveWrongs = true;
	public static boolean leaveEmpty = true;
	public static String currentCode = null;
	public ProgressBar timerBar;
	/**
	 * Runs the countdown ticks and the delayed question changes on the looper of the thread that
	 * created the fragment.
	 */
	public final Handler handler = new Handler();
	/**
	 * The per-question countdown now scheduled, kept so showQuestion can cancel it before starting
	 * the next one.
	 */
	public Runnable questionTimer;
	public int totalCount = 0;
	/**
	 * 1-based position of the question on screen, 0 before the first. showQuestion raises it when
	 * moving forward and goPrevious lowers it, so questions[currentIndex] is the next question and
	 * questions[currentIndex - 1] is the current one.
	 */
	public int currentIndex = 0;
	public int correctCount = 0;
	public int wrongCount = 0;
	public TextView countView;
	public TextView positionView;
	public TextView correctsView;
	public TextView wrongsView;
	public TextView pointsView;
	public Button nextButton;
	public Button prevButton;
	public View progressHolder;
	/**
	 * Fragment of the question on screen; saveAnswer, goPrevious and the answerImmediately checks
	 * all read its state.
	 */
	public BaseQuestionTakeFragment questionFragment;

	/**
	 * Moves forward. From READY it shows questions[currentIndex]; from SHOWING it saves the answer
	 * and then either ends the exam at the last position or shows the next question. With
	 * questionLimit 3 the positions go 1, 2, 3, and the fourth call submits. When
	 * answerImmediately is on and the question is not locked, the answer is marked first, and the
	 * move waits questionFragment.previewHeight milliseconds with both buttons disabled.
	 */
	public final void goNext() {
		if (phase == PHASE_EXAM_ENDED) {
			return;
		}

		JSONObject currentQuestion = null;
		if (phase == PHASE_READY_NEXT_QUESTION) {
			phase = PHASE_SHOWING_QUESTION;
			currentQuestion = questions[currentIndex];
			showQuestion(currentQuestion, true);
			return;
		}

		// currentIndex equals the position of the question on screen, so this is the last allowed
		// question.
		if (currentIndex == questionLimit) {
			if (!saveAnswer()) {
				BaseApplication.showLongToast("You Must Answer The Question");
				return;
			}

			// The phase ends before the delay, so a timer tick during the marking preview does
			// nothing.
			phase = PHASE_EXAM_ENDED;
			if (answerImmediately && !questionFragment.answerLocked) {
				nextButton.setEnabled(false);
				prevButton.setEnabled(false);
				questionFragment.markAnswers();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						phase = PHASE_EXAM_ENDED;
						if (!submitExam()) {
							return;
						}

						showResultsDialog();
					}

				}, questionFragment.previewHeight);
				return;

			} else {
				phase = PHASE_EXAM_ENDED;
				if (!submitExam()) {
					return;
				}

				showResultsDialog();
				return;
			}

		} else if (phase == PHASE_SHOWING_QUESTION) {
			// A refused empty answer keeps the same question on screen.
			if (!saveAnswer()) {
				BaseApplication.showLongToast("You Must Answer The Question");
				return;
			}

		} else {
			return;
		}
		// The buttons stay disabled until showQuestion enables them again for the next question.
		if (answerImmediately && !questionFragment.answerLocked) {
			nextButton.setEnabled(false);
			prevButton.setEnabled(false);
			questionFragment.markAnswers();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					JSONObject nextQuestion = questions[currentIndex];
					showQuestion(nextQuestion, true);
				}

			}, questionFragment.previewHeight);
			return;
		}
		currentQuestion = questions[currentIndex];
		showQuestion(currentQuestion, true);
	}

	/**
	 * Copies the exam settings from setupData and keeps the current value for any key it lacks.
	 * Numbers of 0 or below become -1, meaning off or unlimited. The question count is bounded by
	 * the loaded questions: qcount 50 with 20 questions gives questionLimit and totalCount 20.
	 * Returns at once on null, so the earlier settings stay.
	 */
	public final void applySettings(JSONObject setupData) {
		if (setupData == null) {
			return;
		}
		int timer = timerMinutes;
		if (setupData.has("timer")) {
			timer = DownloadItemBase.getInt("timer", setupData);
		}
		timerMinutes = timer;
		if (timerMinutes <= 0) {
			timerMinutes = -1;
		}
		int qtimer = questionSeconds;
		if (setupData.has("qtimer")) {
			qtimer = DownloadItemBase.getInt("qtimer", setupData);
		}
		questionSeconds = qtimer;
		if (questionSeconds <= 0) {
			questionSeconds = -1;
		}
		int limit = questionLimit;
		if (setupData.has("qcount")) {
			limit = DownloadItemBase.getInt("qcount", setupData);
		}
		questionLimit = limit;
		if (questionLimit <= 0) {
			questionLimit = -1;
		}
		// -1 means all questions, which can only be resolved once questions are loaded; otherwise
		// questionLimit and totalCount stay -1.
		if (questionLimit == -1) {
			if (questions != null) {
				questionLimit = questions.length;
			}
		}
		// A count above the loaded questions is cut to them.
		if (questions != null && questionLimit > questions.length) {
			questionLimit = questions.length;
		}
		totalCount = questionLimit;
		int tryCount = tryLimit;
		if (setupData.has("try")) {
			tryCount = DownloadItemBase.getInt("try", setupData);
		}
		tryLimit = tryCount;
		if (tryLimit <= 0) {
			tryLimit = -1;
		}
		int negPoints = negativePoints;
		if (setupData.has("negative_points")) {
			negPoints = DownloadItemBase.getInt("negative_points", setupData);
		}
		negativePoints = negPoints;
		if (negativePoints <= 0) {
			negativePoints = -1;
		}
		boolean answer = answerImmediately;
		if (setupData.has("qanswer")) {
			answer = DownloadItemBase.getBoolean("qanswer", setupData);
		}
		answerImmediately = answer;
		boolean navigate = allowNavigate;
		if (setupData.has("navigate")) {
			navigate = DownloadItemBase.getBoolean("navigate", setupData);
		}
		allowNavigate = navigate;
		boolean shuffle = shuffleQuestions;
		if (setupData.has("shuffle")) {
			shuffle = DownloadItemBase.getBoolean("shuffle", setupData);
		}
		shuffleQuestions = shuffle;
		boolean progressEnabled = showProgress;
		if (setupData.has("show_progress")) {
			progressEnabled = DownloadItemBase.getBoolean("show_progress", setupData);
		}
		showProgress = progressEnabled;
		boolean resultsEnabled = showResults;
		if (setupData.has("show_results")) {
			resultsEnabled = DownloadItemBase.getBoolean("show_results", setupData);
		}
		showResults = resultsEnabled;
		boolean wrongsEnabled = solveWrongs;
		if (setupData.has("solve_wrongs")) {
			wrongsEnabled = DownloadItemBase.getBoolean("solve_wrongs", setupData);
		}
		solveWrongs = wrongsEnabled;
		boolean leaveEmptyEnabled = leaveEmpty;
		if (setupData.has("leave_empty")) {
			leaveEmptyEnabled = DownloadItemBase.getBoolean("leave_empty", setupData);
		}
		leaveEmpty = leaveEmptyEnabled;
	}

	/**
	 * Displays nextQuestion by replacing the question container with a fragment built for its
	 * "Type". When forward is true it advances currentIndex and the position labels; when going
	 * back, goPrevious has already moved them. A question without a type is skipped in the same
	 * direction. Answered questions are locked when answerImmediately or showProgress is on, and
	 * in per-question timer mode the bar is refilled and a fresh countdown starts.
	 */
	public final void showQuestion(JSONObject nextQuestion, boolean forward) {
		String type = JsonUtils.getString("Type", nextQuestion);
		// currentCode is set even for a question that is about to be skipped.
		currentCode = JsonUtils.getString("code", nextQuestion);
		if (type == null) {
			if (forward) {
				// The skipped question still takes its slot. As the first question, nothing is
				// on screen yet, so the next one is shown without saving.
				if (currentIndex == 0) {
					phase = PHASE_READY_NEXT_QUESTION;
				}
				currentIndex++;
				goNext();
			} else {
				goPrevious();
			}
			return;
		}
		if (forward) {
			currentIndex++;
			String count = currentIndex + "/" + totalCount;
			positionView.setText(currentIndex + "");
			countView.setText(count);
		}
		questionFragment = UiHelper.createQuestion(type);
		nextButton.setEnabled(true);
		prevButton.setEnabled(true);
		// A question already in answers opens locked, so goNext and goPrevious move on from it
		// without marking it again and without the delay.
		if (answerImmediately || showProgress) {
			if (currentCode != null) {
				if (answers.has(currentCode)) {
					questionFragment.answerLocked = true;
				}
			}

		}
		questionFragment.setQuestion(nextQuestion);
		if (timerBar.getVisibility() == View.VISIBLE) {
			// Matches only the per-question mode set up by startExam. With an overall timer the
			// bar's max is timerMinutes * 60 and timerTask drives it instead.
			if (timerMinutes <= 0 && timerBar.getMax() == questionSeconds) {
				timerBar.setMax(questionSeconds);
				timerBar.setProgress(questionSeconds);
				timerBar.setProgressDrawable(BaseApplication.getAppInstance().getDrawable(R.drawable.widget_progressbar_line_green_5dp_thik));
				// The previous question's countdown stops, so only one drains the bar.
				handler.removeCallbacks(questionTimer);
				questionTimer = new Runnable() {
					private boolean passedHalf = false;

					@Override
					public void run() {
						if (phase == PHASE_EXAM_ENDED) {
							return;
						}
						// Each tick takes one second off the bar.
						final int pg = timerBar.getProgress() - 1;
						timerBar.setProgress(pg);
						// Time is up for this question: goNext moves on, or ends the exam after the
						// last one.
						if (pg <= 0) {
							passedHalf = false;
							timerBar.setProgressDrawable(BaseApplication.getAppInstance()
								.getDrawable(R.drawable.widget_progressbar_line_green_5dp_thik));
							goNext();
							return;
						}

						// The bar turns red once a quarter of the time is left: with 20 seconds,
						// at 5 remaining. The flag keeps the drawable from being set again on
						// every tick.
						if (!passedHalf) {
							if (timerBar.getMax() / 4 >= pg) {
								passedHalf = true;
								timerBar.setProgressDrawable(BaseApplication.getAppInstance()
									.getDrawable(R.drawable.widget_progressbar_line_red_5dp_thik));
							}
						}
						handler.postDelayed(this, 1000);
					}

				};
				handler.postDelayed(questionTimer, 1000);
			}
		}
		// replace removes the previous question's fragment from the container before adding the
		// new one.
		getParentFragmentManager().beginTransaction()
			.replace(R.id.Frm_ExamQuestionViewer, questionFragment, "ExamTaker-Question-Showing-Route")
			.commit();

	}

	/**
	 * Steps back one question when navigation is allowed and the position is past 1. The current
	 * answer is saved only if the question already has one stored, so an unanswered question can
	 * be left without answering it. After the decrement it shows questions[currentIndex - 1]: from
	 * position 3 it shows questions[1] at position 2. showQuestion gets forward false, so it does
	 * not count up again.
	 */
	public final void goPrevious() {
		if (phase == PHASE_EXAM_ENDED) {
			return;
		}

		if (!allowNavigate) {
			return;
		}

		if (currentIndex == 1) {
			BaseApplication.showLongToast("No More Questions To View");
			return;
		}

		// A stored answer that cannot be replaced, because the new one is empty and leaveEmpty is
		// off, blocks the move.
		if (questionFragment.questionCode != null) {
			if (answers.has(questionFragment.questionCode)) {
				if (!saveAnswer()) {
					BaseApplication.showLongToast("You Must Answer The Question");
					return;
				}
			}
		}
		currentIndex--;
		String count = currentIndex + "/" + totalCount;
		positionView.setText(currentIndex + "");
		countView.setText(count);
		if (answerImmediately && !questionFragment.answerLocked) {
			nextButton.setEnabled(false);
			prevButton.setEnabled(false);
			questionFragment.markAnswers();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					JSONObject nextQuestion = questions[currentIndex - 1];
					showQuestion(nextQuestion, false);
				}

			}, questionFragment.previewHeight);
		} else {
			JSONObject nextQuestion = questions[currentIndex - 1];
			showQuestion(nextQuestion, false);
		}

	}

	/**
	 * Stores the question fragment's answer under the question's code and updates the correct and
	 * wrong counters and the points. Returns false only for an empty answer while leaveEmpty is
	 * off. A question without a code is accepted and nothing is stored.
	 */
	public final boolean saveAnswer() {
		String qCode = JsonUtils.getString("code", questionFragment.question);
		if (qCode != null) {
			JSONObject ans = questionFragment.buildAnswer();
			// An empty answer is refused unless leaveEmpty allows it; the stored answer stays.
			if (ans == null && !leaveEmpty) {
				return false;
			}
			// The earlier tally for this question is undone first, so answering a question again
			// never counts it twice. A question skipped while negativePoints is set was never
			// counted.
			if (answers.has(qCode)) {
				JSONObject past = JsonUtils.getObject(qCode, answers);
				if (past.has("correct")) {
					correctCount--;
					correctsView.setText(correctCount + "");
					updatePoints();
				} else if (past.length() > 0 || negativePoints < 1) {
					wrongCount--;
					wrongsView.setText(wrongCount + "");
					updatePoints();
				}
			}
			// With negativePoints set, an empty answer is kept as an empty object and counted as
			// neither correct nor wrong.
			if (ans == null) {
				if (negativePoints >= 1) {
					answers = JsonUtils.put(answers, qCode, new JSONObject());
					return true;
				}
			}
			// Otherwise an empty answer is stored as an empty object and counted as wrong.
			if (ans == null) {
				ans = new JSONObject();
			}
			answers = JsonUtils.put(answers, qCode, ans);
			if (ans.has("correct")) {
				correctCount++;
				correctsView.setText(correctCount + "");
				updatePoints();
			} else {
				wrongCount++;
				wrongsView.setText(wrongCount + "");
				updatePoints();
			}
		}
		return true;
	}

	/**
	 * Saves the finished exam and returns true only when the caller should show the results now.
	 * Without an exam code nothing is saved. With tryLimit off, the counts and answers are stored
	 * as a local Exam_Results item. Otherwise they are posted to the server for the exam's
	 * in-progress result record; that path returns false, because the response callback shows the
	 * results itself.
	 */
	public final boolean submitExam() {
		if (examCode == null) {
			return true;
		}
		if (tryLimit <= 0) {
			// The "local_save" flag marks a result that is kept only on the device.
			JSONObject post = JsonUtils.put(new JSONObject(), "local_save", 1);
			post = JsonUtils.put(post, "count", totalCount);
			post = JsonUtils.put(post, "corrects", correctCount);
			post = JsonUtils.put(post, "wrongs", wrongCount);
			post = JsonUtils.put(post, "points", points);
			if (answers != null) {
				post = JsonUtils.put(post, "answers", answers.toString());
			}
			JSONObject Exam_Resault = new JSONObject();
			String code = ItemDatabase.newCode("res");
			Exam_Resault = ItemDatabase.createItem(code, examCode, "Exam_Results", post.toString());
			getExamHost().saveObject(null, Exam_Resault);
			return true;
		}
		Context appContext = BaseApplication.appContext;
		// Without a network nothing is sent and false is returned; the dialog's retry button calls
		// submitExam again.
		if (!DeviceUtils.isNetworkConnected()) {
			AlertDialog.Builder dialog = UiHelper.createNoConnectionDialog(getActivity());
			dialog.setTitle(R.string.str_warning);
			String msg = ViewUtils.newBuilderWith(BaseApplication.getStringOrEmpty(R.string.str_no_connection), "\n")
				.append(BaseApplication.getStringOrEmpty(R.string.messenger_exam_warning_data_not_saved_on_server)).toString();
			msg = ViewUtils.newBuilderWith(msg, "\n").append(BaseApplication.getStringOrEmpty(R.string.messenger_exam_warning_try_count_will_lose)).toString();
			msg = ViewUtils.newBuilderWith(msg, "\n\n").append(BaseApplication.getStringOrEmpty(R.string.messenger_exam_turn_on_net_and_try_again)).toString();
			dialog.setMessage(msg);
			dialog.setPositiveButton(R.string.str_retry, (new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dia, int arg1) {
					if (submitExam()) {
						showResultsDialog();
					}

				}

			}));
			dialog.create().show();
			return false;

		}
		// The server post needs the code of the exam's in-progress result record; without such a
		// record the save fails with a toast.
		String ecode = examCode;
		JSONObject query = queryResults(ecode, getExamHost().database.contentLike("inprogress"));
		if (query.has("code")) {
			String code = JsonUtils.getString("code", query);
			JSONObject post = JsonUtils.put(new JSONObject(), "ExamResults[code]", code);
			post = JsonUtils.put(post, "ExamResults[count]", totalCount);
			post = JsonUtils.put(post, "ExamResults[corrects]", correctCount);
			post = JsonUtils.put(post, "ExamResults[wrongs]", wrongCount);
			post = JsonUtils.put(post, "ExamResults[points]", points);
			if (answers != null) {
				post = JsonUtils.put(post, "ExamResults[answers]", answers.toString());
			}
			String url = ((FragmentRouterActivity)getActivity()).getApi().buildSaveResultUrl(examCode);
			RequestTask task = ApiClientBase.createTaskWithCallback(null);
			task.setFormData(post);
			task.progressDialog = UiHelper.createLoadingDialog(getActivity());
			task.listener = new ContextCallback(getActivity()) {
				@Override
				public void onText(String result) {
					JSONObject resultData = JsonUtils.getObject("save", JsonUtils.parse(result));
					if (resultData == null) {
						BaseApplication.showLongToast("Exam Resault Saving Failed " + "\n\n" + result);
						return;
					}
					// The record returned under "save" is stored locally through saveObject before
					// the results are shown.
					RaldaLiaApp.syncAllowed = true;
					getExamHost().saveObject(null, resultData);
					showResultsDialog();
				}

				@Override
				public void onBytes(byte[] result) {
				}
			};
			task.execute(url);
		} else {

			BaseApplication.showLongToast("Exam Save Failed");
			return false;
		}
		// The result arrives later in onText, so the caller must not show the dialog now.
		return false;
	}

	/**
	 * Fills the setup screen from examData: title, description, question count, timers, attempts
	 * and navigation, a button counting finished results, one row per publish window, the general
	 * start button and the ranking link. Returns before touching any view when examData or its
	 * code is missing. A publish row is enabled only while the current time lies in its window
	 * and, when attempts are counted, while fewer finished results than its try value fall inside
	 * that window.
	 */
	public final void bindExamInfo() {
		if (examData == null) {
			return;
		}
		examCode = JsonUtils.getString("code", examData);

		if (examCode == null) {
			return;
		}

		String minute = BaseApplication.getStringOrEmpty(R.string.str_minute);
		String second = BaseApplication.getStringOrEmpty(R.string.str_second);
		String unknown = BaseApplication.getStringOrEmpty(R.string.str_unknown);
		String non = BaseApplication.getStringOrEmpty(R.string.str_non);
		String has = BaseApplication.getStringOrEmpty(R.string.str_has);
		String infinite = BaseApplication.getStringOrEmpty(R.string.str_infinity);

		String str = BaseApplication.getStringOrEmpty(R.string.str_exam);
		TextView titleView = setupView.findViewById(R.id.TxtExamTitle);
		if (examData.has("title")) {
			str = JsonUtils.getString("title", examData);
			if (str == null) {
				str = BaseApplication.getStringOrEmpty(R.string.str_exam);
			}
		}
		if (str.length() == 0) {
			str = BaseApplication.getStringOrEmpty(R.string.str_exam);
		}
		titleView.setText(str);
		TextView txtView = setupView.findViewById(R.id.TxtExamAbout);
		str = "";
		if (examData.has("text")) {
			str = JsonUtils.getString("text", examData);
			if (str == null) {
				str = "";
			}
		}
		// At this point str is empty unless examData has a "text" key, so a missing description
		// hides the field.
		if (str.length() == 0) {
			txtView.setVisibility(View.GONE);
		} else {
			txtView.setText(str);

		}
		// A count of 0 or less, or a missing one, shows the unknown text.
		TextView qcountView = (TextView)setupView.findViewById(R.id.TxtQCount);
		if (examData.has("qcount")) {
			int qcount = JsonUtils.getInt("qcount", examData);
			if (qcount > 0) {
				unknown = qcount + "";
			}
		}
		qcountView.setText(unknown);
		TextView timerView = setupView.findViewById(R.id.TxtExamTimer);
		if (examData.has("timer")) {
			int timer = JsonUtils.getInt("timer", examData);
			if (timer > 0) {
				timerView.setText(timer + " " + minute);

			} else {
				timerView.setText(non);
			}
		} else {
			timerView.setText(non);
		}
		TextView qtimerView = (TextView)setupView.findViewById(R.id.TxtExamQTimer);
		if (examData.has("qtimer")) {
			int qtimer = JsonUtils.getInt("qtimer", examData);
			if (qtimer > 0) {
				qtimerView.setText(qtimer + " " + second);

			} else {
				qtimerView.setText(non);
			}
		} else {
			qtimerView.setText(non);
		}
		TextView trycountView = (TextView)setupView.findViewById(R.id.TxtExamTryCount);
		if (examData.has("try")) {
			int trycount = JsonUtils.getInt("try", examData);
			if (trycount > 0) {
				String tryStr = trycount + "";
				// A single attempt is shown with the str_non text, as in the publish rows.
				if (trycount == 1) {
					tryStr = non;
				}
				trycountView.setText(tryStr);
			} else {
				trycountView.setText(infinite);
			}

		} else {
			trycountView.setText(infinite);
		}

		TextView navView = (TextView)setupView.findViewById(R.id.TxtExamNavigation);
		if (examData.has("navigate")) {
			boolean nav = JsonUtils.getBoolean("navigate", examData);
			if (nav) {
				navView.setText(has);

			} else {
				navView.setText(non);
			}

		} else {
			navView.setText(non);
		}
		String ecode = examCode;
		// Finished results are those whose content does not match "inprogress". A single record
		// with a "code" key is wrapped, so length() counts it as one.
		JSONObject inprogress = queryResults(ecode, getExamHost().database.contentNotLike("inprogress"));
		if (inprogress.has("code")) {
			String code = JsonUtils.getString("code", inprogress);
			inprogress = JsonUtils.put(new JSONObject(), code, inprogress.toString());
		}
		Button results = setupView.findViewById(R.id.BtnViewExamResults);
		String s = BaseApplication.getStringOrEmpty(R.string.str_viewing);
		s = ViewUtils.newBuilderWith(s, " ").append(inprogress.length()).append(" ").toString();
		results.setText(ViewUtils.newBuilder(s).append(BaseApplication.getStringOrEmpty(R.string.str_result)).toString());
		if (inprogress.length() == 0) {
			results.setEnabled(false);
		} else {
			results.setOnClickListener(new ResultsComingSoonListener());
		}
		LinearLayout publishHolder = (LinearLayout) findViewByIdCompat(R.id.linearLayout_PublishHolder);
		publishHolder.removeAllViews();
		if (examData.has("publish_dates")) {
			JSONObject pub = JsonUtils.getObject("publish_dates", examData);
			if (pub != null && pub.length() != 0) {
				String[] pubKeys = JsonUtils.keys(pub);
				if (pubKeys == null || pubKeys.length == 0) {
					publishHolder.setVisibility(View.GONE);
				} else {
					for (String pubKey : pubKeys) {
						JSONObject publishI = JsonUtils.getObject(pubKey, pub);
						if (publishI == null || publishI.length() == 0) {
							continue;
						}
						View view_publish = getInflater().inflate(R.layout.fallon_messenger_pattern_publish_view, null);
						TextView txtView_date_time = view_publish.findViewById(R.id.TxtExecTime);
						String fromD = JsonUtils.getString("from_day", publishI);
						String toD = JsonUtils.getString("to_day", publishI);
						String fromH = JsonUtils.getString("from_hour", publishI);
						String toH = JsonUtils.getString("to_hour", publishI);
						// A window without its own try value falls back to tryLimit; 0 or below
						// means unlimited attempts.
						int tcount = tryLimit;
						if (publishI.has("try")) {
							tcount = JsonUtils.getInt("try", publishI);
						}
						boolean unlimit = true;
						if (tcount <= 0) {
							unlimit = true;
						} else {
							// A missing start day falls back to this fixed date.
							String fd = "2020-01-01";
							if (fromD != null) {
								fd = fromD;
							}
							long from_time = -1;
							long to_time = -1;
							// The window is in seconds. Day-only bounds run from the start of the
							// first day to the end of the last, 86400 seconds later, and the hours
							// narrow either end.
							if (fromH == null && toH == null) {
								String dd = fd;
								if (toD != null) {
									dd = toD;
								}
								from_time = StringUtils.parseTime("yyyy-MM-dd", fd);
								to_time = StringUtils.parseTime("yyyy-MM-dd", dd) + 86400;
							} else if (fromH != null && toH != null) {
								String dd = fd;
								if (toD != null) {
									dd = toD;
								}
								from_time = StringUtils.parseTime("yyyy-MM-dd HH:mm", fd + " " + fromH);
								to_time = StringUtils.parseTime("yyyy-MM-dd HH:mm", dd + " " + toH);
								// When toD is missing, dd is fd itself, and an end at or before
								// the start moves to the next day, so 22:00 to 02:00 spans
								// midnight.
								if (dd == fd) {
									if (to_time <= from_time) {
										to_time += 86400;
									}
								}
							} else if (fromH != null) {
								String dd = fd;
								if (toD != null) {
									dd = toD;
								}
								from_time = StringUtils.parseTime("yyyy-MM-dd HH:mm", fd + " " + fromH);
								to_time = StringUtils.parseTime("yyyy-MM-dd", dd) + 86400;
							} else if (toH != null) {
								String dd = fd;
								if (toD != null) {
									dd = toD;
								}
								from_time = StringUtils.parseTime("yyyy-MM-dd", fd);
								to_time = StringUtils.parseTime("yyyy-MM-dd HH:mm", dd + " " + toH);

							}
							// Only finished results created inside the window count toward its try
							// limit.
							String where = "_create >= " + from_time + " AND _create <= " + to_time;

							where = ViewUtils.newBuilderWith(where, " AND ").append(getExamHost().database.contentNotLike("inprogress")).toString();
							JSONObject inprog = queryResults(examCode, where);
							// Starting is allowed while the finished results in the window are fewer
							// than tcount. A lone record (one with a "code" key) counts as one.
							unlimit = (inprog.has("code") ? 1 : inprog.length()) < tcount;
						}
						long ts = System.currentTimeMillis() / 1000;
						try {
							Date date1 = new Date();
							date1.setTime(ts * 1000);
							SimpleDateFormat hourF = new SimpleDateFormat("HH");
							int hourN = Integer.parseInt(hourF.format(date1));
							SimpleDateFormat minuteF = new SimpleDateFormat("mm");
							int minuteN = Integer.parseInt(minuteF.format(date1));
						} catch (Exception err) {

						}
						// Starts enabled only with unlimited attempts; each branch below that has
						// a day replaces the value.
						boolean enabled = tcount <= 0;
						String sfrom = ViewUtils.appendResourceText(R.string.str_from_date, new StringBuilder(), " ");
						String sto = ViewUtils.appendResourceText(R.string.str_to_date, new StringBuilder(), " ");
						String sfromt = ViewUtils.appendResourceText(R.string.str_from_time, new StringBuilder(), " ");
						String stot = ViewUtils.appendResourceText(R.string.str_to_time, new StringBuilder(), " ");
						String date_time = "";
						try {
							// Builds the label and decides enabled for four cases: only a start
							// day, no days, only an end day, or both.
							if (fromD == null || toD == null) {
								if (fromD != null) {
									String fill = sfrom;
									date_time = ViewUtils.concatThree(date_time, fill, fromD);
									if (fromH != null) {
										date_time = ViewUtils.concatFour(date_time, " ", sfromt, fromH);
									}
									if (toH != null) {
										date_time = ViewUtils.concatFour(date_time, " ", stot, toH);
									}
									// Before the start day has begun the row is disabled; after
									// that isInWindow checks the hours.
									long fromTime = StringUtils.parseTime("yyyy-MM-dd", fromD) + 1;
									if (fromTime <= ts) {
										enabled = StringUtils.isInWindow(fromD, null, fromH, toH, ts, timerMinutes);
									} else {
										enabled = false;
									}

								} else {
									// With no days, only the hours limit the window, and only when
									// attempts are counted.
									if (toD == null) {
										if (tcount > 0) {
											enabled = StringUtils.isInWindow("2020-01-01", null, fromH, toH, ts, timerMinutes);
										}
										date_time = non;
									} else {
										String fill = sto;
										date_time = ViewUtils.concatThree(date_time, fill, toD);
										if (fromH != null) {
											date_time = ViewUtils.concatFour(date_time, " ", sfromt, fromH);
										}
										if (toH != null) {
											date_time = ViewUtils.concatFour(date_time, " ", stot, toH);
										}
										// The end day lasts until its last second; after that the
										// row is disabled.
										long fromTime = StringUtils.parseTime("yyyy-MM-dd", toD) + 86400 - 1;
										if (fromTime > ts) {
											enabled = StringUtils.isInWindow(null, toD, fromH, toH, ts, timerMinutes);
										} else {
											enabled = false;
										}

									}

								}

							} else {
								if (fromD.equals(toD)) {
									String fill = sfrom;
									date_time = ViewUtils.concatThree(date_time, fill, fromD);
									if (fromH != null) {
										date_time = ViewUtils.concatFour(date_time, " ", sfromt, fromH);
									}
									if (toH != null) {
										date_time = ViewUtils.appendFour(new StringBuilder(), date_time, " ", stot, toH);
									}
								} else {
									String fill = sfrom;
									date_time = ViewUtils.concatThree(date_time, fill, fromD);
									if (fromH != null) {
										date_time = ViewUtils.concatFour(date_time, " ", sfromt, fromH);
									}
									fill = sto;
									date_time = ViewUtils.concatFour(date_time, " ", fill, toD);
									if (toH != null) {
										date_time = ViewUtils.appendFour(new StringBuilder(), date_time, " ", stot, toH);
									}
								}

								// Outside the span from the start day's first second to the end
								// day's last second, the row is disabled without checking the
								// hours.
								long fromTime = StringUtils.parseTime("yyyy-MM-dd", fromD) + 1;
								long toTime = StringUtils.parseTime("yyyy-MM-dd", toD) + 86400 - 1;
								if (fromTime > ts || ts > toTime) {
									enabled = false;
								} else {
									enabled = StringUtils.isInWindow(fromD, toD, fromH, toH, ts, timerMinutes);
								}

							}

						} catch (Exception err) {
							// an unparsable date leaves the button state as it was
						}

						txtView_date_time.setText(date_time);
						String try_who_counter = "";
						if (tcount <= 0) {
							try_who_counter = infinite;
						} else if (tcount == 1) {
							try_who_counter = non;
						} else {
							try_who_counter = tcount + "";
						}
						TextView txt_counter = view_publish.findViewById(R.id.TxtTryCount);

						txt_counter.setText(try_who_counter);
						Button btn_start = view_publish.findViewById(R.id.BtnExamPublishExecute);
						// Rows with unlimited attempts start through CopyRunnable with the
						// window's data. Counted rows start through AppUtils, and only while
						// attempts remain.
						if (!enabled) {
							btn_start.setEnabled(false);
						} else {
							btn_start.setEnabled(true);
							if (tcount <= 0) {
								View.OnClickListener listen = new CopyRunnable(this, publishI);
								btn_start.setOnClickListener(listen);
							} else {
								if (!unlimit) {
									btn_start.setEnabled(false);
								} else {
									View.OnClickListener listen = new AppUtils(this, publishI);
									btn_start.setOnClickListener(listen);
								}

							}

						}

						publishHolder.addView(view_publish);
					}
					// Empty windows (an exam made without dates) show nothing, so the general start is offered.
					if (publishHolder.getChildCount() == 0) {
						publishHolder.setVisibility(View.GONE);
					}

				}
			} else {
				publishHolder.setVisibility(View.GONE);

			}
		} else {
			publishHolder.setVisibility(View.GONE);
		}
		Button execMyExam = setupView.findViewById(R.id.BtnExecMyExam);
		// Without visible publish rows the general start button is offered with examData and picks
		// its listener by tryLimit in the same way.
		if (publishHolder.getVisibility() != View.VISIBLE) {
			JSONObject data = examData;
			int tcount = tryLimit;
			execMyExam.setEnabled(true);
			execMyExam.setOnClickListener(tcount <= 0 ? new CopyRunnable(this, data) : new AppUtils(this, data));
			execMyExam.setVisibility(View.VISIBLE);

		} else {
			execMyExam.setVisibility(View.GONE);
		}
		Button viewRanking = setupView.findViewById(R.id.BtnViewExamRanking);
		// The ranking button opens the exam's stats_list address, with "/eid:" and the code
		// appended, through StringUtils.openUrl.
		if (showResults && examCode != null) {
			viewRanking.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View button) {
					JSONObject data = examData;
					String url = ((FragmentRouterActivity) getActivity()).getApi().buildExamUrl("stats_list");
					url += "/eid:" + examCode;
					StringUtils.openUrl(getActivity(), url);

				}

			});
		} else {
			viewRanking.setVisibility(View.GONE);
		}
		setupView.setVisibility(View.VISIBLE);
	}

	/**
	 * With showResults on, shows a results dialog. Close finishes the activity. Retry resets and
	 * returns to the setup screen, or starts again when there is no examData. A solve-wrongs
	 * button is added when there are wrong answers. With showResults off, it only asks whether to
	 * solve the wrong answers, or it finishes the activity.
	 */
	public final void showResultsDialog() {
		if (showResults) {
			View content = getInflater().inflate(R.layout.fallon_dialog_action_results_view, null);
			((TextView)content.findViewById(R.id.TxtActionIntelCount)).setText(totalCount + "");
			((TextView)content.findViewById(R.id.TxtActionIntelCorrect)).setText(correctCount + "");
			((TextView)content.findViewById(R.id.TxtActionIntelWrong)).setText(wrongCount + "");
			((TextView)content.findViewById(R.id.TxtActionIntelPoints)).setText(points + "");
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setIcon(R.drawable.icon_check);
			dialog.setTitle(R.string.str_questioning_dialog_results_title);
			dialog.setView(content);
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dia, int arg1) {
					ExamTakerFragment.this.getActivity().finish();
				}

			});
			dialog.setNeutralButton(R.string.str_retry_action, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dia, int arg1) {
					resetState();
					if (examData == null) {
						startExam();
					} else {
						applySettings(examData);
						bindExamInfo();
					}

				}

			});
			// A solve-wrongs round sets answerImmediately, so it never offers another one.
			if (solveWrongs && !answerImmediately) {

				final JSONObject[] wrongs = collectWrongAnswers();
				if (wrongs != null) {

					dialog.setNegativeButton(R.string.messenger_slove_worngs, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dia, int arg1) {
							// questions is replaced before resetState, so totalCount and
							// questionLimit come from the wrong answers and answers starts empty.
							questions = wrongs;
							resetState();
							answerImmediately = true;
							startExam();
						}

					});
				}
			}

			dialog.create().show();
		} else {
			if (solveWrongs && !answerImmediately) {

				final JSONObject[] wrongs = collectWrongAnswers();
				if (wrongs == null || wrongs.length == 0) {
					BaseApplication.showLongToast("No Wrongly Answered Question Founded");
					getActivity().finish();
					return;
				}
				final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setIcon(R.drawable.icon_check);
				dialog.setTitle(R.string.messenger_exam_solve_wrongs);
				dialog.setMessage(R.string.str_exam_solve_wrongs_ask);
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dia, int arg1) {
						questions = wrongs;
						resetState();
						answerImmediately = true;
						startExam();
					}

				});
				dialog.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dia, int arg1) {
						ExamTakerFragment.this.getActivity().finish();
					}

				});

				dialog.create().show();

			} else {
				getActivity().finish();

			}
		}

	}

	/**
	 * Starts the run: it shuffles if asked, sets up the timer bar, shows the progress panel and
	 * buttons, hides the setup view and shows the first question through goNext. An overall timer
	 * takes priority. The bar counts seconds, so 5 minutes gives a max of 300, and timerTask ticks
	 * it. Otherwise a per-question timer sets the max to questionSeconds, the value showQuestion
	 * checks for.
	 */
	public final void startExam() {
		// shuffle
		if (shuffleQuestions) {
			if (questions != null) {
				// Swaps length - 1 random pairs in place; i1 and i2 may be equal.
				for (int i = 0; i < questions.length - 1; i++) {
					int i1 = (int)(Math.random() * questions.length);
					int i2 = (int)(Math.random() * questions.length);
					JSONObject temp = questions[i1];
					questions[i1] = questions[i2];
					questions[i2] = temp;
				}
			}
		}

		if (timerMinutes >= 1) {
			timerBar.setMax(timerMinutes * 60);
			timerBar.setProgress(timerMinutes * 60);
			timerBar.setVisibility(View.VISIBLE);
		} else if (questionSeconds < 1) {
			timerBar.setVisibility(View.INVISIBLE);
		} else {
			timerBar.setMax(questionSeconds);
			timerBar.setProgress(questionSeconds);
			timerBar.setVisibility(View.VISIBLE);
		}
		if (showProgress) {
			progressHolder.setVisibility(View.VISIBLE);
		} else {
			progressHolder.setVisibility(View.GONE);
		}
		nextButton.setEnabled(true);
		if (allowNavigate) {
			prevButton.setEnabled(true);
		} else {
			prevButton.setEnabled(false);
		}
		nextButton.setVisibility(View.VISIBLE);
		prevButton.setVisibility(View.VISIBLE);
		// READY lets goNext show the first question without saving an answer.
		phase = PHASE_READY_NEXT_QUESTION;
		if (setupView != null) {
			setupView.setVisibility(View.INVISIBLE);
		}
		if (timerMinutes >= 1) {
			handler.postDelayed(timerTask, 1000);
		}
		goNext();
	}

	/**
	 * Returns the questions whose stored answer lacks "correct", including empty answers from
	 * skipped questions, in the order JsonUtils.keys gives for their codes. Questions without a
	 * code or without an answer are left out, and a code seen twice keeps the last question.
	 * Returns null, never an empty array, when answers is null or nothing is wrong.
	 */
	public static JSONObject[] collectWrongAnswers() {
		if (answers == null) {
			return null;
		}
		JSONObject wrongs = new JSONObject();
		for (JSONObject question : questions) {
			String code = JsonUtils.getString("code", question);
			if (code != null) {
				if (answers.has(code)) {
					JSONObject ans = JsonUtils.getObject(code, answers);
					if (ans != null) {
						if (!ans.has("correct")) { // wrong
							wrongs = JsonUtils.put(wrongs, code, question);
						}
					}

				}

			}
		}
		String[] orders = JsonUtils.keys(wrongs);
		if (orders == null) {
			return null;
		}
		if (orders.length == 0) {
			return null;
		}
		JSONObject[] sorted = new JSONObject[orders.length];
		int cc = 0;
		for (String order : orders) {
			JSONObject order_result = JsonUtils.getObject(order, wrongs);
			sorted[cc] = order_result;
			cc++;
		}
		return sorted;
	}

	/**
	 * Each remaining correct answer is worth ten points. Integer division drops leftover wrong
	 * answers: 7 correct and 5 wrong give (7 - 1) * 10 = 60. Enough wrong answers make the points
	 * negative.
	 */
	public final void updatePoints() {
		// every three wrong answers cancel one correct answer
		int correctsTen = (correctCount - Integer.valueOf(wrongCount / 3).intValue());
		int proc = correctsTen * 10;
		points = proc;
		pointsView.setText(points + "");
	}

	/**
	 * Looks up the exam's Exam_Results records that match whereFill and returns an empty object
	 * instead of null, so callers can use has() and length() directly.
	 */
	public final JSONObject queryResults(String examCode, String whereFill) {
		JSONObject examResults = getExamHost().queryRecord(examCode, "Exam_Results", whereFill);
		if (examResults == null) {
			return new JSONObject();

		}
		return examResults;
	}

	/**
	 * Restores the default settings and clears the counters and their labels.
	 */
	public final void resetState() {
		questionLimit = -1;
		negativePoints = -1;
		tryLimit = -1;
		timerMinutes = -1;
		questionSeconds = -1;
		answerImmediately = false;
		allowNavigate = true;
		shuffleQuestions = false;
		showProgress = true;
		showResults = true;
		solveWrongs = true;
		leaveEmpty = true;
		// Without loaded questions, totalCount and answers keep their old values.
		if (questions != null) {
			questionLimit = questions.length;
			totalCount = questions.length;
			answers = new JSONObject();
		}
		currentIndex = 0;
		correctCount = 0;
		wrongCount = 0;
		points = 0;
		// The label views must already be bound, as onViewReady binds them.
		countView.setText("");
		positionView.setText("");
		correctsView.setText("");
		wrongsView.setText("");
		pointsView.setText("");
	}

	/**
	 * These post-list callbacks do nothing for the exam.
	 */
	@Override
	public final void onPostSent(JSONObject examData) {
	}

	@Override
	public final void openChat(JSONObject examData) {
	}

	@Override
	public final void bindReplyHeader(TextView brandView, TextView subjectView, JSONObject examData) {
	}

	@Override
	public final void onBeforeRefresh() {
	}

	@Override
	public final MessagePostView createPostView(JSONObject examData) {
		return new app.galveren.MessagePostView((Activity) getActivity(), examData);
	}

	@Override
	public final MessagePostView decoratePostView(MessagePostView adapter) {
		return adapter;
	}

	/**
	 * Reloading does nothing.
	 */
	@Override
	public final Runnable createReloadTask() {
		return new NoOpRunnable();
	}

	@Override
	public final void onPostUpdated(JSONObject question, JSONObject answer) {
	}

	/**
	 * The host activity must be a FragmentRouterActivity; its session supplies the database used
	 * for queries and saves.
	 */
	public final DownloadItemBase getExamHost() {
		return ((FragmentRouterActivity)getActivity()).getSession();
	}

	public final ExamScreen getHostApi() {
		return (FragmentRouterActivity)getActivity();
	}

	@Override
	public final void onDestroy() {
		// Drops the static exam state so that the next session starts empty, and stops the timers.
		questions = null;
		answers = null;
		examData = null;
		// Passing null removes every pending tick and delayed question change on this handler.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.fallon_messenger_fragment_exam_taker;
	}

	/**
	 * Binds the exam views and hides the timer, the progress panel and both buttons until
	 * startExam shows them; the timer spinner stays hidden.
	 */
	@Override
	public final void onViewReady() {
		timerBar = (ProgressBar) findViewByIdCompat(R.id.PrgActionTimer);
		timerBar.setVisibility(View.INVISIBLE);
		Spinner spnTimer = (Spinner) findViewByIdCompat(R.id.spnActionTimer);
		spnTimer.setVisibility(View.GONE);
		progressHolder = findViewByIdCompat(R.id.Rel_Action_Progress_Holder);
		countView = (TextView) findViewByIdCompat(R.id.txt_action_progress_count);
		correctsView = (TextView) findViewByIdCompat(R.id.txt_action_progress_corrects);
		wrongsView = (TextView) findViewByIdCompat(R.id.txt_action_progress_wrongs);
		pointsView = (TextView) findViewByIdCompat(R.id.txt_action_progress_points);
		progressHolder.setVisibility(View.GONE);
		positionView = (TextView) findViewByIdCompat(R.id.txt_action_progress_position);
		positionView.setText("");
		nextButton = (Button) findViewByIdCompat(R.id.btnNextQuestioning);
		prevButton = (Button) findViewByIdCompat(R.id.btnPreviousQuestioning);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				goNext();
			}

		});
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				goPrevious();
			}

		});
		nextButton.setVisibility(View.INVISIBLE);
		prevButton.setVisibility(View.INVISIBLE);

		setupView = findViewByIdCompat(R.id.IncExamSetupViewer);
		postsContainer = (LinearLayout) findViewByIdCompat(R.id.linTempPostHolder);
	}

	/**
	 * Resets the state, applies the static examData settings, and then either shows the setup
	 * screen, when the exam has a code, or starts the run at once. resetState comes first so that
	 * applySettings starts from the defaults.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		resetState();
		applySettings(examData);
		examCode = DownloadItemBase.getCode(examData);
		if (examCode == null) {
			startExam();
		} else {
			bindExamInfo();
		}
		return getContentView();
	}

	/**
	 * Overall countdown, one tick per second. When the bar reaches 0 the exam ends without saving
	 * the question on screen, and the results are submitted and shown. The bar turns red with a
	 * quarter of the time left, e.g. at 150 of 600 seconds.
	 */
	public final Runnable timerTask = new Runnable() {
		private boolean passedHalf = false;

		@Override
		public void run() {
			if (phase == PHASE_EXAM_ENDED) {
				return;
			}
			final int pg = timerBar.getProgress() - 1;
			timerBar.setProgress(pg);
			if (pg <= 0) {
				phase = PHASE_EXAM_ENDED;
				passedHalf = false;
				timerBar.setProgressDrawable(BaseApplication.getAppInstance()
					.getDrawable(R.drawable.widget_progressbar_line_green_5dp_thik));
				if (submitExam()) {
					showResultsDialog();
				}
				return;
			}

			if (!passedHalf) {
				if (timerBar.getMax() / 4 >= pg) {
					passedHalf = true;
					timerBar.setProgressDrawable(BaseApplication.getAppInstance()
						.getDrawable(R.drawable.widget_progressbar_line_red_5dp_thik));
				}
			}
			handler.postDelayed(this, 1000);
		}

	};
}
