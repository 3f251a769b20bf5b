/*
 * Builds the screens for six question types, each as a pair of fragments. A take fragment shows a
 * question JSON, collects an answer, restores a saved one, grades it and colours right and wrong
 * inputs. A send fragment edits a question and turns the form into JSON, either as plain nested
 * items or as form-style keys with attached files. Take fragments get their question through
 * setQuestion before layout; the shared onLayoutInflated then runs initViews, optionally
 * disableInputs, and restoreAnswer, so each subclass binds its own widgets first and calls super
 * last. Previews and item views are built as MessagePostView objects in background tasks and
 * attached on the main thread, while file buttons register a FileResultHandler with the hosting
 * activity that later fills the holder whose id it carries.
 */
package app.question;

import raldalia.views.LineDrawingView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.config.BaseFragment;
import app.config.DownloadItemBase;
import app.config.MainApplication;
import app.galveren.MessagePostView;
import app.json.JsonUtils;
import app.paths.BaseResultActivity;
import app.paths.ResultHost;
import app.sida.ui.UiHelper;
import app.sida.ui.ViewUtils;
import app.storage.StringUtils;
import exam.ExamTakerFragment;

import ir.apgol.sidaassistant.R;

import java.io.File;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QuestionFragments	{

	/**
	 * Turns a stored "Type" value into a localized label. The strings compared here are the ones
	 * the send fragments write under "Type", so a renamed type must change in both places. Null or
	 * any other value gives the unknown label, and the parameter is reused only to hold the
	 * result.
	 */
	public static String getQuestionTypeLabel(String type) {
		return (type = type != null
				? type.equals("MultipleChoise") ? MainApplication.Current().getString(R.string.str_question_type_multiplechoise)
					: type.equals("Filling")   ? MainApplication.Current().getString(R.string.str_question_type_filling)
					: type.equals("Correct-Wrong") ? MainApplication.Current().getString(R.string.str_question_type_correct_wrong)
					: type.equals("Connecting")    ? MainApplication.Current().getString(R.string.str_question_type_connecting)
					: type.equals("Short-Answer")  ? MainApplication.Current().getString(R.string.str_question_type_short_answer)
					: type.equals("Long-Answer")   ? MainApplication.Current().getString(R.string.str_question_type_long_answer)
					: MainApplication.Current().getString(R.string.str_unknown)
				: MainApplication.Current().getString(R.string.str_unknown)
		);
	}

	/**
	 * Common part of the take fragments. A caller sets the question through setQuestion, and
	 * optionally answerLocked and savedQuestion, before the layout is inflated. Subclasses supply
	 * the view building, locking, restoring, marking and answer building used below.
	 */
	public static abstract class BaseQuestionTakeFragment extends BaseFragment {

		public final int previewHeight = 800;

		/**
		 * Question JSON being answered; initViews, markAnswers and buildAnswer all read it, so it
		 * must be non-null before layout.
		 */
		public JSONObject question = null;
		public FrameLayout previewHolder = null;
		/**
		 * When true, inputs are disabled right after initViews.
		 */
		public boolean answerLocked = false;
		/**
		 * Fallback answer used when the exam's stored answers hold nothing under questionCode.
		 */
		public JSONObject savedQuestion = null;
		/**
		 * Value of the question's "code" key, used to look up ExamTakerFragment.answers; it stays
		 * null for a question without one, which skips that lookup.
		 */
		public String questionCode = null;

		/**
		 * Order matters here. The preview holder must be bound before initViews calls loadPreview,
		 * and restoreAnswer runs after initViews because initViews decides which inputs are
		 * visible and starts building option views. Subclasses bind their own widgets and then
		 * call this.
		 */
		@Override public void onLayoutInflated() {

			previewHolder = findViewByIdCompat(R.id.ViewQuestionHolder);

			JSONObject savedAnswer = null;

			// ExamTakerFragment.answers is a static object shared by every take fragment in the
			// exam, keyed by question code.
			if (questionCode != null && ExamTakerFragment.answers != null)
				if (questionCode != null && ExamTakerFragment.answers.has(questionCode))
					savedAnswer = JsonUtils.getObject(questionCode, ExamTakerFragment.answers);

			if (savedAnswer == null && savedQuestion != null) savedAnswer = savedQuestion;

			this.initViews();

			// Inputs are locked when no saved answer exists or when the saved one has at least one
			// key; a saved but empty object leaves them enabled. Example: answerLocked with
			// savedAnswer {} keeps inputs editable, while {"Answer":"2"} disables them.
			if (answerLocked && (savedAnswer == null || savedAnswer.length() >= 1))
				this.disableInputs();

			if (savedAnswer != null) restoreAnswer(savedAnswer);
		}

		/**
		 * Must run before layout, because onLayoutInflated uses questionCode to find a saved
		 * answer.
		 */
		public final void setQuestion(JSONObject question) {
			this.question = question;
			if (question != null && question.has("code"))
				this.questionCode = JsonUtils.getString("code", this.question);
		}

		public abstract void disableInputs();

		/**
		 * Called after initViews with either an entry from the exam's answers or savedQuestion;
		 * each subclass accepts the formats its own buildAnswer writes.
		 */
		public abstract void restoreAnswer(JSONObject savedAnswer);

		/**
		 * First step of onLayoutInflated; implementations call loadPreview and build or hide the
		 * type's inputs from the question.
		 */
		public abstract void initViews();
		/**
		 * Colours the inputs green or red against the key stored in the question; the connecting
		 * type instead replaces the user's links with the key.
		 */
		public abstract void markAnswers();

		/**
		 * Returns the answer JSON with an "Answer" entry, plus "correct": true when graded right;
		 * several subclasses return null when nothing was answered.
		 */
		public abstract JSONObject buildAnswer();

		// Blanks are kept flat, as "Answer[Answer1]"..., in the exam's answers; read them as "Answer1"...
		public static JSONObject flatAnswers(JSONObject savedAnswer) {
			// Checks indexes 1 to 6 whatever the blank count, so it serves both the six-blank and
			// the three-blank fragments. Keys absent from savedAnswer are skipped, giving an empty
			// object rather than null. Example: {"Answer[Answer2]":"x"} becomes {"Answer2":"x"}.
			JSONObject answers = new JSONObject();
			for (int index = 1; index <= 6; index++) {
				final String key = "Answer[Answer" + index + "]";
				if (savedAnswer.has(key)) answers = JsonUtils.putValue(answers, "Answer" + index, JsonUtils.getString(key, savedAnswer));
			}
			return answers;
		}

		/**
		 * Copies a capitalized "Text" entry to lowercase "text" and drops the original, only when
		 * "text" is absent, so the preview gets one lowercase key. The field is replaced with the
		 * object putValue returns.
		 */
		public final void loadPreview() {
			final String textKey = "text", textKey2 = "Text";

			if (question.has(textKey2) && !question.has(textKey)) {
				String text = JsonUtils.getString(textKey2, question);
				question = JsonUtils.putValue(question, textKey, text);
				question.remove(textKey2);
			}

			// The task captures the activity and previewHolder at this moment; each call appends
			// another preview view to the holder.
			final PreviewTask previewTask = new PreviewTask();
			previewTask.Context = getActivity();
			previewTask.Holder = previewHolder;
			previewTask.execute(question);
		}

		/**
		 * Builds the preview view in doInBackground and adds it in onPostExecute, which runs on
		 * the main thread. Context and Holder must be set before execute.
		 */
		public static final class PreviewTask extends AsyncTask<JSONObject, String, View> {

			public Context Context = null;
			public FrameLayout Holder = null;

			@Override protected View doInBackground(JSONObject... params) {
				return new MessagePostView(Context, params[0]);
			}

			@Override protected void onPostExecute(View view) {
				Holder.addView(view);
			}
		}
	}
	/**
	 * Take screen for up to six options C1..C6, shown as six radio buttons whose option views are
	 * built in the background.
	 */
	public static class MultipleChoiceTakeFragment extends BaseQuestionTakeFragment {

		public static final int NO_OPTION = 0;

		public RadioButton radio1;
		public RadioButton radio2;
		public RadioButton radio3;
		public RadioButton radio4;
		public RadioButton radio5;
		public RadioButton radio6;

		// Keeps exactly one option checked
		public final View.OnClickListener optionClickListener = new View.OnClickListener() {
			@Override public void onClick(View v) {

				final RadioButton clicked = (RadioButton) v;

				final RadioButton[] radios = {
						radio1,
						radio2,
						radio3,
						radio4,
						radio5,
						radio6
				};

				// Clearing all six and then checking the tapped one gives a single choice however
				// the buttons are grouped. Every radio must be bound, since a null entry here
				// throws.
				for (int index = 0; index < 6; index++) radios[index].setChecked(false);

				clicked.setChecked(true);
			}
		};

		/**
		 * Each option value is a string holding either a JSON object or plain text; plain text is
		 * wrapped as {"text": value}. Missing options hide their row, and the rest each get an
		 * OptionTask that fills the matching answer holder.
		 */
		@Override public final void initViews() {

			loadPreview();

			for (int index = 1; index <= 6; index++) {

				final String key = ViewUtils.concatInt("C", index);
				JSONObject option;

				if (! question.has(key)) option = null;
				else {
					final String optionText = JsonUtils.getString(key, question);

					option = JsonUtils.parseObject(optionText);
					// Example: "C2":"Paris" does not parse as an object and becomes
					// {"text":"Paris"}.
					if (option == null) option = JsonUtils.putValue(new JSONObject(), "text", optionText);
				}

				if (option == null) {
					getOptionLayout(index).setVisibility(View.GONE);
					continue;
				}

				// An option with empty text and no files is hidden
				if (option.length() == 2 && option.has("text") && option.has("file_link")) {

					// Only an option made of exactly "text" and "file_link" is tested for
					// emptiness. Null text counts as empty, and with no file keys the row is
					// hidden instead of showing a blank option.
					final View optionLayout = getOptionLayout(index);
					String text = DownloadItemBase.getText(option);
					final String[] files = DownloadItemBase.getFileKeys(null, option, false, true);

					if (text == null) text = "";

					if (text.length() == 0 && files == null) {
						optionLayout.setVisibility(View.GONE);
						continue;
					}
				}

				// Tasks may finish in any order; each one adds to the holder picked by its own
				// 1-based index.
				final OptionTask optionTask = new OptionTask();
				optionTask.index = index;
				optionTask.itemJson = option;
				optionTask.execute("Go");
			}
		}

		/**
		 * Adds "correct": true when the checked radio's number equals the key, and records the
		 * chosen number as a string; with nothing checked it returns null. Example: key 3 with
		 * radio3 checked gives {"correct":true,"Answer":"3"}.
		 */
		@Override public final JSONObject buildAnswer() {

			JSONObject answer = new JSONObject();

			// The key is read both as text and as an int. When the int read is not -1 and text
			// exists, the text is parsed with Integer.valueOf, which throws NumberFormatException
			// on non-numeric text.
			final String answerText = JsonUtils.getString("Answer", question);
			int trueAnswer = JsonUtils.getInt("Answer", question);

			if (trueAnswer != -1 && answerText != null) trueAnswer = Integer.valueOf(answerText);

			if ((trueAnswer == 1 && radio1.isChecked())
					|| (trueAnswer == 2 && radio2.isChecked())
					|| (trueAnswer == 3 && radio3.isChecked())
					|| (trueAnswer == 4 && radio4.isChecked())
					|| (trueAnswer == 5 && radio5.isChecked())
					|| (trueAnswer == 6 && radio6.isChecked()))
				answer = JsonUtils.putValue(answer,
						"correct", true);

			final String chosen;

			// Tested in order 1 to 6, so the lowest checked radio wins if more than one is
			// checked.
			if (radio1.isChecked()) chosen = "1";
			else if (radio2.isChecked()) chosen = "2";
			else if (radio3.isChecked()) chosen = "3";
			else if (radio4.isChecked()) chosen = "4";
			else if (radio5.isChecked()) chosen = "5";
			else if (radio6.isChecked()) chosen = "6";
			else return null;

			return JsonUtils.putValue(answer,
					"Answer", chosen);
		}

		@Override public final int getLayoutId() {
			return R.layout.fallon_messenger_fragment_qt_multiplechoise_take;
		}

		/**
		 * The radios and their click listener are set before super, because super runs initViews
		 * and restoreAnswer, which use the radios.
		 */
		@Override public final void onLayoutInflated() {

			radio1 = findViewByIdCompat(R.id.radio1);
			radio2 = findViewByIdCompat(R.id.radio2);
			radio3 = findViewByIdCompat(R.id.radio3);
			radio4 = findViewByIdCompat(R.id.radio4);
			radio5 = findViewByIdCompat(R.id.radio5);
			radio6 = findViewByIdCompat(R.id.radio6);

			radio1.setOnClickListener(optionClickListener);
			radio2.setOnClickListener(optionClickListener);
			radio3.setOnClickListener(optionClickListener);
			radio4.setOnClickListener(optionClickListener);
			radio5.setOnClickListener(optionClickListener);
			radio6.setOnClickListener(optionClickListener);

			super.onLayoutInflated();
		}

		@Override public final void disableInputs() {

			radio1.setEnabled(false);
			radio2.setEnabled(false);
			radio3.setEnabled(false);
			radio4.setEnabled(false);
			radio5.setEnabled(false);
			radio6.setEnabled(false);
		}

		/**
		 * The stored "Answer" is a string such as "4". Values outside 1 to 6 check nothing, and
		 * other radios are not cleared here.
		 */
		@Override public final void restoreAnswer(JSONObject savedAnswer) {

			final String answer = JsonUtils.getString("Answer", savedAnswer);

			if (answer == null) return;

			final int chosen = StringUtils.toInt(answer);

			if (chosen == 1) radio1.setChecked(true);
			if (chosen == 2) radio2.setChecked(true);
			if (chosen == 3) radio3.setChecked(true);
			if (chosen == 4) radio4.setChecked(true);
			if (chosen == 5) radio5.setChecked(true);
			if (chosen == 6) radio6.setChecked(true);
		}

		/**
		 * A checked radio that is not the key turns red, and the key's radio turns green whether
		 * or not it was chosen. Example: key 2 with radio4 checked gives radio4 red and radio2
		 * green; unchosen wrong radios keep their background.
		 */
		@Override public final void markAnswers() {

			final int answer = JsonUtils.getInt("Answer", question);

			final RadioButton[] radios = {
					radio1,
					radio2,
					radio3,
					radio4,
					radio5,
					radio6
			};

			for (int index = 0; index <= 5; index++) {

				if (radios[index].isChecked() && answer != index + 1)
					radios[index].setBackgroundResource(R.drawable.shape_square_border_red_background_transparent);

				else if (answer == index + 1)
					radios[index].setBackgroundResource(R.drawable.shape_square_border_green_background_transparent);
			}
		}

		/**
		 * Maps a 1-based option number to its row layout; numbers outside 1 to 6 give null.
		 */
		public final RelativeLayout getOptionLayout(int option) {

			if (option > 0 && option < 7) {

				final int[] optionIds = {
						R.id.RelQuestionOption1,
						R.id.RelQuestionOption2,
						R.id.RelQuestionOption3,
						R.id.RelQuestionOption4,
						R.id.RelQuestionOption5,
						R.id.RelQuestionOption6
				};

				return (RelativeLayout) findViewByIdCompat(optionIds[option - 1]);
			}

			return null;
		}

		/**
		 * Inner class so it can reach getActivity and findViewByIdCompat of the fragment. index is
		 * 1-based and picks the answer holder; itemJson is the option shown.
		 */
		public final class OptionTask extends AsyncTask<String, String, View> {

			public int index;
			public JSONObject itemJson;

			@Override protected View doInBackground(final String... params) {
				return new MessagePostView(getActivity(), itemJson);
			}

			@Override protected void onPostExecute(final View optionView) {

				RelativeLayout holder = null;

				// initViews passes only 1 to 6, so a holder is found for each task it starts.
				if (index > 0 && index < 7) {

					final int[] holderIds = {
							R.id.RelQuestionAnswerHolder1,
							R.id.RelQuestionAnswerHolder2,
							R.id.RelQuestionAnswerHolder3,
							R.id.RelQuestionAnswerHolder4,
							R.id.RelQuestionAnswerHolder5,
							R.id.RelQuestionAnswerHolder6
					};

					holder = (RelativeLayout) findViewByIdCompat(holderIds[index - 1]);
				}

				holder.addView(optionView);
			}
		}
	}
	/**
	 * Editor for a multiple-choice question: six option rows, each with text and attached files,
	 * and a radio marking the correct option.
	 */
	public static class MultipleChoiceSendFragment extends BaseQuestionSendFragment {

		/**
		 * The id arrays are parallel: position i in each belongs to option i + 1, so their order
		 * must stay aligned.
		 */
		public final int[] radioIds = {
				R.id.radio1,
				R.id.radio2,
				R.id.radio3,
				R.id.radio4,
				R.id.radio5,
				R.id.radio6
		};

		public final int[] answerEditIds = {
				R.id.EdtxtSendQAnswerText1,
				R.id.EdtxtSendQAnswerText2,
				R.id.EdtxtSendQAnswerText3,
				R.id.EdtxtSendQAnswerText4,
				R.id.EdtxtSendQAnswerText5,
				R.id.EdtxtSendQAnswerText6
		};

		public final int[] answerFileHolderIds = {
				R.id.LinSendQAnswerFileHolder1,
				R.id.LinSendQAnswerFileHolder2,
				R.id.LinSendQAnswerFileHolder3,
				R.id.LinSendQAnswerFileHolder4,
				R.id.LinSendQAnswerFileHolder5,
				R.id.LinSendQAnswerFileHolder6
		};

		public final int[] answerFileButtonIds = {
				R.id.BtnSendQAnswerFile1,
				R.id.BtnSendQAnswerFile2,
				R.id.BtnSendQAnswerFile3,
				R.id.BtnSendQAnswerFile4,
				R.id.BtnSendQAnswerFile5,
				R.id.BtnSendQAnswerFile6
		};

		public final int[] answerSecureButtonIds = {
				R.id.BtnSendQAnswerSecureFile1,
				R.id.BtnSendQAnswerSecureFile2,
				R.id.BtnSendQAnswerSecureFile3,
				R.id.BtnSendQAnswerSecureFile4,
				R.id.BtnSendQAnswerSecureFile5,
				R.id.BtnSendQAnswerSecureFile6
		};

		/**
		 * Form-style variant. Option text goes under keys like "C1[text]", and each option's files
		 * go under "C1[file_link]", "C1-files[]", "C1-secure-files[]" and "C1-file-delete[]",
		 * followed by the question's own text and files. Returns null when no radio is checked or
		 * nothing but "Answer" was collected.
		 */
		@Override public final JSONObject buildQuestionWithFiles() {

			JSONObject question = new JSONObject();

			for (int index = 0; index <= radioIds.length - 1; index++) {

				if (((RadioButton) findViewByIdCompat(radioIds[index])).isChecked())
					question = JsonUtils.putValue(question,
							"Answer", index + 1);
			}

			// A question without a marked correct option is not built.
			if (! question.has("Answer")) return null;

			for (int index = 0; index <= answerEditIds.length - 1; index++) {

				// current is the option's stored JSON in existingQuestion, passed on so
				// buildSelectionJson can compare it with the files left in the holder.
				final JSONObject current = JsonUtils.getObject("C" + (index + 1), existingQuestion);
				final EditText answerEdit = findViewByIdCompat(answerEditIds[index]);
				final LinearLayout answerFileHolder = findViewByIdCompat(answerFileHolderIds[index]);

				// Empty option text adds no key, so an option with neither text nor files leaves
				// no entry.
				if (answerEdit.getText().toString().length() >= 1) question = JsonUtils.putValue(question,
						ViewUtils.concatIntText("C", index + 1, "[text]"), answerEdit.getText().toString());

				question = UiHelper.buildSelectionJson(answerFileHolder, question,
						ViewUtils.concatIntText("C", index + 1, "[file_link]"),
						ViewUtils.concatIntText("C", index + 1, "-files[]"),
						ViewUtils.concatIntText("C", index + 1, "-secure-files[]"),
						DownloadItemBase.getFileObject(current),
						ViewUtils.concatIntText("C", index + 1, "-file-delete[]")
				);
			}

			// One key means only "Answer" exists, so no option has content.
			if (question.length() <= 1) return null;

			final String questionText = questionEdit.getText().toString();
			if (questionText.length() > 0) question = JsonUtils.putValue(question,
					"text", questionText);

			question = UiHelper.buildSelectionJson(fileHolder, question,
					"question-file-link", "question-files[]", "question-secure-files[]",
					DownloadItemBase.getFileObject(existingQuestion), "question-file-delete[]");

			// "MultipleChoise" is the spelling getQuestionTypeLabel matches.
			return JsonUtils.putValue(question,
					"Type", "MultipleChoise");
		}

		@Override public final int getLayoutId() {
			return R.layout.fallon_messenger_fragment_qt_multiplechoise_send;
		}

		/**
		 * Sets up single-choice radios and the per-option file and secure-file buttons, then fills
		 * the form from existingQuestion before the base binds the question text and file holder.
		 */
		@Override public final void onLayoutInflated() {

			for (int index = 0; index <= radioIds.length - 1; index++) {

				final RadioButton radio = findViewByIdCompat(radioIds[index]);
				radio.setTag("" + index);

				radio.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {

						final RadioButton clicked = (RadioButton) v;

						for (final int radioId : radioIds)
							((RadioButton) findViewByIdCompat(radioId)).setChecked(false);

						clicked.setChecked(true);
					}
				});
			}

			for (int index = 0; index <= answerFileButtonIds.length - 1; index++) {
				ImageButton button = findViewByIdCompat(answerFileButtonIds[index]);
				// Each button carries the id of its option's file holder. Plain buttons store it
				// as an Integer and secure buttons as a String; both parse back through toString()
				// in the click handler.
				button.setTag(answerFileHolderIds[index]);

				// Read-only screens hide the buttons and register no click handler.
				if (readOnly) button.setVisibility(View.GONE);
				else button.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {

						// The host activity must implement ResultHost or this cast throws
						// ClassCastException. The handler is registered before the dialog opens so
						// the picked files land in this option's holder.
						final ResultHost app = (ResultHost) getActivity();
						final FileResultHandler handler = new FileResultHandler();
						handler.secure = false;
						handler.layoutId = Integer.valueOf((v.getTag().toString()));

						app.setResultCallback(handler);

						UiHelper.createSendFileDialog(getActivity(), false)
								.create()
								.show();
					}
				});
			}

			for (int index = 0; index <= answerSecureButtonIds.length - 1; index++) {
				ImageButton button = findViewByIdCompat(answerSecureButtonIds[index]);
				button.setTag("" + answerFileHolderIds[index]);

				if (readOnly) button.setVisibility(View.GONE);
				else button.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {

						final ResultHost app = (ResultHost) getActivity();
						final FileResultHandler handler = new FileResultHandler();
						handler.secure = true;
						handler.layoutId = Integer.valueOf((v.getTag().toString()));

						app.setResultCallback(handler);

						UiHelper.createSendFileDialog(getActivity(), true)
								.create()
								.show();
					}
				});
			}

			if (existingQuestion != null) {

				// "Answer" is 1-based and must lie in 1 to 6 to match a radio; 0 or below checks
				// nothing.
				final int answerIndex = JsonUtils.getInt("Answer", existingQuestion) - 1;
				if (answerIndex >= 0) ((RadioButton) findViewByIdCompat(radioIds[answerIndex])).setChecked(true);

				for (int index = 0; index <= answerFileHolderIds.length - 1; index++) {

					final LinearLayout answerFileHolder = findViewByIdCompat(answerFileHolderIds[index]);

					JSONObject current = JsonUtils.getObject("C" + (index + 1), existingQuestion);
					// Options missing from existingQuestion keep their empty fields and their file
					// holder as laid out.
					if (current == null) continue;

					if (current.has("text"))
						((EditText) findViewByIdCompat(answerEditIds[index]))
								.setText(DownloadItemBase.getText(current));

					final JSONObject fileObject = DownloadItemBase.getFileObject(current);
					final JSONObject linkObject = DownloadItemBase.getFileLinkObject(current);

					// Holders with no stored files or links are hidden; otherwise addFileViews
					// shows one row per entry.
					if (fileObject != null || linkObject != null)
						addFileViews(answerFileHolder, fileObject, linkObject);
					else answerFileHolder.setVisibility(View.GONE);
				}
			}

			// The base binds questionEdit and fileHolder here, so both are null until this call
			// returns.
			super.onLayoutInflated();
		}

		/**
		 * Plain variant: each non-empty option becomes a nested {"text": ...} object under
		 * "C1".."C6", with no files. Example: radio2 checked with texts "a" and "b" gives
		 * {"Answer":2,"C1":{"text":"a"},"C2":{"text":"b"},"Type":"MultipleChoise"}.
		 */
		@Override public final JSONObject buildQuestion() {

			JSONObject question = new JSONObject();

			for (int index = 0; index <= radioIds.length - 1; index++) {

				if (((RadioButton) findViewByIdCompat(radioIds[index])).isChecked())
					question = JsonUtils.putValue(question,
							"Answer", index + 1);
			}

			if (! question.has("Answer")) return null;

			for (int index = 0; index <= answerEditIds.length - 1; index++) {

				final EditText answerEdit = findViewByIdCompat(answerEditIds[index]);

				if (answerEdit.getText().toString().length() < 1) continue;

				final JSONObject item = JsonUtils.putValue(new JSONObject(),
						"text", answerEdit.getText().toString());

				question = JsonUtils.putValue(question,
						"C" + (index + 1), item);
			}

			// Checked before "Type" is added, so a length of one means only "Answer" is present.
			if (question.length() <= 1) return null;

			question = JsonUtils.putValue(question,
					"Type", "MultipleChoise");

			final String questionText = questionEdit.getText().toString();
			if (questionText.length() > 0) question = JsonUtils.putValue(question,
					"text", questionText);

			return question;
		}
	}
	/**
	 * Two-choice take screen: radio1 stands for the stored value 1 and radio2 for 0.
	 */
	public static class CorrectWrongTakeFragment extends BaseQuestionTakeFragment {

		public RadioButton radio1;
		public RadioButton radio2;

		@Override public final int getLayoutId() {
			return R.layout.fallon_messenger_fragment_qt_correct_wrong_take;
		}

		/**
		 * Both radios are bound before super, which calls initViews, disableInputs and
		 * restoreAnswer on them.
		 */
		@Override public final void onLayoutInflated() {

			radio1 = findViewByIdCompat(R.id.radio1);
			radio2 = findViewByIdCompat(R.id.radio2);

			super.onLayoutInflated();
		}

		@Override public final void disableInputs() {

			radio1.setEnabled(false);
			radio2.setEnabled(false);
		}

		@Override public final void restoreAnswer(JSONObject savedAnswer) {

			final String answer = JsonUtils.getString("Answer", savedAnswer);

			// Any numeric answer of 1 or more checks radio1, and any other numeric value checks
			// radio2. Integer.valueOf throws NumberFormatException on non-numeric text, and a
			// missing answer changes nothing.
			if (answer != null && Integer.valueOf(answer) >= 1) radio1.setChecked(true);
			else if (answer != null) radio2.setChecked(true);
			else {
				return;
			}
		}

		@Override public final void initViews() {
			loadPreview();
		}

		/**
		 * Checked but wrong radios turn red and the key's radio turns green. Example: key 0 with
		 * radio1 checked gives radio1 red and radio2 green; a key other than 0 or 1 gives no green
		 * and a red checked radio.
		 */
		@Override public final void markAnswers() {

			final int answer = JsonUtils.getInt("Answer", question);

			if (radio1.isChecked() && answer != 1)
				radio1.setBackgroundResource(R.drawable.shape_square_border_red_background_transparent);

			if (radio2.isChecked() && answer != 0)
				radio2.setBackgroundResource(R.drawable.shape_square_border_red_background_transparent);

			if (answer == 1) radio1.setBackgroundResource(R.drawable.shape_square_border_green_background_transparent);
			else if (answer == 0) radio2.setBackgroundResource(R.drawable.shape_square_border_green_background_transparent);
		}

		/**
		 * The answer is "1" for radio1 and "0" for radio2, matching the key values. Returns null
		 * when neither is checked, and radio1 wins if both are.
		 */
		@Override public final JSONObject buildAnswer() {

			JSONObject answer = new JSONObject();

			final int trueAnswer = JsonUtils.getInt("Answer", question);
			boolean isTrue = false;

			if (trueAnswer == 1 && radio1.isChecked()) isTrue = true;
			if (trueAnswer == 0 && radio2.isChecked()) isTrue = true;

			if (isTrue) answer = JsonUtils.putValue(answer,
					"correct", true);

			if (radio1.isChecked()) answer = JsonUtils.putValue(answer,
					"Answer", "1");

			else if (radio2.isChecked()) answer = JsonUtils.putValue(answer,
							"Answer", "0");

			else return null;

			return answer;
		}
	}
	/**
	 * Editor for a two-choice question: the spinner's first position is stored as "1" and any
	 * other position as "0".
	 */
	public static class CorrectWrongSendFragment extends BaseQuestionSendFragment {

		public Spinner itemsSpinner = null;

		@Override public final int getLayoutId() {
			return R.layout.fallon_messenger_fragment_qt_correct_wrong_send;
		}

		@Override public final void onLayoutInflated() {

			itemsSpinner = findViewByIdCompat(R.id.SpnrSendQCorrectWrong);

			if (existingQuestion != null) {

				final String key1 = "Answer";

				int selection1 = 0;

				if (existingQuestion.has(key1))
					selection1 = JsonUtils.getInt(key1, existingQuestion);

				// Example: stored Answer 1 selects position 0, while a stored 0 or a missing key
				// leaves selection1 at 0 and selects position 1.
				if (selection1 >= 1) itemsSpinner.setSelection(0);
				else itemsSpinner.setSelection(1);
			}

			super.onLayoutInflated();
		}

		/**
		 * Never returns null, since the spinner always yields "1" or "0".
		 */
		@Override public final JSONObject buildQuestion() {
			JSONObject question = new JSONObject();

			question = JsonUtils.putValue(question,
					"Answer", itemsSpinner.getSelectedItemPosition() == 0 ? "1" : "0");

			question = JsonUtils.putValue(question,
					"Type", "Correct-Wrong");

			final String questionText = questionEdit.getText().toString();
			if (questionText.length() > 0) question = JsonUtils.putValue(question,
					"text", questionText);

			return question;
		}

		/**
		 * Same as buildQuestion, plus the question's own files under the form-style keys.
		 */
		@Override public final JSONObject buildQuestionWithFiles() {
			JSONObject question = new JSONObject();

			question = JsonUtils.putValue(question,
					"Answer", itemsSpinner.getSelectedItemPosition() == 0 ? "1" : "0");

			question = JsonUtils.putValue(question,
					"Type", "Correct-Wrong");

			final String questionText = questionEdit.getText().toString();
			if (questionText.length() > 0) question = JsonUtils.putValue(question,
					"text", questionText);

			question = UiHelper.buildSelectionJson(fileHolder, question,
					"question-file-link", "question-files[]", "question-secure-files[]",
					DownloadItemBase.getFileObject(existingQuestion), "question-file-delete[]");

			return question;
		}
	}
	/**
	 * Take screen for up to six blanks; a blank is shown only when the question has a matching
	 * "SA1".."SA6" array of accepted answers.
	 */
	public static class FillingTakeFragment extends BaseQuestionTakeFragment {

		public EditText editText1;
		public EditText editText2;
		public EditText editText3;
		public EditText editText4;
		public EditText editText5;
		public EditText editText6;
		public TextView textview1;
		public TextView textview2;
		public TextView textview3;
		public TextView textview4;
		public TextView textview5;
		public TextView textview6;

		@Override public final int getLayoutId() {
			return R.layout.fallon_messenger_fragment_qt_filling_take;
		}

		/**
		 * Inputs and labels are bound before super, which runs initViews and restoreAnswer on
		 * them.
		 */
		@Override public final void onLayoutInflated() {

			editText1 = findViewByIdCompat(R.id.editText1);
			editText2 = findViewByIdCompat(R.id.editText2);
			editText3 = findViewByIdCompat(R.id.editText3);
			editText4 = findViewByIdCompat(R.id.editText4);
			editText5 = findViewByIdCompat(R.id.editText5);
			editText6 = findViewByIdCompat(R.id.editText6);
			textview1 = findViewByIdCompat(R.id.textview_1);
			textview2 = findViewByIdCompat(R.id.textview_2);
			textview3 = findViewByIdCompat(R.id.textview_3);
			textview4 = findViewByIdCompat(R.id.textview_4);
			textview5 = findViewByIdCompat(R.id.textview_5);
			textview6 = findViewByIdCompat(R.id.textview_6);

			super.onLayoutInflated();
		}

		@Override public final void disableInputs() {

			editText1.setEnabled(false);
			editText2.setEnabled(false);
			editText3.setEnabled(false);
			editText4.setEnabled(false);
			editText5.setEnabled(false);
			editText6.setEnabled(false);
		}

		/**
		 * Accepts either a nested object under "Answer" holding "Answer1".."Answer6" or the flat
		 * "Answer[AnswerN]" keys that buildAnswer writes. If getObject yields null for the nested
		 * value, nothing is restored.
		 */
		@Override public final void restoreAnswer(JSONObject savedAnswer) {

			if (savedAnswer.has("Answer"))
				savedAnswer = JsonUtils.getObject("Answer", savedAnswer);
			else savedAnswer = flatAnswers(savedAnswer);
			if (savedAnswer == null) return;

			if (savedAnswer.has("Answer1"))
				editText1.setText(JsonUtils.getString("Answer1", savedAnswer));

			if (savedAnswer.has("Answer2"))
				editText2.setText(JsonUtils.getString("Answer2", savedAnswer));

			if (savedAnswer.has("Answer3"))
				editText3.setText(JsonUtils.getString("Answer3", savedAnswer));

			if (savedAnswer.has("Answer4"))
				editText4.setText(JsonUtils.getString("Answer4", savedAnswer));

			if (savedAnswer.has("Answer5"))
				editText5.setText(JsonUtils.getString("Answer5", savedAnswer));

			if (savedAnswer.has("Answer6"))
				editText6.setText(JsonUtils.getString("Answer6", savedAnswer));
		}

		/**
		 * For each blank with an SA array, the input is shown and its label gets the first
		 * accepted answer, which markAnswers later reveals; blanks without one are hidden and
		 * their label cleared. Example: with SA1 and SA3 present, only blanks 1 and 3 show.
		 */
		@Override public final void initViews() {

			loadPreview();

			// getJSONArray and getString throw JSONException when an SA value is not a non-empty
			// array. The catch ends the loop, leaving the following blanks as the layout had them.
			try {

				final EditText[] edits = {
						editText1,
						editText2,
						editText3,
						editText4,
						editText5,
						editText6
				};

				final TextView[] labels = {
						textview1,
						textview2,
						textview3,
						textview4,
						textview5,
						textview6
				};

				for (int index = 0; index <= edits.length - 1; index++) {

					if (question.has("SA" + (index +1))) {

						edits[index].setVisibility(View.VISIBLE);

						labels[index].setText(question.getJSONArray("SA" + (index +1)).getString(0));

						continue;
					}

					edits[index].setVisibility(View.GONE);
					labels[index].setText("");
				}
			} catch (Exception exp) {

			}
		}

		/**
		 * Each shown blank is trimmed and passed through StringUtils.normalize, then compared with
		 * every accepted answer treated the same way. One match turns it green and none turns it
		 * red; blanks without an SA key keep their look.
		 */
		@Override public final void markAnswers() {

			final EditText[] edits = {
					editText1,
					editText2,
					editText3,
					editText4,
					editText5,
					editText6
			};

			final TextView[] labels = {
					textview1,
					textview2,
					textview3,
					textview4,
					textview5,
					textview6
			};

			for (int index = 0; index <= edits.length - 1; index++) {

				if (! question.has("SA" + (index +1))) continue;

				labels[index].setVisibility(View.VISIBLE);

				final JSONArray rightAnswers = JsonUtils.getArray("SA" + (index +1), question);

				final String myAnswer = StringUtils.normalize(edits[index].getText().toString().trim());

				boolean rightAnswer = false;

				if (rightAnswers != null)
					for (int tries = 0; tries <= rightAnswers.length() - 1; tries++) {

						final String currentAnswer = JsonUtils.getStringAt(rightAnswers, tries);

						if (currentAnswer != null) {

							final String normalized = StringUtils.normalize(currentAnswer.trim());
							if (myAnswer.equals(normalized)) {
								rightAnswer = true;
								break;
							}
						}
					}

				if (rightAnswer) edits[index].setBackgroundResource(R.drawable.shape_square_border_green_background_transparent);
				else edits[index].setBackgroundResource(R.drawable.shape_square_border_red_background_transparent);
			}
		}

		/**
		 * Example trace: blanks 1 and 3 are shown, so correctEditNumber is 3. A right blank 1
		 * continues to blank 3, and a right blank 3 sets correct. A wrong blank 1 stops at once
		 * with correct unset, so every visible blank must match.
		 */
		@Override public final JSONObject buildAnswer() {

			JSONObject answer = new JSONObject();
			boolean isTrue = false;

			// Grading stops at the last visible blank
			int correctEditNumber = 1;

			// Ends as the highest visible blank number, or 1 when blanks 2 to 6 are hidden.
			if (editText2.getVisibility() == View.VISIBLE) correctEditNumber = 2;
			if (editText3.getVisibility() == View.VISIBLE) correctEditNumber = 3;
			if (editText4.getVisibility() == View.VISIBLE) correctEditNumber = 4;
			if (editText5.getVisibility() == View.VISIBLE) correctEditNumber = 5;
			if (editText6.getVisibility() == View.VISIBLE) correctEditNumber = 6;

			final EditText[] editTexts = {
					editText1,
					editText2,
					editText3,
					editText4,
					editText5,
					editText6
			};

			for (int index = 0; index <= editTexts.length - 1; index++) {

				if (editTexts[index].getVisibility() != View.VISIBLE) continue;

				// A visible blank was shown by initViews because its SA key exists, so the array
				// is read from that key.
				final JSONArray expectedAnswers = JsonUtils.getArray("SA" + (index +1), question);
				final String myAnswer = StringUtils.normalize(editTexts[index].getText().toString());
				boolean rightAnswer = false;

				for (int tries = 0; tries <= expectedAnswers.length() - 1; tries++) {

					final String expectedAnswer = JsonUtils.getStringAt(expectedAnswers, tries);

					if (expectedAnswer != null) {
						if (myAnswer.equals(
								StringUtils.normalize(expectedAnswer))) {
							rightAnswer = true;
							break;
						}
					}
				}

				if (correctEditNumber == index + 1 || ! rightAnswer || index == editTexts.length - 1) {
					isTrue = rightAnswer;
					break;
				}
			}

			if (isTrue) answer = JsonUtils.putValue(answer,
					"correct", true);

			// Answers are written flat as "Answer[Answer1]" and so on, the form flatAnswers turns
			// back into "Answer1" for restoreAnswer.
			if (editText1.getVisibility() == View.VISIBLE)
				answer = JsonUtils.putValue(answer,
						"Answer[Answer1]", editText1.getText().toString());

			if (editText2.getVisibility() == View.VISIBLE)
				answer = JsonUtils.putValue(answer,
						"Answer[Answer2]", editText2.getText().toString());

			if (editText3.getVisibility() == View.VISIBLE)
				answer = JsonUtils.putValue(answer,
						"Answer[Answer3]", editText3.getText().toString());

			if (editText4.getVisibility() == View.VISIBLE)
				answer = JsonUtils.putValue(answer,
						"Answer[Answer4]", editText4.getText().toString());

			if (editText5.getVisibility() == View.VISIBLE)
				answer = JsonUtils.putValue(answer,
						"Answer[Answer5]", editText5.getText().toString());

			if (editText6.getVisibility() == View.VISIBLE)
				answer = JsonUtils.putValue(answer,
						"Answer[Answer6]", editText6.getText().toString());

			// Returns null when no blank is visible, because {} or a lone {"correct":true} carries
			// no answer.
			if ((answer.has("correct") && answer.length() < 2) || (! answer.has("correct") && answer.length() < 1)) return null;

			return answer;
		}
	}
	/**
	 * Editor for up to six blanks. Each blank keeps its accepted answers as the items of a
	 * spinner, managed with add, edit and remove buttons, and blank n + 1 can only be started once
	 * blank n has an entry.
	 */
	public static class FillingSendFragment extends BaseQuestionSendFragment {

		public final int[] spinnerIds = {
				R.id.SpnrSendQFillingAnswer1,
				R.id.SpnrSendQFillingAnswer2,
				R.id.SpnrSendQFillingAnswer3,
				R.id.SpnrSendQFillingAnswer4,
				R.id.SpnrSendQFillingAnswer5,
				R.id.SpnrSendQFillingAnswer6
		};

		public final int[] answerEditIds = {
				R.id.EdtxtSendQFillingAnswer1,
				R.id.EdtxtSendQFillingAnswer2,
				R.id.EdtxtSendQFillingAnswer3,
				R.id.EdtxtSendQFillingAnswer4,
				R.id.EdtxtSendQFillingAnswer5,
				R.id.EdtxtSendQFillingAnswer6
		};

		public final int[] addButtonIds = {
				R.id.BtnSendQFillingAddAnswer1,
				R.id.BtnSendQFillingAddAnswer2,
				R.id.BtnSendQFillingAddAnswer3,
				R.id.BtnSendQFillingAddAnswer4,
				R.id.BtnSendQFillingAddAnswer5,
				R.id.BtnSendQFillingAddAnswer6
		};

		public final int[] editButtonIds = {
				R.id.BtnSendQFillingEditAnswer1,
				R.id.BtnSendQFillingEditAnswer2,
				R.id.BtnSendQFillingEditAnswer3,
				R.id.BtnSendQFillingEditAnswer4,
				R.id.BtnSendQFillingEditAnswer5,
				R.id.BtnSendQFillingEditAnswer6
		};

		public final int[] removeButtonIds = {
				R.id.BtnSendQFillingRemoveAnswer1,
				R.id.BtnSendQFillingRemoveAnswer2,
				R.id.BtnSendQFillingRemoveAnswer3,
				R.id.BtnSendQFillingRemoveAnswer4,
				R.id.BtnSendQFillingRemoveAnswer5,
				R.id.BtnSendQFillingRemoveAnswer6
		};

		/**
		 * Spinner position being edited, or -1. One field serves all blanks: an edit button sets
		 * it and the next add click on any blank consumes it.
		 */
		public int  indexEditing  = -1;

		@Override public final int getLayoutId() {
			return R.layout.fallon_messenger_fragment_qt_filling_send;
		}

		/**
		 * Starts with only the first add button enabled. Every button's tag holds its blank index
		 * as a string, which the handlers parse back.
		 */
		@Override public final void onLayoutInflated() {

			for (int index = 0; index <= addButtonIds.length - 1; index++) {

				final Button addButton = findViewByIdCompat(addButtonIds[index]);
				final Button editButton = findViewByIdCompat(editButtonIds[index]);
				final Button removeButton = findViewByIdCompat(removeButtonIds[index]);

				editButton.setEnabled(false);
				removeButton.setEnabled(false);

				if (index != 0) addButton.setEnabled(false);

				addButton.setTag(index + "");
				editButton.setTag(index + "");
				removeButton.setTag(index + "");

				final Spinner spinner = findViewByIdCompat(spinnerIds[index]);
				// A fresh empty adapter per spinner means getAdapter is non-null before the first
				// add.
				spinner.setAdapter(UiHelper.createListAdapter(getActivity()));


				// Rebuilds the spinner's list. In edit mode the item at indexEditing is replaced
				// by the typed text; otherwise the text is appended. The new or edited item is
				// selected and the field cleared. Example: in an empty blank 1, typing "cat" and
				// pressing add gives ["cat"], enables edit and remove for blank 1, and enables add
				// for blank 2.
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(final View v) {

						final int extraSpaceIndex = Integer.valueOf((String) v.getTag());
						final EditText itemEdit = findViewByIdCompat(answerEditIds[extraSpaceIndex]);
						final Spinner spinController = findViewByIdCompat(spinnerIds[extraSpaceIndex]);

						if (itemEdit.getText().toString().length() >= 1) {

							final ArrayAdapter<String> adapter = UiHelper.createListAdapter(getActivity());
							final Adapter spinnerAdapter = spinController.getAdapter();

							if (spinnerAdapter != null) {
								for (int index = 0; index <= spinnerAdapter.getCount() - 1; index++) {

									// While editing, the slot at indexEditing takes the field's
									// current text and every other item is copied unchanged.
									final Object text = (indexEditing >= 0 && index == indexEditing) ? itemEdit.getText() : spinnerAdapter.getItem(index);
									adapter.add(text.toString());
								}
							}

							// Only a new entry grows the list; an edit keeps its length.
							if (indexEditing < 0) adapter.add(itemEdit.getText().toString());

							spinController.setAdapter(adapter);
							if (indexEditing >= 0) {
								// The edited item stays selected and edit mode ends here.
								spinController.setSelection(indexEditing);
								indexEditing = -1;
							}
							else spinController.setSelection(spinController.getCount() - 1);

							itemEdit.setText("");
						}

						// An empty list reaches this branch only when add is pressed with empty
						// text. This blank's edit and remove buttons and every later blank's
						// buttons are then disabled, while later lists keep their items.
						if (spinController.getCount() < 1) {

							((Button) findViewByIdCompat(editButtonIds[extraSpaceIndex])).setEnabled(false);
							((Button) findViewByIdCompat(removeButtonIds[extraSpaceIndex])).setEnabled(false);

							for (int index = extraSpaceIndex + 1; index <= addButtonIds.length -1; index++) {

								final Button myButton = findViewByIdCompat(addButtonIds[index]);
								final Button editB = findViewByIdCompat(editButtonIds[index]);
								final Button removeB = findViewByIdCompat(removeButtonIds[index]);
								myButton.setEnabled(false);
								editB.setEnabled(false);
								removeB.setEnabled(false);
							}

							return;
						}

						((Button) findViewByIdCompat(editButtonIds[extraSpaceIndex])).setEnabled(true);
						((Button) findViewByIdCompat(removeButtonIds[extraSpaceIndex])).setEnabled(true);

						// The last blank has no next add button to enable.
						if (extraSpaceIndex + 1 <= addButtonIds.length - 1) {

							final Button myButton = findViewByIdCompat(addButtonIds[extraSpaceIndex + 1]);
							myButton.setEnabled(true);
						}
					}
				});

				// Loads the selected item into the text field and remembers its position, so the
				// next add replaces it in place; the item stays in the list until then. An empty
				// list gives no selection and disables this button.
				editButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(final View v) {

						final int extraSpaceIndex = Integer.valueOf((String) v.getTag());

						final EditText itemEdit = findViewByIdCompat(answerEditIds[extraSpaceIndex]);
						final Spinner spinController = findViewByIdCompat(spinnerIds[extraSpaceIndex]);
						final Object selection = spinController.getSelectedItem();

						if (selection == null) {

							v.setEnabled(false);
							return;
						}

						itemEdit.setText(selection.toString());
						indexEditing = spinController.getSelectedItemPosition();

						if (spinController.getCount() < 1) {

							((Button) findViewByIdCompat(editButtonIds[extraSpaceIndex])).setEnabled(false);
							((Button) findViewByIdCompat(removeButtonIds[extraSpaceIndex])).setEnabled(false);

							for (int index = extraSpaceIndex + 1; index <= addButtonIds.length -1; index++) {

								final Button myButton = findViewByIdCompat(addButtonIds[index]);
								final Button editB = findViewByIdCompat(editButtonIds[index]);
								final Button removeB = findViewByIdCompat(removeButtonIds[index]);
								myButton.setEnabled(false);
								editB.setEnabled(false);
								removeB.setEnabled(false);
							}

							return;
						}

						((Button) findViewByIdCompat(editButtonIds[extraSpaceIndex])).setEnabled(true);
						((Button) findViewByIdCompat(removeButtonIds[extraSpaceIndex])).setEnabled(true);

						if (extraSpaceIndex + 1 <= addButtonIds.length - 1) {

							final Button myButton = findViewByIdCompat(addButtonIds[extraSpaceIndex + 1]);
							myButton.setEnabled(true);
						}
					}
				});

				// Rebuilds the list without the selected item. Example: blank 2 holding ["a"]
				// becomes empty, which disables its edit and remove buttons and all buttons of
				// blanks 3 to 6, while add for blank 2 stays enabled.
				removeButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(final View v) {

						final int extraSpaceIndex = Integer.valueOf((String) v.getTag());

						final Spinner spinController = findViewByIdCompat(spinnerIds[extraSpaceIndex]);
						final Object selection = spinController.getSelectedItem();

						if (selection == null) {

							v.setEnabled(false);
							return;
						}

						final ArrayAdapter<String> adapter = UiHelper.createListAdapter(getActivity());
						final Adapter spinnerAdapter = spinController.getAdapter();

						if (spinnerAdapter != null) {

							for (int index = 0; index <= spinnerAdapter.getCount() - 1; index++) {

								// The position is read from the spinner that still holds the old
								// adapter, so exactly the selected item is dropped.
								if (index == spinController.getSelectedItemPosition()) continue;

								adapter.add(spinnerAdapter.getItem(index).toString());
							}
						}

						spinController.setAdapter(adapter);

						if (spinController.getCount() < 1) {

							((Button) findViewByIdCompat(editButtonIds[extraSpaceIndex])).setEnabled(false);
							((Button) findViewByIdCompat(removeButtonIds[extraSpaceIndex])).setEnabled(false);

							for (int index = extraSpaceIndex + 1; index <= addButtonIds.length -1; index++) {

								final Button myButton = findViewByIdCompat(addButtonIds[index]);
								final Button editB = findViewByIdCompat(editButtonIds[index]);
								final Button removeB = findViewByIdCompat(removeButtonIds[index]);
								myButton.setEnabled(false);
								editB.setEnabled(false);
								removeB.setEnabled(false);
							}

							return;
						}

						((Button) findViewByIdCompat(editButtonIds[extraSpaceIndex])).setEnabled(true);
						((Button) findViewByIdCompat(removeButtonIds[extraSpaceIndex])).setEnabled(true);

						if (extraSpaceIndex + 1 <= addButtonIds.length - 1) {

							final Button myButton = findViewByIdCompat(addButtonIds[extraSpaceIndex + 1]);
							myButton.setEnabled(true);
						}
					}
				});
			}

			// Loads SA1, SA2 and so on in order and stops at the first missing key, so SA4 is
			// ignored when SA3 is missing. An array that yields no strings is skipped without
			// stopping.
			if (existingQuestion != null) {

				for (int index = 0; index <= spinnerIds.length - 1; index++) {

					final JSONArray array = JsonUtils.getArray("SA" + (index + 1), existingQuestion);
					if (array == null) break;

					final Spinner spinner = findViewByIdCompat(spinnerIds[index]);
					final ArrayAdapter<String> adapter = UiHelper.createListAdapter(getActivity());

					// Entries for which getStringAt gives null are left out of the list.
					for (int arrayIndex = 0; arrayIndex <= array.length() - 1; arrayIndex++) {

						final String text = JsonUtils.getStringAt(array, arrayIndex);
						if (text != null) adapter.add(text);
					}

					if (adapter.getCount() == 0) continue;

					spinner.setAdapter(adapter);
					final Button addButton = findViewByIdCompat(addButtonIds[index]);
					final Button editButton = findViewByIdCompat(editButtonIds[index]);
					final Button removeButton = findViewByIdCompat(removeButtonIds[index]);

					// A loaded blank gets all three of its buttons and unlocks the next blank's
					// add button.
					addButton.setEnabled(true);
					editButton.setEnabled(true);
					removeButton.setEnabled(true);

					if (index + 1 <= spinnerIds.length - 1) {

						final Button myAdd = findViewByIdCompat(addButtonIds[index + 1]);
						myAdd.setEnabled(true);
					}
				}
			}

			super.onLayoutInflated();
		}

		/**
		 * Each spinner with items becomes an "SAn" array of its texts in spinner order. Empty
		 * blanks are skipped, so an empty blank 1 with a filled blank 2 yields only "SA2". Returns
		 * null when every blank is empty.
		 */
		@Override public final JSONObject buildQuestion() {

			JSONObject question = new JSONObject();

			for (int index = 0; index <= spinnerIds.length - 1; index++) {

				final Spinner spinner = findViewByIdCompat(spinnerIds[index]);
				if (spinner.getCount() == 0) continue;

				final JSONArray array = new JSONArray();
				for (int spinnerIndex = 0; spinnerIndex <= spinner.getCount() -1; spinnerIndex++) {

					array.put(spinner.getItemAtPosition(spinnerIndex).toString());
				}

				question = JsonUtils.putValue(question,
						"SA" + (index +1), array);

			}
			if (question.length() == 0) return null;

			question = JsonUtils.putValue(question,
					"Type", "Filling");

			final String questionText = questionEdit.getText().toString();
			if (questionText.length() > 0) question = JsonUtils.putValue(question,
					"text", questionText);

			return question;
		}

		/**
		 * Form-style variant: each blank becomes an "SAn[]" object mapping every text to itself,
		 * so duplicate texts collapse to one key. Example: ["cat","cat","dog"] gives
		 * {"cat":"cat","dog":"dog"}.
		 */
		@Override public final JSONObject buildQuestionWithFiles() {

			JSONObject question = new JSONObject();

			for (int index = 0; index <= spinnerIds.length - 1; index++) {

				final Spinner spinner = findViewByIdCompat(spinnerIds[index]);
				if (spinner.getCount() == 0) continue;

				JSONObject selection = new JSONObject();
				for (int spinnerIndex = 0; spinnerIndex <= spinner.getCount() -1; spinnerIndex++) {

					final String selectionKey = spinner.getItemAtPosition(spinnerIndex).toString();
					final String selectionText = selectionKey;

					selection = JsonUtils.putValue(selection,
							selectionKey, selectionText);
				}

				question = JsonUtils.putValue(question,
						"SA" + (index +1) + "[]", selection);
			}
			if (question.length() == 0) return null;

			question = JsonUtils.putValue(question,
					"Type", "Filling");

			final String questionText = questionEdit.getText().toString();
			if (questionText.length() > 0) question = JsonUtils.putValue(question,
					"text", questionText);

			question = UiHelper.buildSelectionJson(fileHolder, question,
					"question-file-link", "question-files[]", "question-secure-files[]",
					DownloadItemBase.getFileObject(existingQuestion), "question-file-delete[]");

			return question;
		}
	}
	/**
	 * Three-blank counterpart of FillingTakeFragment using the same SA keys, answer formats and
	 * grading.
	 */
	public static class ShortAnswerTakeFragment extends BaseQuestionTakeFragment {

		public EditText editText1;
		public EditText editText2;
		public EditText editText3;
		public TextView textview1;
		public TextView textview2;
		public TextView textview3;

		@Override public final int getLayoutId() {
			return R.layout.fallon_messenger_fragment_qt_short_answer_take;
		}

		/**
		 * Inputs and labels are bound before super, which runs initViews and restoreAnswer on
		 * them.
		 */
		@Override public final void onLayoutInflated() {

			editText1 = findViewByIdCompat(R.id.editText1);
			editText2 = findViewByIdCompat(R.id.editText2);
			editText3 = findViewByIdCompat(R.id.editText3);
			textview1 = findViewByIdCompat(R.id.textview_1);
			textview2 = findViewByIdCompat(R.id.textview_2);
			textview3 = findViewByIdCompat(R.id.textview_3);

			super.onLayoutInflated();
		}

		@Override public final void disableInputs() {

			editText1.setEnabled(false);
			editText2.setEnabled(false);
			editText3.setEnabled(false);
		}

		/**
		 * Reads either the nested object under "Answer" or the flat "Answer[AnswerN]" keys,
		 * converted by flatAnswers.
		 */
		@Override public final void restoreAnswer(JSONObject savedAnswer) {

			if (savedAnswer.has("Answer"))
				savedAnswer = JsonUtils.getObject("Answer", savedAnswer);
			else savedAnswer = flatAnswers(savedAnswer);
			if (savedAnswer == null) return;

			if (savedAnswer.has("Answer1"))
				editText1.setText(JsonUtils.getString("Answer1", savedAnswer));

			if (savedAnswer.has("Answer2"))
				editText2.setText(JsonUtils.getString("Answer2", savedAnswer));

			if (savedAnswer.has("Answer3"))
				editText3.setText(JsonUtils.getString("Answer3", savedAnswer));
		}

		/**
		 * Shows blank n only when the question has "SAn" and labels it with that array's first
		 * entry. A JSONException ends the loop and is caught without effect.
		 */
		@Override public final void initViews() {

			loadPreview();

			try {

				final EditText[] edits = {
						editText1,
						editText2,
						editText3
				};

				final TextView[] labels = {
						textview1,
						textview2,
						textview3
				};

				for (int index = 0; index <= edits.length - 1; index++) {

					if (question.has("SA" + (index +1))) {

						edits[index].setVisibility(View.VISIBLE);
						labels[index].setText(question.getJSONArray("SA" + (index +1)).getString(0));

						continue;
					}

					edits[index].setVisibility(View.GONE);
					labels[index].setText("");
				}
			} catch (Exception exp) {

			}
		}

		@Override public final void markAnswers() {

			final EditText[] edits = {
					editText1,
					editText2,
					editText3
			};

			final TextView[] labels = {
					textview1,
					textview2,
					textview3
			};

			for (int index = 0; index <= edits.length - 1; index++) {

				if (! question.has("SA" + (index +1))) continue;

				labels[index].setVisibility(View.VISIBLE);

				final JSONArray rightAnswers = JsonUtils.getArray("SA" + (index +1), question);
				// The input is trimmed here and normalized once a non-null accepted entry is
				// found. An accepted list holding only nulls leaves the blank red.
				String myAnswer = edits[index].getText().toString().trim();
				boolean rightAnswer = false;

				if (rightAnswers != null)
					for (int tries = 0; tries <= rightAnswers.length() - 1; tries++) {

						final String currentAnswer = JsonUtils.getStringAt(rightAnswers, tries);

						if (currentAnswer != null) {
							final String normalized = StringUtils.normalize(currentAnswer.trim());
							myAnswer = StringUtils.normalize(myAnswer);

							if (myAnswer.equals(normalized)) {

								rightAnswer = true;
								break;
							}
						}
					}

				if (rightAnswer) edits[index].setBackgroundResource(R.drawable.shape_square_border_green_background_transparent);
				else edits[index].setBackgroundResource(R.drawable.shape_square_border_red_background_transparent);
			}
		}

		/**
		 * Same stop rule as the filling type: every visible blank must match one of its accepted
		 * answers after normalize.
		 */
		@Override public final JSONObject buildAnswer() {

			JSONObject answer = new JSONObject();
			boolean isTrue = false;

			// Grading stops at the last visible blank
			int correctEditNumber = 1;
			// Becomes 3 if blank 3 shows, else 2 if blank 2 shows, else stays 1.
			if (editText2.getVisibility() == View.VISIBLE) correctEditNumber = 2;
			if (editText3.getVisibility() == View.VISIBLE) correctEditNumber = 3;

			final EditText[] editTexts = {
					editText1,
					editText2,
					editText3
			};

			for (int index = 0; index <= editTexts.length - 1; index++) {

				if (editTexts[index].getVisibility() != View.VISIBLE) continue;

				final JSONArray expectedAnswers = JsonUtils.getArray("SA" + (index +1), question);
				final String myAnswer = StringUtils.normalize(editTexts[index].getText().toString());
				boolean rightAnswer = false;

				for (int tries = 0; tries <= expectedAnswers.length() - 1; tries++) {

					final String expectedAnswer = JsonUtils.getStringAt(expectedAnswers, tries);

					if (expectedAnswer != null) {
						if (myAnswer.equals(
								StringUtils.normalize(expectedAnswer))) {
							rightAnswer = true;
							break;
						}
					}
				}

				if (correctEditNumber == index + 1 || ! rightAnswer || index == editTexts.length - 1) {
					isTrue = rightAnswer;
					break;
				}
			}

			if (isTrue) answer = JsonUtils.putValue(answer,
					"correct", true);

			if (editText1.getVisibility() == View.VISIBLE)
				answer = JsonUtils.putValue(answer,
						"Answer[Answer1]", editText1.getText().toString());

			if (editText2.getVisibility() == View.VISIBLE)
				answer = JsonUtils.putValue(answer,
						"Answer[Answer2]", editText2.getText().toString());

			if (editText3.getVisibility() == View.VISIBLE)
				answer = JsonUtils.putValue(answer,
						"Answer[Answer3]", editText3.getText().toString());

			// Returns null when no blank is visible.
			if ((answer.has("correct") && answer.length() < 2) || (! answer.has("correct") && answer.length() < 1)) return null;

			return answer;
		}
	}
	/**
	 * Three-blank editor working like FillingSendFragment, writing "SA1".."SA3" with Type
	 * "Short-Answer".
	 */
	public static class ShortAnswerSendFragment extends BaseQuestionSendFragment {

		public final int[] spinnerIds = {
				R.id.SpnrSendQShortAnswer1,
				R.id.SpnrSendQShortAnswer2,
				R.id.SpnrSendQShortAnswer3
		};

		public final int[] answerEditIds = {
				R.id.EdtxtSendQShortAnswer1,
				R.id.EdtxtSendQShortAnswer2,
				R.id.EdtxtSendQShortAnswer3
		};

		public final int[] addButtonIds = {
				R.id.BtnSendQShortAddAnswer1,
				R.id.BtnSendQShortAddAnswer2,
				R.id.BtnSendQShortAddAnswer3
		};

		public final int[] editButtonIds = {
				R.id.BtnSendQShortEditAnswer1,
				R.id.BtnSendQShortEditAnswer2,
				R.id.BtnSendQShortEditAnswer3
		};

		public final int[] removeButtonIds = {
				R.id.BtnSendQShortRemoveAnswer1,
				R.id.BtnSendQShortRemoveAnswer2,
				R.id.BtnSendQShortRemoveAnswer3
		};

		/**
		 * Shared by the three blanks: an edit button sets it and the next add click consumes it.
		 */
		public int  indexEditing  = -1;

		@Override public final int getLayoutId() {
			return R.layout.fallon_messenger_fragment_qt_short_answer_send;
		}

		@Override public final void onLayoutInflated() {

			for (int index = 0; index <= addButtonIds.length - 1; index++) {

				final Button addButton = findViewByIdCompat(addButtonIds[index]);
				final Button editButton = findViewByIdCompat(editButtonIds[index]);
				final Button removeButton = findViewByIdCompat(removeButtonIds[index]);

				editButton.setEnabled(false);
				removeButton.setEnabled(false);

				if (index != 0) addButton.setEnabled(false);

				addButton.setTag(index + "");
				editButton.setTag(index + "");
				removeButton.setTag(index + "");

				final Spinner spinner = findViewByIdCompat(spinnerIds[index]);
				spinner.setAdapter(UiHelper.createListAdapter(getActivity()));


				// Replaces the item at indexEditing or appends a new one, selects it, clears the
				// field, then updates the chain of enabled buttons.
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(final View v) {

						final int extraSpaceIndex = Integer.valueOf((String) v.getTag());
						final EditText itemEdit = findViewByIdCompat(answerEditIds[extraSpaceIndex]);
						final Spinner spinController = findViewByIdCompat(spinnerIds[extraSpaceIndex]);

						if (itemEdit.getText().toString().length() >= 1) {

							final ArrayAdapter<String> adapter = UiHelper.createListAdapter(getActivity());
							final Adapter spinnerAdapter = spinController.getAdapter();

							if (spinnerAdapter != null) {
								for (int index = 0; index <= spinnerAdapter.getCount() - 1; index++) {

									final Object text = (indexEditing >= 0 && index == indexEditing) ? itemEdit.getText() : spinnerAdapter.getItem(index);
									adapter.add(text.toString());
								}
							}

							if (indexEditing < 0) adapter.add(itemEdit.getText().toString());

							spinController.setAdapter(adapter);
							if (indexEditing >= 0) {
								spinController.setSelection(indexEditing);
								indexEditing = -1;
							}
							else spinController.setSelection(spinController.getCount() - 1);

							itemEdit.setText("");
						}

						if (spinController.getCount() < 1) {

							((Button) findViewByIdCompat(editButtonIds[extraSpaceIndex])).setEnabled(false);
							((Button) findViewByIdCompat(removeButtonIds[extraSpaceIndex])).setEnabled(false);

							for (int index = extraSpaceIndex + 1; index <= addButtonIds.length -1; index++) {

								final Button myButton = findViewByIdCompat(addButtonIds[index]);
								final Button editB = findViewByIdCompat(editButtonIds[index]);
								final Button removeB = findViewByIdCompat(removeButtonIds[index]);
								myButton.setEnabled(false);
								editB.setEnabled(false);
								removeB.setEnabled(false);
							}

							return;
						}

						((Button) findViewByIdCompat(editButtonIds[extraSpaceIndex])).setEnabled(true);
						((Button) findViewByIdCompat(removeButtonIds[extraSpaceIndex])).setEnabled(true);

						if (extraSpaceIndex + 1 <= addButtonIds.length - 1) {

							final Button myButton = findViewByIdCompat(addButtonIds[extraSpaceIndex + 1]);
							myButton.setEnabled(true);
						}
					}
				});

				editButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(final View v) {

						final int extraSpaceIndex = Integer.valueOf((String) v.getTag());

						final EditText itemEdit = findViewByIdCompat(answerEditIds[extraSpaceIndex]);
						final Spinner spinController = findViewByIdCompat(spinnerIds[extraSpaceIndex]);
						final Object selection = spinController.getSelectedItem();

						if (selection == null) {

							v.setEnabled(false);
							return;
						}

						itemEdit.setText(selection.toString());
						indexEditing = spinController.getSelectedItemPosition();

						if (spinController.getCount() < 1) {

							((Button) findViewByIdCompat(editButtonIds[extraSpaceIndex])).setEnabled(false);
							((Button) findViewByIdCompat(removeButtonIds[extraSpaceIndex])).setEnabled(false);

							for (int index = extraSpaceIndex + 1; index <= addButtonIds.length -1; index++) {

								final Button myButton = findViewByIdCompat(addButtonIds[index]);
								final Button editB = findViewByIdCompat(editButtonIds[index]);
								final Button removeB = findViewByIdCompat(removeButtonIds[index]);
								myButton.setEnabled(false);
								editB.setEnabled(false);
								removeB.setEnabled(false);
							}

							return;
						}

						((Button) findViewByIdCompat(editButtonIds[extraSpaceIndex])).setEnabled(true);
						((Button) findViewByIdCompat(removeButtonIds[extraSpaceIndex])).setEnabled(true);

						if (extraSpaceIndex + 1 <= addButtonIds.length - 1) {

							final Button myButton = findViewByIdCompat(addButtonIds[extraSpaceIndex + 1]);
							myButton.setEnabled(true);
						}
					}
				});

				// Drops the selected item; an emptied list disables this blank's edit and remove
				// buttons and every later blank's buttons.
				removeButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(final View v) {

						final int extraSpaceIndex = Integer.valueOf((String) v.getTag());

						final Spinner spinController = findViewByIdCompat(spinnerIds[extraSpaceIndex]);
						final Object selection = spinController.getSelectedItem();

						if (selection == null) {

							v.setEnabled(false);
							return;
						}

						final ArrayAdapter<String> adapter = UiHelper.createListAdapter(getActivity());
						final Adapter spinnerAdapter = spinController.getAdapter();

						if (spinnerAdapter != null) {

							for (int index = 0; index <= spinnerAdapter.getCount() - 1; index++) {

								if (index == spinController.getSelectedItemPosition()) continue;

								adapter.add(spinnerAdapter.getItem(index).toString());
							}
						}

						spinController.setAdapter(adapter);

						if (spinController.getCount() < 1) {

							((Button) findViewByIdCompat(editButtonIds[extraSpaceIndex])).setEnabled(false);
							((Button) findViewByIdCompat(removeButtonIds[extraSpaceIndex])).setEnabled(false);

							for (int index = extraSpaceIndex + 1; index <= addButtonIds.length -1; index++) {

								final Button myButton = findViewByIdCompat(addButtonIds[index]);
								final Button editB = findViewByIdCompat(editButtonIds[index]);
								final Button removeB = findViewByIdCompat(removeButtonIds[index]);
								myButton.setEnabled(false);
								editB.setEnabled(false);
								removeB.setEnabled(false);
							}

							return;
						}

						((Button) findViewByIdCompat(editButtonIds[extraSpaceIndex])).setEnabled(true);
						((Button) findViewByIdCompat(removeButtonIds[extraSpaceIndex])).setEnabled(true);

						if (extraSpaceIndex + 1 <= addButtonIds.length - 1) {

							final Button myButton = findViewByIdCompat(addButtonIds[extraSpaceIndex + 1]);
							myButton.setEnabled(true);
						}
					}
				});
			}

			// Stops at the first missing SA key and skips arrays that yield no strings.
			if (existingQuestion != null) {

				for (int index = 0; index <= spinnerIds.length - 1; index++) {

					final JSONArray array = JsonUtils.getArray("SA" + (index + 1), existingQuestion);
					if (array == null) break;

					final Spinner spinner = findViewByIdCompat(spinnerIds[index]);
					final ArrayAdapter<String> adapter = UiHelper.createListAdapter(getActivity());

					for (int arrayIndex = 0; arrayIndex <= array.length() - 1; arrayIndex++) {

						final String text = JsonUtils.getStringAt(array, arrayIndex);
						if (text != null) adapter.add(text);
					}

					if (adapter.getCount() == 0) continue;

					spinner.setAdapter(adapter);
					final Button addButton = findViewByIdCompat(addButtonIds[index]);
					final Button editButton = findViewByIdCompat(editButtonIds[index]);
					final Button removeButton = findViewByIdCompat(removeButtonIds[index]);

					addButton.setEnabled(true);
					editButton.setEnabled(true);
					removeButton.setEnabled(true);

					if (index + 1 <= spinnerIds.length - 1) {

						final Button myAdd = findViewByIdCompat(addButtonIds[index + 1]);
						myAdd.setEnabled(true);
					}
				}
			}

			super.onLayoutInflated();
		}

		@Override public final JSONObject buildQuestion() {

			JSONObject question = new JSONObject();

			for (int index = 0; index <= spinnerIds.length - 1; index++) {

				final Spinner spinner = findViewByIdCompat(spinnerIds[index]);
				if (spinner.getCount() == 0) continue;

				final JSONArray array = new JSONArray();
				for (int spinnerIndex = 0; spinnerIndex <= spinner.getCount() -1; spinnerIndex++) {

					array.put(spinner.getItemAtPosition(spinnerIndex).toString());
				}

				question = JsonUtils.putValue(question,
						"SA" + (index +1), array);

			}
			if (question.length() == 0) return null;

			question = JsonUtils.putValue(question,
					"Type", "Short-Answer");

			final String questionText = questionEdit.getText().toString();
			if (questionText.length() > 0) question = JsonUtils.putValue(question,
					"text", questionText);

			return question;
		}

		/**
		 * "SAn[]" objects map each accepted text to itself, so duplicate texts merge into one key.
		 */
		@Override public final JSONObject buildQuestionWithFiles() {

			JSONObject question = new JSONObject();

			for (int index = 0; index <= spinnerIds.length - 1; index++) {

				final Spinner spinner = findViewByIdCompat(spinnerIds[index]);
				if (spinner.getCount() == 0) continue;

				JSONObject selection = new JSONObject();
				for (int spinnerIndex = 0; spinnerIndex <= spinner.getCount() -1; spinnerIndex++) {

					final String selectionKey = spinner.getItemAtPosition(spinnerIndex).toString();
					final String selectionText = selectionKey;

					selection = JsonUtils.putValue(selection,
							selectionKey, selectionText);
				}

				question = JsonUtils.putValue(question,
						"SA" + (index +1) + "[]", selection);
			}
			if (question.length() == 0) return null;

			question = JsonUtils.putValue(question,
					"Type", "Short-Answer");

			final String questionText = questionEdit.getText().toString();
			if (questionText.length() > 0) question = JsonUtils.putValue(question,
					"text", questionText);

			question = UiHelper.buildSelectionJson(fileHolder, question,
					"question-file-link", "question-files[]", "question-secure-files[]",
					DownloadItemBase.getFileObject(existingQuestion), "question-file-delete[]");

			return question;
		}
	}
	/**
	 * Free-text take screen, marked by an exact match after normalize against the question's
	 * "LongAnswer".
	 */
	public static class LongAnswerTakeFragment extends BaseQuestionTakeFragment {

		public EditText answerEdit;

		@Override public final int getLayoutId() {
			return R.layout.fallon_messenger_fragment_qt_long_answer_take;
		}

		@Override public final void onLayoutInflated() {

			answerEdit = findViewByIdCompat(R.id.EdTxtAnswer);

			super.onLayoutInflated();
		}

		@Override public final void disableInputs() {

			answerEdit.setEnabled(false);
		}

		/**
		 * Restores the "Answer" string that buildAnswer writes.
		 */
		@Override public final void restoreAnswer(JSONObject savedAnswer) {

			final String answer = JsonUtils.getString("Answer", savedAnswer);

			if (answer == null) return;

			answerEdit.setText(answer);
		}

		@Override public final void initViews() {

			loadPreview();
		}

		/**
		 * Does nothing when the question has no "LongAnswer" key. The field's current text is
		 * compared, not the stored reply.
		 */
		@Override public final void markAnswers() {

			final String answer = JsonUtils.getString("LongAnswer", question);

			if (answer == null) return;

			final String normalAnswer = StringUtils.normalize(answer);

			final String myAnswer = StringUtils.normalize(answerEdit.getText().toString());

			if (myAnswer.equals(normalAnswer))
				answerEdit.setBackgroundResource(R.drawable.shape_square_border_green_background_transparent);

			else answerEdit.setBackgroundResource(R.drawable.shape_square_border_red_background_transparent);
		}

		/**
		 * Never returns null and carries no correct flag; an empty field is stored as the literal
		 * "No Answer".
		 */
		@Override public final JSONObject buildAnswer() {

			JSONObject answer = new JSONObject();

			final String myAnswer = answerEdit.getText().toString();

			answer = JsonUtils.putValue(answer,
					"Answer", (myAnswer.length() > 0) ? myAnswer : "No Answer");

			return answer;
		}
	}
	/**
	 * Editor for a free-text question whose model answer is stored under "LongAnswer".
	 */
	public static class LongAnswerSendFragment extends BaseQuestionSendFragment {

		public EditText answerEdit;

		@Override public final int getLayoutId() {
			return R.layout.fallon_messenger_fragment_qt_long_answer_send;
		}

		@Override public final void onLayoutInflated() {

			answerEdit = findViewByIdCompat(R.id.EdtxtSendQAnswer);

			super.onLayoutInflated();
		}

		/**
		 * An empty model answer is stored as "No Answer", the same text LongAnswerTakeFragment
		 * writes for an empty reply.
		 */
		@Override public final JSONObject buildQuestion() {

			JSONObject question = new JSONObject();

			final String answerText = answerEdit.getText().toString();

			question = JsonUtils.putValue(question,
					"LongAnswer", ((answerText == null || answerText.length() == 0) ? "No Answer" : answerText));

			question = JsonUtils.putValue(question,
					"Type", "Long-Answer");

			final String questionText = questionEdit.getText().toString();
			if (questionText.length() > 0) question = JsonUtils.putValue(question,
					"text", questionText);

			return question;
		}

		/**
		 * Same as buildQuestion, plus the question's own files under the form-style keys.
		 */
		@Override public final JSONObject buildQuestionWithFiles() {

			JSONObject question = new JSONObject();

			final String answerText = answerEdit.getText().toString();

			question = JsonUtils.putValue(question,
					"LongAnswer", ((answerText == null || answerText.length() == 0) ? "No Answer" : answerText));

			question = JsonUtils.putValue(question,
					"Type", "Long-Answer");

			final String questionText = questionEdit.getText().toString();
			if (questionText.length() > 0) question = JsonUtils.putValue(question,
					"text", questionText);

			question = UiHelper.buildSelectionJson(fileHolder, question,
					"question-file-link", "question-files[]", "question-secure-files[]",
					DownloadItemBase.getFileObject(existingQuestion), "question-file-delete[]");

			return question;
		}
	}
	/**
	 * Matching screen. Left items C1..C6 sit in item holders in order, right items J1..J6 are
	 * shuffled into answer holders, and connections records which left item is linked to which
	 * right one; lineDrawer draws one line per link. Item views are looked up again by tag, using
	 * the same strings initViews puts under each item's "code".
	 */
	public static class ConnectingTakeFragment extends BaseQuestionTakeFragment {

		public LinearLayout mainHolder;
		public LinearLayout itemHolder1;
		public LinearLayout itemHolder2;
		public LinearLayout itemHolder3;
		public LinearLayout itemHolder4;
		public LinearLayout itemHolder5;
		public LinearLayout itemHolder6;

		public LinearLayout answerHolder1;
		public LinearLayout answerHolder2;
		public LinearLayout answerHolder3;
		public LinearLayout answerHolder4;
		public LinearLayout answerHolder5;
		public LinearLayout answerHolder6;

		public LineDrawingView lineDrawer;

		public View selectedView = null;

		/**
		 * Set by disableInputs; item tasks that finish after locking check it and attach no click
		 * listener.
		 */
		private boolean inputsLocked = false;

		/**
		 * Maps a left tag to a right tag, such as "C2" to "J5"; its index order is the order in
		 * which lines are built.
		 */
		public final ArrayMap<String, String> connections = new ArrayMap<>();

		@Override public final int getLayoutId() {
			return R.layout.fallon_messenger_fragment_qt_connecting_take;
		}

		/**
		 * Views are bound before super, because initViews and restoreAnswer use mainHolder,
		 * lineDrawer and the holders.
		 */
		@Override public final void onLayoutInflated() {

			mainHolder = findViewByIdCompat(R.id.linMainHolder);

			lineDrawer = findViewByIdCompat(R.id.LineDrawerCustomView);

			itemHolder1 = findViewByIdCompat(R.id.lin_connection_item_holder1);
			itemHolder2 = findViewByIdCompat(R.id.lin_connection_item_holder2);
			itemHolder3 = findViewByIdCompat(R.id.lin_connection_item_holder3);
			itemHolder4 = findViewByIdCompat(R.id.lin_connection_item_holder4);
			itemHolder5 = findViewByIdCompat(R.id.lin_connection_item_holder5);
			itemHolder6 = findViewByIdCompat(R.id.lin_connection_item_holder6);

			answerHolder1 = findViewByIdCompat(R.id.lin_connection_answer_holder1);
			answerHolder2 = findViewByIdCompat(R.id.lin_connection_answer_holder2);
			answerHolder3 = findViewByIdCompat(R.id.lin_connection_answer_holder3);
			answerHolder4 = findViewByIdCompat(R.id.lin_connection_answer_holder4);
			answerHolder5 = findViewByIdCompat(R.id.lin_connection_answer_holder5);
			answerHolder6 = findViewByIdCompat(R.id.lin_connection_answer_holder6);

			super.onLayoutInflated();
		}

		/**
		 * Runs right after initViews, when item views may still be building. Items already present
		 * get a listener that does nothing, and inputsLocked covers the items added later.
		 */
		@Override public final void disableInputs() {

			inputsLocked = true;

			for (int index = 1; index <= 6; index++) {

				final String leftTag  = ViewUtils.concatInt("C", index);
				final String rightTag = ViewUtils.concatInt("J", index);

				final View leftItem  = mainHolder.findViewWithTag(leftTag);
				final View rightItem = mainHolder.findViewWithTag(rightTag);

				// Locked items ignore taps
				if (leftItem  != null) leftItem.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { }
				});
				if (rightItem != null) rightItem.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { }
				});
			}
		}

		/**
		 * Saved pairs look like {"1":"3"}, nested under "Answer" or not, meaning C1 is linked to
		 * J3. Each pair is kept only if both items exist in the question; then lines are drawn for
		 * whatever views are already laid out.
		 */
		@Override public final void restoreAnswer(JSONObject savedAnswer) {

			if (savedAnswer.has("Answer")) savedAnswer = JsonUtils.getObject("Answer", savedAnswer);
			if (savedAnswer == null || savedAnswer.length() == 0) return;

			for (final String itemKey : JsonUtils.keysOf(savedAnswer)) {

				final String targetKey = JsonUtils.getString(itemKey, savedAnswer);

				// The items are built in the background after this, so the question tells which exist.
				if (getItemJson("C" + itemKey) == null || getItemJson("J" + targetKey) == null) continue;

				final String cKey = ViewUtils.concatTwo("C", itemKey);
				final String jKey = ViewUtils.concatTwo("J", targetKey);

				connections.put(cKey, jKey);
			}

			drawLines();
		}

		/**
		 * C items keep their order and J items are shuffled: for pair number n, the C item goes to
		 * item holder n and the J item to the answer holder at jOrder[n - 1]. Example with three
		 * items and jOrder [2,3,1]: J1 goes to answer holder 2, J2 to holder 3 and J3 to holder 1.
		 */
		@Override public final void initViews() {

			loadPreview();

			// Both calls also hide the holders whose C item is missing. The count assumes items
			// numbered from C1 without gaps, since only C1..C<count> are built.
			final int[] cOrder = createOrder(false);
			final int[] jOrder = createOrder(true);

			for (int index = 0; index <= cOrder.length - 1; index++) {

				final int cPosition = cOrder[index];
				final int jPosition = jOrder[index];

				final int realIndex = index + 1;

				final String cKey = "C" + realIndex;
				final String jKey = ViewUtils.concatInt("J", realIndex);

				JSONObject cJson = getItemJson(cKey);
				JSONObject jJson = getItemJson(jKey);

				// Writes the tag string into each item's "code", so the built view can be found
				// again by it.
				cJson = JsonUtils.putValue(cJson,
						"code", cKey);

				jJson = JsonUtils.putValue(jJson,
						"code", jKey);

				final ConnectItemTask itemTaskC = new ConnectItemTask();
				itemTaskC.index = cPosition - 1;
				itemTaskC.itemJson = cJson;
				itemTaskC.side = "C";
				itemTaskC.execute("Build It");

				final ConnectItemTask itemTaskJ = new ConnectItemTask();
				itemTaskJ.index = jPosition - 1;
				itemTaskJ.itemJson = jJson;
				// Any side other than "C" sends the view to an answer holder.
				itemTaskJ.side = "T";
				itemTaskJ.execute("Build It");
			}
		}

		/**
		 * Shows the key by replacing the links: every left item whose views exist is linked to the
		 * right item with the same number, then the lines are redrawn.
		 */
		@Override public final void markAnswers() {

			for (int index = 0; index <= 5; index++) {

				final int realIndex = index + 1;

				final String leftTag  = "C" + realIndex;
				final String rightTag = ViewUtils.concatInt("J", realIndex);

				final View leftItem  = mainHolder.findViewWithTag(leftTag);
				final View rightItem = mainHolder.findViewWithTag(rightTag);

				if (leftItem == null || rightItem == null) continue;

				connections.put(leftTag, rightTag);
			}

			drawLines();
		}

		/**
		 * correct is set only when every visible left item is linked to the right item with the
		 * same number. Items whose views are missing or hidden are skipped, so when no item views
		 * are found nothing fails and correct is set. Links are exported without prefixes, so "C2"
		 * to "J5" becomes "2":"5", the format restoreAnswer reads.
		 */
		@Override public final JSONObject buildAnswer() {

			JSONObject answer = new JSONObject();

			boolean allCorrect = true;

			for (int index = 0; index <= 5; index++) {

				final int realIndex = index + 1;

				final String leftTag  = ViewUtils.concatInt("C", realIndex);
				final String rightTag = ViewUtils.concatInt("J", realIndex);

				final View leftItem  = mainHolder.findViewWithTag(leftTag);
				final View rightItem = mainHolder.findViewWithTag(rightTag);

				if (leftItem == null || rightItem == null)
					continue;

				if (leftItem.getVisibility() != View.VISIBLE)
					continue;

				if (! connections.containsKey(leftTag)) {
					allCorrect = false;
					break;
				}

				if (! rightTag.equalsIgnoreCase(connections.get(leftTag))) {
					allCorrect = false;
					break;
				}
			}

			if (allCorrect) answer = JsonUtils.putValue(answer,
					"correct", true);

			{
				JSONObject pairs = new JSONObject();

				for (int index = 0; index <= connections.size() - 1; index++) {

					final String key   = connections.keyAt(index);
					final String value = connections.valueAt(index);

					if (key == null || value == null) continue;

					// replace removes every "C" or "J" character, and each tag holds just its one
					// prefix letter.
					pairs = JsonUtils.putValue(pairs,
							key.replace("C", ""), value.replace("J", "")
					);
				}

				answer = JsonUtils.putValue(answer,
						"Answer", pairs
				);
			}

			return answer;
		}

		/**
		 * Counts the C items present and hides the rows of missing ones, then returns 1..count,
		 * shuffled in place with a Fisher–Yates pass when randomize is true. Example: four items
		 * give [1,2,3,4]; the pass swaps position 3 with a random position in 0..3, then position
		 * 2 with one in 0..2, and so on.
		 */
		public final int[] createOrder(boolean randomize) {

			final int max = 6;
			int actualSize = 0;

			for (int index = 1; index <= max; index++) {

				if (getItemJson("C" + index) != null) actualSize ++;
				else {
					getItemHolder(index - 1).setVisibility(View.GONE);
					getAnswerHolder(index - 1).setVisibility(View.GONE);
				}
			}

			int[] order = new int[actualSize];

			for (int index = 0; index <= order.length -1; index ++) order[index] = index + 1;

			if (! randomize) return order;

			Random rand = ThreadLocalRandom.current();

			for (int index = actualSize - 1; index > 0; index --) {
				// x is drawn from 0..index inclusive, so an element may stay where it is.
				int x = rand.nextInt(index + 1);
				int temp = order[x];
				order[x] = order[index];
				order[index] = temp;
			}

			return order;
		}

		/**
		 * Each link becomes a line from 10 pixels below the bottom centre of the left view to 10
		 * pixels above the top centre of the right view. Example: a left view at screen (100,
		 * 500), 80 wide and 40 high, with the drawer's top at 300, gives x1 = 140 and y1 = 500 +
		 * 40 + 10 - 300 = 250.
		 */
		public final void drawLines() {

			LineDrawingView.Line[] lines = new LineDrawingView.Line[connections.size()];

			for (int index = 0; index <= connections.size() -1; index ++) {

				final String leftTag = connections.keyAt(index);
				final String rightTag = connections.valueAt(index);

				View leftView = mainHolder.findViewWithTag(leftTag);
				View rightView = mainHolder.findViewWithTag(rightTag);

				// Links whose views are not built yet leave a null entry in the array passed to
				// setLines.
				if (leftView == null || rightView == null) {
					lines[index] = null;
					continue;
				}

				int[] loc = new int[2];

				leftView.getLocationOnScreen(loc);
				int x1 = loc[0] + leftView.getWidth() / 2;
				int y1 = loc[1] + leftView.getHeight() + 10;

				rightView.getLocationOnScreen(loc);
				int x2 = loc[0] + rightView.getWidth() / 2;
				int y2 = loc[1] - 10;

				lineDrawer.getLocationOnScreen(loc);
				// Only y is shifted into lineDrawer's coordinates; x stays as screen x.
				y1 -= loc[1];
				y2 -= loc[1];

				lines[index] = new LineDrawingView.Line(x1, y1, x2, y2);
			}

			lineDrawer.setLines(lines);
			lineDrawer.postInvalidate();
		}

		/**
		 * Reverse lookup: returns the first left tag, in map order, whose linked right tag equals
		 * value ignoring case, or null. value must not be null.
		 */
		public final String findKeyByValue(final String value) {

			for (int index = 0; index <= connections.size() -1; index ++) {
				final String key = connections.keyAt(index);
				final String target = connections.get(key);
				if (value.equalsIgnoreCase(target)) return key;
			}

			return null;
		}

		/**
		 * index is 0-based; values outside 0 to 5 throw ArrayIndexOutOfBoundsException.
		 */
		public final LinearLayout getAnswerHolder(int index) {
			final LinearLayout[] holders = {
					answerHolder1,
					answerHolder2,
					answerHolder3,
					answerHolder4,
					answerHolder5,
					answerHolder6
			};

			return holders[index];
		}

		/**
		 * Parses the same way as multiple-choice options: a stored JSON object string is parsed,
		 * plain text is wrapped as {"text": value}, and a missing key gives null.
		 */
		public final JSONObject getItemJson(final String key) {
			if (! question.has(key)) return null;

			final String itemText = JsonUtils.getString(key, question);
			JSONObject itemJson = JsonUtils.parseObject(itemText);

			if (itemJson != null) return itemJson;

			return JsonUtils.putValue(new JSONObject(), "text", itemText);
		}

		public final LinearLayout getItemHolder(int index) {
			final LinearLayout[] holders = {
					itemHolder1,
					itemHolder2,
					itemHolder3,
					itemHolder4,
					itemHolder5,
					itemHolder6
			};

			return holders[index];
		}

		/**
		 * Builds one item view off the main thread and places it in a left or right holder. Side
		 * "C" selects item holders, and index is 0-based.
		 */
		public final class ConnectItemTask extends AsyncTask<String, String, View> {

			public final ConnectingTakeFragment outer = ConnectingTakeFragment.this;

			public String side = null;
			public int index = 0;
			public JSONObject itemJson = null;

			@Override
			protected View doInBackground(final String... paths) {
				return new MessagePostView(getActivity(), itemJson);
			}

			@Override
			protected void onPostExecute(final View itemView) {

				itemView.setForegroundGravity(Gravity.CENTER);

				final TextView postText = itemView.findViewById(R.id.TxtPostText);
				if (postText != null) {
					postText.setGravity(Gravity.CENTER);
				}

				itemView.setBackgroundResource(R.drawable.shape_square_border_black_background_brightblue);

				final ViewGroup holder = side.equals("C") ?
						getItemHolder(index) : getAnswerHolder(index);

				// The click listener is handed this task, whose public fields hold the side,
				// index, item JSON and enclosing fragment.
				if (! inputsLocked) itemView.setOnClickListener(new ChoiceClickListener(this));

				holder.addView(itemView);
				// Links restored before the items were built are drawn once the items are laid out.
				holder.post(new Runnable() {
					@Override public void run() { drawLines(); }
				});
			}
		}
	}
	/**
	 * Editor for a matching question: six left items and six right items, each with text and
	 * attached files.
	 */
	public static class ConnectingSendFragment extends BaseQuestionSendFragment {

		public final int[] itemEditIds = {
				R.id.EdtxtSendQItem1,
				R.id.EdtxtSendQItem2,
				R.id.EdtxtSendQItem3,
				R.id.EdtxtSendQItem4,
				R.id.EdtxtSendQItem5,
				R.id.EdtxtSendQItem6
		};

		public final int[] itemFileHolderIds = {
				R.id.LinSendQItemFileHolder1,
				R.id.LinSendQItemFileHolder2,
				R.id.LinSendQItemFileHolder3,
				R.id.LinSendQItemFileHolder4,
				R.id.LinSendQItemFileHolder5,
				R.id.LinSendQItemFileHolder6
		};

		public final int[] itemFileButtonIds = {
				R.id.BtnSendQItemFile1,
				R.id.BtnSendQItemFile2,
				R.id.BtnSendQItemFile3,
				R.id.BtnSendQItemFile4,
				R.id.BtnSendQItemFile5,
				R.id.BtnSendQItemFile6
		};

		public final int[] itemSecureButtonIds = {
				R.id.BtnSendQItemSecureFile1,
				R.id.BtnSendQItemSecureFile2,
				R.id.BtnSendQItemSecureFile3,
				R.id.BtnSendQItemSecureFile4,
				R.id.BtnSendQItemSecureFile5,
				R.id.BtnSendQItemSecureFile6
		};

		public final int[] pairEditIds = {
				R.id.EdtxtSendQItem1pare,
				R.id.EdtxtSendQItem2pare,
				R.id.EdtxtSendQItem3pare,
				R.id.EdtxtSendQItem4pare,
				R.id.EdtxtSendQItem5pare,
				R.id.EdtxtSendQItem6pare
		};

		public final int[] pairFileHolderIds = {
				R.id.LinSendQItemFileHolder1pare,
				R.id.LinSendQItemFileHolder2pare,
				R.id.LinSendQItemFileHolder3pare,
				R.id.LinSendQItemFileHolder4pare,
				R.id.LinSendQItemFileHolder5pare,
				R.id.LinSendQItemFileHolder6pare
		};

		public final int[] pairFileButtonIds = {
				R.id.BtnSendQItemFile1pare,
				R.id.BtnSendQItemFile2pare,
				R.id.BtnSendQItemFile3pare,
				R.id.BtnSendQItemFile4pare,
				R.id.BtnSendQItemFile5pare,
				R.id.BtnSendQItemFile6pare
		};

		public final int[] pairSecureButtonIds = {
				R.id.BtnSendQItemSecureFile1pare,
				R.id.BtnSendQItemSecureFile2pare,
				R.id.BtnSendQItemSecureFile3pare,
				R.id.BtnSendQItemSecureFile4pare,
				R.id.BtnSendQItemSecureFile5pare,
				R.id.BtnSendQItemSecureFile6pare
		};

		/**
		 * Writes form-style keys such as "C1[text]" and "J1[text]" and per-item file keys, then
		 * adds the question text and files. Returns null when at most one key was collected, so at
		 * least two entries are needed.
		 */
		@Override public final JSONObject buildQuestionWithFiles() {
			JSONObject question = new JSONObject();

			for (int index = 0; index <= itemEditIds.length - 1; index++) {

				final JSONObject current = JsonUtils.getObject("C" + (index + 1), existingQuestion);
				final EditText itemEdit = findViewByIdCompat(itemEditIds[index]);
				final LinearLayout itemFileHolder = findViewByIdCompat(itemFileHolderIds[index]);

				if (itemEdit.getText().toString().length() >= 1) question = JsonUtils.putValue(question,
						ViewUtils.concatIntText("C", index + 1, "[text]"), itemEdit.getText().toString());

				question = UiHelper.buildSelectionJson(itemFileHolder, question,
						ViewUtils.concatIntText("C", index + 1, "[file_link]"),
						ViewUtils.concatIntText("C", index + 1, "-files[]"),
						ViewUtils.concatIntText("C", index + 1, "-secure-files[]"),
						DownloadItemBase.getFileObject(current),
						ViewUtils.concatIntText("C", index + 1, "-file-delete[]")
				);
			}

			for (int index = 0; index <= pairEditIds.length - 1; index++) {

				final JSONObject current = JsonUtils.getObject("J" + (index + 1), existingQuestion);
				final EditText pairEdit = findViewByIdCompat(pairEditIds[index]);
				final LinearLayout pairFileHolder = findViewByIdCompat(pairFileHolderIds[index]);

				if (pairEdit.getText().toString().length() >= 1) question = JsonUtils.putValue(question,
						ViewUtils.concatIntText("J", index + 1, "[text]"), pairEdit.getText().toString());

				question = UiHelper.buildSelectionJson(pairFileHolder, question,
						ViewUtils.concatIntText("J", index + 1, "[file_link]"),
						ViewUtils.concatIntText("J", index + 1, "-files[]"),
						ViewUtils.concatIntText("J", index + 1, "-secure-files[]"),
						DownloadItemBase.getFileObject(current),
						ViewUtils.concatIntText("J", index + 1, "-file-delete[]")
				);
			}

			// Example: filling only the C1 text gives one key and returns null.
			if (question.length() <= 1) return null;
			else {
				final String questionText = questionEdit.getText().toString();
				if (questionText.length() > 0) question = JsonUtils.putValue(question,
						"text", questionText);

				question = UiHelper.buildSelectionJson(fileHolder, question,
						"question-file-link", "question-files[]", "question-secure-files[]",
						DownloadItemBase.getFileObject(existingQuestion), "question-file-delete[]");

				question = JsonUtils.putValue(question, "Type",
						"Connecting");
			}

			return question;
		}

		@Override public final int getLayoutId() {
			return R.layout.fallon_messenger_fragment_qt_connecting_send;
		}

		/**
		 * File buttons carry their holder id as the tag: an Integer for plain buttons and a String
		 * for secure ones, both read back through toString(). Stored left items are loaded before
		 * the right side's buttons are set up.
		 */
		@Override public final void onLayoutInflated() {

			for (int index = 0; index <= itemFileButtonIds.length - 1; index++) {
				ImageButton button = findViewByIdCompat(itemFileButtonIds[index]);
				button.setTag(itemFileHolderIds[index]);

				if (readOnly) button.setVisibility(View.GONE);
				else button.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {

						final ResultHost app = (ResultHost) getActivity();
						final FileResultHandler handler = new FileResultHandler();
						handler.secure = false;
						handler.layoutId = Integer.valueOf((v.getTag().toString()));

						app.setResultCallback(handler);

						UiHelper.createSendFileDialog(getActivity(), false)
								.create()
								.show();
					}
				});
			}

			for (int index = 0; index <= itemSecureButtonIds.length - 1; index++) {
				ImageButton button = findViewByIdCompat(itemSecureButtonIds[index]);
				button.setTag(itemFileHolderIds[index] + "");

				if (readOnly) button.setVisibility(View.GONE);
				else button.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {

						final ResultHost app = (ResultHost) getActivity();
						final FileResultHandler handler = new FileResultHandler();
						handler.secure = true;
						handler.layoutId = Integer.valueOf((v.getTag().toString()));

						app.setResultCallback(handler);

						UiHelper.createSendFileDialog(getActivity(), true)
								.create()
								.show();
					}
				});
			}

			if (existingQuestion != null) {

				for (int index = 0; index <= itemFileHolderIds.length - 1; index++) {

					final LinearLayout itemFileHolder = findViewByIdCompat(itemFileHolderIds[index]);

					JSONObject current = JsonUtils.getObject("C" + (index +1), existingQuestion);
					if (current == null) continue;

					if (current.has("text"))
						((EditText) findViewByIdCompat(itemEditIds[index]))
								.setText(DownloadItemBase.getText(current));

					final JSONObject fileObject = DownloadItemBase.getFileObject(current);
					final JSONObject linkObject = DownloadItemBase.getFileLinkObject(current);

					if (fileObject != null || linkObject != null)
						addFileViews(itemFileHolder, fileObject, linkObject);
					else itemFileHolder.setVisibility(View.GONE);
				}
			}

			for (int index = 0; index <= pairFileButtonIds.length - 1; index++) {
				ImageButton button = findViewByIdCompat(pairFileButtonIds[index]);
				button.setTag(pairFileHolderIds[index]);

				if (readOnly) button.setVisibility(View.GONE);
				else button.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {

						final ResultHost app = (ResultHost) getActivity();
						final FileResultHandler handler = new FileResultHandler();
						handler.secure = false;
						handler.layoutId = Integer.valueOf((v.getTag().toString()));

						app.setResultCallback(handler);

						UiHelper.createSendFileDialog(getActivity(), false)
								.create()
								.show();
					}
				});
			}

			for (int index = 0; index <= pairSecureButtonIds.length - 1; index++) {
				ImageButton button = findViewByIdCompat(pairSecureButtonIds[index]);
				button.setTag(pairFileHolderIds[index] + "");

				if (readOnly) button.setVisibility(View.GONE);
				else button.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {

						final ResultHost app = (ResultHost) getActivity();
						final FileResultHandler handler = new FileResultHandler();
						handler.secure = true;
						handler.layoutId = Integer.valueOf((v.getTag().toString()));

						app.setResultCallback(handler);

						UiHelper.createSendFileDialog(getActivity(), true)
								.create()
								.show();
					}
				});
			}

			if (existingQuestion != null) {

				for (int index = 0; index <= pairFileHolderIds.length - 1; index++) {

					final LinearLayout pairFileHolder = findViewByIdCompat(pairFileHolderIds[index]);

					JSONObject current = JsonUtils.getObject("J" + (index +1), existingQuestion);
					if (current == null) continue;

					if (current.has("text"))
						((EditText) findViewByIdCompat(pairEditIds[index]))
								.setText(DownloadItemBase.getText(current));

					final JSONObject fileObject = DownloadItemBase.getFileObject(current);
					final JSONObject linkObject = DownloadItemBase.getFileLinkObject(current);

					if (fileObject != null || linkObject != null)
						addFileViews(pairFileHolder, fileObject, linkObject);
					else pairFileHolder.setVisibility(View.GONE);
				}
			}

			super.onLayoutInflated();
		}

		/**
		 * Plain variant: each non-empty left or right text becomes an object built by
		 * JsonUtils.createObject with the key name "text", stored under "Cn" or "Jn".
		 */
		@Override public final JSONObject buildQuestion() {
			JSONObject question = new JSONObject();

			for (int index = 0; index <= itemEditIds.length - 1; index++) {

				final EditText itemEdit = findViewByIdCompat(itemEditIds[index]);

				if (itemEdit.getText().toString().length() < 1) continue;

				final JSONObject item = JsonUtils.createObject(itemEdit.getText().toString(),
						"text");

				question = JsonUtils.putValue(question,
						"C" + (index + 1), item);
			}

			for (int index = 0; index <= pairEditIds.length - 1; index++) {

				final EditText pairEdit = findViewByIdCompat(pairEditIds[index]);

				if (pairEdit.getText().toString().length() < 1) continue;

				final JSONObject item = JsonUtils.createObject(pairEdit.getText().toString(),
						"text");

				question = JsonUtils.putValue(question,
						"J" + (index + 1), item);
			}

			// A single filled entry is not enough to build the question.
			if (question.length() <= 1) return null;
			else {
				final String questionText = questionEdit.getText().toString();
				if (questionText.length() > 0) question = JsonUtils.putValue(question,
						"text", questionText);

				question = JsonUtils.putValue(question, "Type",
						"Connecting");
			}

			return question;
		}
	}

	/**
	 * Shared part of the editors. It binds the question text and its file holder, wires the two
	 * question-level file buttons, and gives subclasses file row creation and the picker result
	 * handler. existingQuestion and readOnly must be set before layout.
	 */
	public static abstract class BaseQuestionSendFragment extends BaseFragment {

		/**
		 * Default holder id of a FileResultHandler before one is assigned.
		 */
		public static final int NO_INDEX = 0;

		public EditText questionEdit = null;
		public Button fileButton = null;
		public Button secureFileButton = null;
		public LinearLayout fileHolder = null;

		/**
		 * Question being edited, or null for a new one; subclasses read it in their own
		 * onLayoutInflated before calling this class's.
		 */
		public JSONObject existingQuestion = null;
		/**
		 * Hides every file button so no files can be added, though existing file rows still open
		 * their delete dialog when tapped.
		 */
		public boolean readOnly = false;

		@Override public void onLayoutInflated() {

			questionEdit = findViewByIdCompat(R.id.EdtxtSendQText);
			fileButton = findViewByIdCompat(R.id.BtnSendQFile);
			secureFileButton = findViewByIdCompat(R.id.BtnSendQSecureFile);
			fileHolder = findViewByIdCompat(R.id.LinSendQFileHolder);

			if (readOnly) fileButton.setVisibility(View.GONE);
			else fileButton.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v) {

					final ResultHost app = (ResultHost) getActivity();
					final FileResultHandler handler = new FileResultHandler();
					handler.secure = false;
					// The handler finds the holder again by this id when the result arrives.
					handler.layoutId = fileHolder.getId();

					app.setResultCallback(handler);

					UiHelper.createSendFileDialog(getActivity(), false)
							.create()
							.show();
				}
			});

			if (readOnly) secureFileButton.setVisibility(View.GONE);
			else secureFileButton.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v) {

					final ResultHost app = (ResultHost) getActivity();
					final FileResultHandler handler = new FileResultHandler();
					handler.secure = true;
					handler.layoutId = fileHolder.getId();

					app.setResultCallback(handler);

					UiHelper.createSendFileDialog(getActivity(), true)
							.create()
							.show();
				}
			});

			// Prefills the question text and shows the stored files and links, or hides the holder
			// when there are none.
			if (existingQuestion != null) {

				if (existingQuestion.has("text")) questionEdit.setText(DownloadItemBase
						.getText(existingQuestion));

				final JSONObject fileObject = DownloadItemBase.getFileObject(existingQuestion);
				final JSONObject linkObject = DownloadItemBase.getFileLinkObject(existingQuestion);

				if (fileObject == null && linkObject == null)
					fileHolder.setVisibility(View.GONE);

				else addFileViews(fileHolder, fileObject, linkObject);
			}
		}

		/**
		 * Keys of each object are file paths or names. Each entry gets its key under "name" and
		 * becomes a row tagged with that entry JSON; link rows are marked external, and a "secure"
		 * key marks the secure icon. Visibility follows the holder's total child count, including
		 * rows added earlier.
		 */
		public final void addFileViews(LinearLayout holder, JSONObject fileObject, JSONObject fileLinkObject) {

			// A null key list skips that group.
			final String[] files = JsonUtils.keysOf(fileObject);
			if (files != null) {

				for (final String filePath : files) {

					JSONObject entry = JsonUtils.getObject(filePath, fileObject);

					if (entry != null) {
						entry = JsonUtils.putValue(entry, "name", filePath);
						final File file = new File(filePath);

						View fileView = createFileView(file, false, entry.has("secure"));
						fileView.setTag(entry);

						holder.addView(fileView);
					}
				}
			}

			final String[] links = JsonUtils.keysOf(fileLinkObject);
			if (links != null) {

				for (final String filePath : links) {

					JSONObject entry = JsonUtils.getObject(filePath, fileLinkObject);

					if (entry != null) {
						entry = JsonUtils.putValue(entry, "name", filePath);
						final File file = new File(filePath);

						View fileView = createFileView(file, true  , entry.has("secure"));
						fileView.setTag(entry);

						holder.addView(fileView);
					}
				}
			}

			if (holder.getChildCount() >= 1) holder.setVisibility(View.VISIBLE);
			else holder.setVisibility(View.GONE);
		}

		/**
		 * Row for one file. Tapping it opens a delete confirmation whose yes button hands the
		 * tapped view to RemoveViewOnConfirm. The external and secure icons become INVISIBLE when
		 * not applicable, so they keep their space.
		 */
		public final View createFileView(File file, boolean external, boolean secure) {

			final View fileView = getInflater()
					.inflate(R.layout.fallon_messenger_view_file, null);

			fileView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(final View v) {

					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					builder.setIcon(R.drawable.img_clipart_trash);
					builder.setTitle(R.string.str_confirm_deletion);
					builder.setMessage("Delete This File?");

					final RemoveViewOnConfirm confirmer = new RemoveViewOnConfirm();
					confirmer.view = v;

					builder.setPositiveButton(R.string.str_yes, confirmer);
					builder.setCancelable(true);
					builder.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.create().show();
				}
			});

			final ImageView external_stat = fileView.findViewById(R.id.ImgFileStatExternal);
			if (! external) external_stat.setVisibility(View.INVISIBLE);

			final ImageView secure_stat = fileView.findViewById(R.id.ImgFileStatSecure);
			if (! secure) secure_stat.setVisibility(View.INVISIBLE);

			((ImageView)fileView.findViewById(R.id.ImgFileStat))
					.setImageResource(UiHelper.getFileIcon(file.getAbsolutePath()));

			((TextView)fileView.findViewById(R.id.TxtFileName))
					.setText(file.getName());

			return fileView;
		}

		public abstract JSONObject buildQuestion();
		public abstract JSONObject buildQuestionWithFiles();

		/**
		 * Receives the file picker's result. A "web" object adds one external row tagged with that
		 * object; otherwise each key is a local path, and only paths that exist get a row tagged
		 * with the absolute path string. Rows in a holder can therefore be tagged with either a
		 * JSON object or a path string.
		 */
		public final class FileResultHandler
				implements BaseResultActivity.ResultCallback {

			public boolean secure = false;
			public int layoutId = NO_INDEX;

			@Override
			public void onResult(int actionCode, JSONObject result) {

				// Null or empty results change nothing.
				if (result == null) return;

				if (result.length() == 0) return;

				final LinearLayout fileHolder = findViewByIdCompat(layoutId);
				// An id not found in this fragment's view leaves the result ignored.
				if (fileHolder == null) return;

				if (result.has("web")) {
					result = JsonUtils.getObject("web", result);
					if (result == null) return;

					final String path = JsonUtils.getString("name", result);
					View fileView = createFileView(new File(path), true, secure);

					fileView.setTag(result);
					fileHolder.addView(fileView);
				}
				else {

					for (final String path : JsonUtils.keysOf(result)) {

						final File file = new File(path);

						if (file.exists()) {
							View fileView = createFileView(file, false, secure);
							fileView.setTag(file.getAbsolutePath());

							fileHolder.addView(fileView);
						}
					}
				}

				// Visibility follows the child count after the new rows are added.
				if (fileHolder.getChildCount() >= 1) fileHolder.setVisibility(View.VISIBLE);
				else fileHolder.setVisibility(View.GONE);
			}
		}
	}
}
