/*
 * Holds the exam being written in the static examJson, a map of question codes to question
 * objects, and lists it as numbered rows. Choosing a type in the add dialog or tapping a row opens
 * that type's form as a child fragment. Saving the form stores its question under its code, and
 * deleting drops it; both close the form and rebuild the list. The save button writes examJson as
 * text to currentFilePath. A blank path at inflation opens a file picker whose exam replaces
 * examJson.
 */
package exam;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.BaseFragment;
import app.config.DownloadItemBase;
import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.BaseResultActivity;
import app.paths.ResultHost;
import app.question.QuestionFragments;
import app.sida.ui.AppStorage;
import app.sida.ui.ItemDatabase;
import app.sida.ui.UiHelper;
import app.storage.StorageHelper;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * The exam file editor. examJson is the exam being written, a map of question code to question:
 * its questions are listed, one at a time is written or edited in the form of its type, and the
 * exam is saved as a ".fallon_eqc" file. In edit mode another screen hands in the questions and
 * reads examJson back once the editor closes.
 */
public class ExamFileCreatorFragment extends BaseFragment {
	/**
	 * Static, so setExamData can fill it before the fragment exists and other code can read it
	 * after the fragment is gone.
	 */
	public static JSONObject examJson = null;
	/**
	 * When null, saveExamFile makes a new path. When blank but not null, onLayoutInflated opens
	 * the picker. A successful pick sets it to the chosen file.
	 */
	public static String currentFilePath = null;
	public static boolean isEditMode = false;
	public static boolean isNewQuestionMode = false;

	/**
	 * The add dialog lists labels in this order and maps the chosen index back through this array,
	 * so every entry must match a branch in openQuestionForm.
	 */
	public static final String[] QUESTION_TYPES = {"MultipleChoise", "Correct-Wrong", "Filling", "Short-Answer", "Long-Answer", "Connecting"};

	public LinearLayout questionsHolder;
	public View questionSenderHolder;
	/**
	 * Set together with questionCode by openQuestionForm and cleared together by
	 * closeQuestionForm; a null questionCode means the open form is for a new question.
	 */
	public QuestionFragments.BaseQuestionSendFragment questionForm;
	public String questionCode;

	/**
	 * null resets the editor, {"action":"create"} starts an empty exam, and any other object is
	 * the question map to edit.
	 */
	public static void setExamData(JSONObject data) {
		// Cleared in every branch, so the editor never opens the picker straight after
		// setExamData, and the next save writes a new file.
		currentFilePath = null;
		if (data == null) {
			examJson = null;
			isEditMode = false;
			isNewQuestionMode = false;
		} else if ("create".equals(JsonUtils.getString("action", data))) {
			examJson = new JSONObject();
		} else {
			examJson = JsonUtils.copy(data);
		}
	}

	public final Activity getBaseActivity() {
		return getActivity();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.fallon_exam_file_creator;
	}

