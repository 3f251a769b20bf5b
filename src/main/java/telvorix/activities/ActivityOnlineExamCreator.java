/*
 * Turns a set of exam questions, passed in as a JSON string extra, into an online exam form.
 * onCreate parses the questions, drops every entry of type Long-Answer, reads the cid and sid
 * extras and wires the form views. Most settings controls are hidden and preset, so the values
 * ExamSaveClickListener reads from them are fixed defaults rather than user choices. The question
 * count is shown as label text, but the plain number is kept in that field's tag, and the tag is
 * what the save listener parses. prefixKey builds the new-exam[...] field names that the save
 * listener sends.
 */
package telvorix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;

import app.config.BaseApp;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.listeners.ClearDateListener;
import app.sida.listeners.ClearTimeListener;
import app.sida.listeners.DatePickerClickListener;
import app.sida.listeners.TimePickerClickListener;
import app.sida.ui.ViewUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class ActivityOnlineExamCreator extends BaseApp {

    /**
     * Set from the cid and sid extras in onCreate. The save listener sends each one under two
     * field names.
     */
    public String courseId;
    public String parentId;
    /**
     * Question map after Long-Answer entries are removed. Its length drives the count field and
     * the create button state, and its string form is sent as efc_questions.
     */
    public JSONObject questions;


    public EditText linkInput;
    public EditText titleInput;
    public EditText minutesInput;
    public EditText questionTimeInput;
    public EditText questionCountInput;
    public EditText tryInput;
    public EditText negativeInput;

    /**
     * Every switch is hidden in onCreate, so only its preset checked state decides which flag the
     * save listener adds.
     */
    public Switch shuffleSwitch;
    public Switch answerSwitch;
    public Switch navigateSwitch;
    public Switch showProgressSwitch;
    public Switch showResultsSwitch;
    public Switch solveWrongsSwitch;
    public Switch leaveEmptySwitch;

    public Button createButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telvorix_activity_exam_creator);

        // A missing or unparsable extra leaves this null, which ends the activity before any view
        // is looked up.
        questions = JsonUtils.parseObject(getIntent().getStringExtra("questions"));

		if(questions == null) {
			BaseApplication.showLongToast("Exam Questions Not Received");
            finish();
            return;
		}

        boolean hasLongAnswer = false;
        // An entry may hold the question directly or wrapped under a q key. Type is read from
        // whichever level applies, but the removal uses the outer key.
        for(String questionIndexUid : JsonUtils.keys(questions)) {
             JSONObject question = JsonUtils.getObject(questionIndexUid, questions);
             if (question.has("q")) {
                 question = JsonUtils.getObject("q", question);
             }
             if ("Long-Answer".equalsIgnoreCase(JsonUtils.getString("Type", question))) {
                 questions.remove(questionIndexUid);
                 hasLongAnswer = true; // remove unsupported question types!
             }
        }


        String nullableCid = getIntent().getStringExtra("cid");

        // Fallback strings keep courseId and parentId non-null, so the save listener can put them
        // without a check.
        courseId = (nullableCid == null) ? "unknown_course" : nullableCid;
        String nullableSid = getIntent().getStringExtra("sid");
        parentId = (nullableSid == null) ? "unknown_parent" : nullableSid;
        titleInput = (EditText) findViewById(R.id.EtxtSendExamTitle);
        linkInput = (EditText) findViewById(R.id.EtxtSendExamSettingLink);
        minutesInput = (EditText) findViewById(R.id.EtxtSendExamSettingMins);
        questionTimeInput = (EditText) findViewById(R.id.EtxtSendExamSettingEachQTime);
        questionCountInput = (EditText) findViewById(R.id.EtxtSendExamSettingQsCount);
		// The visible text is the label followed by " : 7" for seven questions, while the tag
		// holds just "7". The label therefore never reaches the number parsing in the save
		// listener.
		String qc = BaseApplication.getStringOrEmpty(R.string.str_exam_questions_count);
		qc = ViewUtils.newBuilderWith(qc, " : ").append(questions.length()).toString();
        questionCountInput.setText(qc);
        questionCountInput.setEnabled(false);
        questionCountInput.setTag("" + questions.length());
        // Hidden and set to 1, so the save listener sends a try value of 1.
        tryInput = (EditText) findViewById(R.id.EtxtSendExamSettingTry);
        tryInput.setVisibility(View.GONE);
        tryInput.setText("1");
        // Hidden and set to -1, so the save listener sends negative_points as -1.
        negativeInput = (EditText) findViewById(R.id.EtxtSendExamSettingNegative);
        negativeInput.setVisibility(View.GONE);
        negativeInput.setText("-1");

        shuffleSwitch = (Switch) findViewById(R.id.SwchSendExamSettingShuffle);
        // shuffle on by default
        shuffleSwitch.setChecked(true);
        shuffleSwitch.setVisibility(View.GONE);
        answerSwitch = (Switch) findViewById(R.id.SwchSendExamSettingAnswer);
        answerSwitch.setChecked(false);
        answerSwitch.setVisibility(View.GONE);
        navigateSwitch = (Switch) findViewById(R.id.SwchSendExamSettingNavigate);
        navigateSwitch.setChecked(false);
        navigateSwitch.setVisibility(View.GONE);
        showProgressSwitch = (Switch) findViewById(R.id.SwchSendExamSettingShowProgress);
        showProgressSwitch.setChecked(false);
        showProgressSwitch.setVisibility(View.GONE);
        showResultsSwitch = (Switch) findViewById(R.id.SwchSendExamSettingShowResults);
        showResultsSwitch.setChecked(true);
        showResultsSwitch.setVisibility(View.GONE);
        solveWrongsSwitch = (Switch) findViewById(R.id.SwchSendExamSettingSolveWorngs);
        solveWrongsSwitch.setChecked(false);
        solveWrongsSwitch.setVisibility(View.GONE);
        leaveEmptySwitch = (Switch) findViewById(R.id.SwchSendExamSettingLeaveEmpty);
        leaveEmptySwitch.setChecked(false);
        leaveEmptySwitch.setVisibility(View.GONE);


        // The same label is given to both picker listeners, together with the field each one
        // fills.
        String accept = BaseApplication.getStringOrEmpty(R.string.str_accept);

        ImageButton deleteDate = (ImageButton) findViewById(R.id.ImgBtnDeleteDate2);
        ImageButton deleteTime = (ImageButton) findViewById(R.id.ImgBtnDeleteTime2);
        deleteDate.setOnClickListener(new ClearDateListener());
        deleteTime.setOnClickListener(new ClearTimeListener());
        EditText dateEditText = (EditText) findViewById(R.id.EdTxtSelectDate2);
        EditText timeEditText = (EditText) findViewById(R.id.EdTxtSelectTime2);
        ImageButton selectDateButton = (ImageButton) findViewById(R.id.ImgBtnSelectDate2);
        ImageButton selectTimeButton = (ImageButton) findViewById(R.id.ImgBtnSelectTime2);
        selectDateButton.setOnClickListener(new DatePickerClickListener(this, accept, dateEditText));
        selectTimeButton.setOnClickListener(new TimePickerClickListener(this, accept, timeEditText));
        createButton = (Button) findViewById(R.id.BtnCreateOnlineExam);
        // The listener keeps this activity, so it can read every form field when it is clicked.
        createButton.setOnClickListener(new ExamSaveClickListener(this));

        // When questions were dropped, a non-cancelable notice is posted after 500 ms, and the
        // button state is set only when it runs. If at least one question remains, the button is
        // enabled and OK just closes the notice. Otherwise the button is disabled and the only
        // button finishes the activity.
        if(hasLongAnswer) {
            DeviceUtils.mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityOnlineExamCreator.this);
                    alertDialog.setTitle(R.string.str_notice);
                    alertDialog.setMessage(R.string.str_long_answer_question_not_allowrd);
                    alertDialog.setCancelable(false);
                    if(questions.length() >= 1) {
                        createButton.setEnabled(true);
                        alertDialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                
                            }
                        });
                    } else {
                        createButton.setEnabled(false);
                        alertDialog.setPositiveButton(R.string.str_back, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {                              
                                finish(); 
                            }
                        });
                    }
                    alertDialog.create().show();
                }
            }, 500L);
        } else {
            // With no dropped questions, the button is enabled at once.
            createButton.setEnabled(true);
        }

    }
    
    
	/**
	 * Wraps a key in the form's field syntax; for example, title becomes new-exam[title].
	 */
	public final String prefixKey(String key) {
		return ViewUtils.concatThreeBuilder("new-exam[", key, "]");
	}
    
    
}