	@Override
	public final void onLayoutInflated() {
		questionsHolder = findViewByIdCompat(R.id.LinExamFileQuestions);
		questionSenderHolder = findViewByIdCompat(R.id.LinExamFileQuestionSender);
		// Covers a fragment shown without setExamData, or after setExamData(null).
		if (examJson == null) {
			examJson = new JSONObject();
		}

		findViewByIdCompat(R.id.BtnExamFileAddQuestion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				final String[] labels = new String[QUESTION_TYPES.length];
				for (int i = 0; i < labels.length; i++) {
					labels[i] = QuestionFragments.getQuestionTypeLabel(QUESTION_TYPES[i]);
				}
				UiHelper.createChoiceDialog(getActivity(), labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openQuestionForm(QUESTION_TYPES[which], null);
					}
				}).create().show();
			}
		});
		findViewByIdCompat(R.id.BtnExamFileSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				saveExamFile();
			}
		});
		findViewByIdCompat(R.id.BtnExamFileQuestionSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				// A null result shows a toast and returns, so the form stays open for the user to
				// correct.
				JSONObject question = questionForm.buildQuestion();
				if (question == null) {
					BaseApplication.showLongToast("Question Creation Failed, Check Your Data");
					return;
				}
				// An edited question keeps its code and replaces its old entry; a new one gets a
				// fresh "qst" code.
				examJson = JsonUtils.put(examJson, questionCode != null ? questionCode : ItemDatabase.newCode("qst"), question);
				closeQuestionForm();
			}
		});
		findViewByIdCompat(R.id.BtnExamFileQuestionDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				// A new question has no entry yet, so deleting it only discards the form.
				if (questionCode != null) {
					examJson.remove(questionCode);
				}
				closeQuestionForm();
			}
		});

		showQuestions();
		// A blank file path asks for the exam file to open.
		if (currentFilePath != null && currentFilePath.trim().length() == 0) {
			pickExamFile();
		}
	}

	public final void showQuestions() {
		// The list is rebuilt from scratch, so after a save, delete or load the rows match
		// examJson.
		questionsHolder.removeAllViews();
		String[] codes = JsonUtils.keys(examJson);
		// When no key array comes back, the list stays empty.
		if (codes == null) {
			return;
		}
		// Numbers follow key order and are not stored: the third key shows "3. <type label> :
		// <text>", and a question without text shows only "3. <type label>".
		int number = 1;
		for (final String code : codes) {
			final JSONObject question = JsonUtils.getObject(code, examJson);
			final String type = JsonUtils.getString("Type", question);
			String text = DownloadItemBase.getText(question);
			TextView row = (TextView) getInflater().inflate(android.R.layout.simple_list_item_1, questionsHolder, false);
			row.setText(number + ". " + QuestionFragments.getQuestionTypeLabel(type) + (text == null ? "" : " : " + text));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View item) {
					// type and code are captured per row, so each row opens its own question.
					openQuestionForm(type, code);
				}
			});
			questionsHolder.addView(row);
			number++;
		}
	}

	/**
	 * code is null for a new question, else the code of the question to edit.
	 */
	public final void openQuestionForm(String type, String code) {
		QuestionFragments.BaseQuestionSendFragment form;
		// An unknown type returns before anything changes, so any form already open stays as it
		// is.
		if ("MultipleChoise".equals(type)) form = new QuestionFragments.MultipleChoiceSendFragment();
		else if ("Correct-Wrong".equals(type)) form = new QuestionFragments.CorrectWrongSendFragment();
		else if ("Filling".equals(type)) form = new QuestionFragments.FillingSendFragment();
		else if ("Short-Answer".equals(type)) form = new QuestionFragments.ShortAnswerSendFragment();
		else if ("Long-Answer".equals(type)) form = new QuestionFragments.LongAnswerSendFragment();
		else if ("Connecting".equals(type)) form = new QuestionFragments.ConnectingSendFragment();
		else return;

		// An existing question is handed to the form to prefill it; a new question gets null.
		form.existingQuestion = code == null ? null : JsonUtils.getObject(code, examJson);
		questionForm = form;
		questionCode = code;
		// replace swaps out a form already in the container, so only one form is shown at a time.
		getChildFragmentManager().beginTransaction().replace(R.id.FrmExamFileQuestionForm, form).commit();
		questionSenderHolder.setVisibility(View.VISIBLE);
	}

	public final void closeQuestionForm() {
		// Closing can run with no form open, for example from the discard dialog, hence the guard.
		if (questionForm != null) {
			getChildFragmentManager().beginTransaction().remove(questionForm).commit();
		}
		questionForm = null;
		questionCode = null;
		questionSenderHolder.setVisibility(View.GONE);
		showQuestions();
	}

	public final void saveExamFile() {
		// A null or blank path becomes a new documents file named from the current seconds, for
		// example "exam_<seconds>.fallon_eqc". It is kept, so later saves overwrite the same file.
		if (currentFilePath == null || currentFilePath.trim().length() == 0) {
			currentFilePath = RaldaLiaApp.storage.documentsPath("exam_" + StringUtils.currentTimeSeconds() + ".fallon_eqc");
		}
		if (StorageHelper.writeTextFile(currentFilePath, examJson.toString())) {
			BaseApplication.showLongToast(BaseApplication.getStringOrEmpty(R.string.str_file_saved_successfully) + "\n" + currentFilePath);
		} else {
			BaseApplication.showResourceToast(R.string.str_save_failed);
		}
	}

	public final void pickExamFile() {
		((ResultHost) getActivity()).setResultCallback(new BaseResultActivity.ResultCallback() {
			@Override
			public void onResult(int requestCode, JSONObject result) {
				// The result's keys are the picked paths; only the first is read, and it must be a
				// fallon file.
				String[] paths = JsonUtils.getKeys(result);
				JSONObject exam = null;
				if (paths != null && AppStorage.isFallonFile(paths[0])) {
					exam = JsonUtils.parseObject(StorageHelper.readTextFile(paths[0]));
				}
				// A wrong kind of file or unparsable text leaves both examJson and currentFilePath
				// unchanged.
				if (exam == null) {
					BaseApplication.showResourceToast(R.string.str_exam_questions_corrupted);
					return;
				}
				examJson = exam;
				// The path is set only after a successful load, so the next save overwrites the
				// loaded file.
				currentFilePath = paths[0];
				showQuestions();
			}
		});
		UiHelper.createSendFileDialog(getActivity(), true).create().show();
	}
}
