/*
 * Runs one question from loading to its saved result. When the view is created, it reads the timer
 * and flags from questionData. It then either shows a locally stored answer through
 * showSavedResult, or asks the server for an earlier result and hands the reply to AnswerCallback.
 * refreshPublishDates lists the question's publish windows, each with a start button that is
 * enabled or disabled. startQuestionTimer places the question fragment in questionFrame and runs a
 * countdown that submits at zero. submitAnswers posts the renamed answer keys so that
 * SaveResultCallback can store them and call showSavedResult. A timerSeconds of -1 means the
 * question has no time limit.
 */
package app.question;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.json.JsonUtils;

import app.config.ApiClientBase;
import app.config.BaseFragment;
import app.config.ExamApiBase;
import app.config.FragmentRouterActivity;
import app.config.DownloadItemBase;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.sida.ui.ViewUtils;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

public class QuestionTakerFragment extends BaseFragment {

    //App Variables
    public int timerSeconds = -1;
    /**
     * Each post's fragment keeps its own question, set by QuestionLoader before it is shown; the
     * callbacks and the static helpers read them from the fragment. questionId is filled from
     * questionData only while it is null.
     */
    public boolean qAnswerEnabled = true;
    public String questionId;
    /**
     * questionStats is loaded lazily from the "stats" entry of the stored "<questionId>.json"
     * file, or set directly by SaveResultCallback.
     */
    public JSONObject questionData, questionStats;

    //UI Variables
    public View setupView;
    public TextView timerText;
    public LinearLayout publishHolder;
    public ProgressBar timerBar;
    public FrameLayout questionFrame;
    /**
     * takeButton sits inside setupView, while sendButton belongs to this fragment's own layout.
     */
    public Button takeButton, sendButton;

    /**
     * The question view currently in questionFrame. submitAnswers reads the answer from it through
     * buildAnswer, so startQuestionTimer must have set it before a submit.
     */
    public QuestionFragments.BaseQuestionTakeFragment questionFragment;

    /**
     * Kept so onDestroyView can remove the countdown from the shared main handler; otherwise it
     * would keep firing against a destroyed view.
     */
    private Runnable timerTask;

    @Override
    public int getLayoutId() {return R.layout.fallon_messenger_fragment_question_taker;}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(timerTask != null) DeviceUtils.mainHandler.removeCallbacks(timerTask);
    }

    @Override
    public void onLayoutInflated() {

        timerBar = (ProgressBar) findViewByIdCompat(R.id.PrgActionTimer);
        // The timer bar stays hidden until startQuestionTimer starts a timed question.
        timerBar.setVisibility(View.GONE);

        ((RelativeLayout) findViewByIdCompat(R.id.Rel_Action_Progress_Holder)).setVisibility(View.GONE);
        ((Spinner) findViewByIdCompat(R.id.spnActionTimer)).setVisibility(View.GONE);

        questionFrame = (FrameLayout) findViewByIdCompat(R.id.Frm_QuestionTaker);
        sendButton = (Button) findViewByIdCompat(R.id.BtnQuestionAnswerSend);
        setupView = findViewByIdCompat(R.id.IncQuestionSetupViewer);
        // setupView is made visible only by refreshPublishDates.
        setupView.setVisibility(View.GONE);

        timerText = setupView.findViewById(R.id.TxtQuestionTimer);
        publishHolder = setupView.findViewById(R.id.linearLayout_PublishHolder);
        takeButton = setupView.findViewById(R.id.BtnTakeQuestion);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Reset to defaults so values from an earlier view creation do not carry over when
        // questionData is missing.
        timerSeconds = -1;
        qAnswerEnabled = true;

        if(questionData == null) {
            replaceFragment(new CorruptedQuestionFragment(this));
        }

        else {

            timerSeconds = DownloadItemBase.getInt("timer", questionData);
            // A zero or negative timer is stored as -1, so "timer": 0 means no limit.
            if(timerSeconds <= 0) timerSeconds = -1;

            qAnswerEnabled = DownloadItemBase.getBoolean("qanswer", questionData);

            boolean progEnabled = DownloadItemBase.getBoolean("show_progress", questionData);
            boolean mustAnswer = JsonUtils.getBool("must_answer", questionData);

            if(questionData != null) {

                if(questionId == null) {
                    // The code inside questionData is used only when the caller did not set
                    // questionId.
                    questionId = DownloadItemBase.getCode(questionData);
                }

                if(questionId != null) {

                    // A non-empty stored record means this question was already answered on this
                    // device, so it is shown locked and the server is not asked.
                    JSONObject storedQA = getStorage().queryRecord(questionId, "Question_Answer", null);
                    if(storedQA == null) storedQA = new JSONObject();

                    //Check Previous Answers
                    if(storedQA.length() != 0) {

                        showSavedResult(storedQA);
                    }

                    else {

                        ProgressBar questionLoader = null;

                        //Find Progress Bar
                        View questionViewer = ((FragmentRouterActivity) getActivity()).currentFragment.findViewByTag(questionId);
                        if(questionViewer != null) {
                            View iconHolder = questionViewer.findViewById(R.id.relativeLayout2_questionTitleIcon);
                            if(iconHolder != null){
                                questionLoader = iconHolder.findViewById(R.id.ProgFileLoader); }
                        }

                        //Try to Fetch from server
                        ExamApiBase api = ((FragmentRouterActivity) getActivity()).getApi();
                        String dataURL = api.buildQuestionUrl("Results/View");

                        // The request URL gets the form
                        // ".../Results/View/qid:<questionId>/ui:json".
                        dataURL += "/qid:" + questionId + "/ui:json";

                        // The reply goes to AnswerCallback together with this fragment.
                        RequestTask task = ApiClientBase.createTaskWithCallback(new AnswerCallback(this, getActivity()));
                        task.setProgressBar(questionLoader);
                        task.execute(dataURL);
                    }
                }
            }
        }

        return getView2();
    }

    /**
     * Puts fragment into questionFrame, which is in this fragment's own view, through this
     * fragment's child manager, under one fixed tag. Any exception is shown as a long toast
     * instead of propagating.
     */
    public void replaceFragment(BaseFragment fragment) {
        try {
            FragmentManager host = getChildFragmentManager();
            FragmentTransaction transaction = host.beginTransaction();
            transaction.replace(questionFrame.getId(), fragment, "RaldaLia-QViewer-Fragment");
            transaction.commit();
        }catch(Exception exp) {
            BaseApplication.showLongToast(exp.toString());
        }
    }

    /**
     * Rebuilds the setup panel from the question's publish_dates object. Offline, it swaps in
     * NoPostErrorFragment and leaves the panel hidden. With no dates, an untimed question starts
     * at once and a timed one gets the take button. Otherwise each non-empty date object becomes a
     * row whose execute button is enabled only while its window is open, or when its dates cannot
     * be parsed.
     */
    public static void refreshPublishDates(QuestionTakerFragment fragment) {

        fragment.setupView.setVisibility(View.GONE);
        // Old rows are cleared so a repeated call, such as one from the corrupted-question page,
        // does not stack duplicate rows.
        fragment.publishHolder.removeAllViews();

        if(!DeviceUtils.isNetworkConnected()) {
            fragment.replaceFragment(new NoPostErrorFragment(fragment));
        }

        else {

            JSONObject publishDatesObj = JsonUtils.getObject("publish_dates", fragment.questionData);
            String[] dateKeys = JsonUtils.getKeys(publishDatesObj);
            Integer timerHours, timerMins;

            if(fragment.timerSeconds >= 1) {
                // For example, a timer of 30 shows "30 " followed by the sign_second string.
                fragment.timerText.setText(fragment.timerSeconds + " " + BaseApplication.getStringOrEmpty(R.string.sign_second));
            }

            else {
                fragment.timerText.setText(R.string.str_non);
            }

            if(dateKeys == null || dateKeys.length == 0) {

                // An untimed question with no dates starts right away and returns before the panel
                // is shown; a timed one waits for the take button.
                if(fragment.timerSeconds < 1) {
                    fragment.startQuestionTimer();
                    return;
                }

                else {
                    fragment.takeButton.setVisibility(View.VISIBLE);
                    fragment.takeButton.setOnClickListener(new StartQuestionClickListener(fragment));
                    fragment.publishHolder.setVisibility(View.GONE);
                }
            }

            else {

                for (String dateKey : dateKeys) {

                    JSONObject dateObj = JsonUtils.getObject(dateKey, publishDatesObj);
                    // Missing or empty date entries produce no row.
                    if(dateObj == null || dateObj.length() == 0) continue;

                    LayoutInflater pInflater = fragment.getInflater();
                    View dateRow = pInflater.inflate(R.layout.fallon_messenger_pattern_publish_view, null);

                    dateRow.findViewById(R.id.linearLayout_2).setVisibility(View.GONE);
                    TextView timeView = dateRow.findViewById(R.id.TxtExecTime);

                    String fromDate = JsonUtils.getString("from_day", dateObj);
                    String toDate = JsonUtils.getString("to_day", dateObj);
                    String fromHour = JsonUtils.getString("from_hour", dateObj);
                    String toHour = JsonUtils.getString("to_hour", dateObj);

                    String finalText;
                    boolean execEnabled;

                    // Seconds are scaled to milliseconds for Date, and every window check divides
                    // back to seconds.
                    long curTime = (StringUtils.currentTimeSeconds() * 1000);

                    try {

                        //Get hour and min
                        Date sysTime = new Date(curTime);
                        SimpleDateFormat formatter = new SimpleDateFormat("HH");
                        timerHours = Integer.valueOf(formatter.format(sysTime));

                        formatter = new SimpleDateFormat("mm");
                        timerMins = Integer.valueOf(formatter.format(sysTime));

                    } catch (Exception ignored) {}

                    // There are four cases for the label and the check: only from_day, only
                    // to_day, neither (always enabled, label "--"), or both.
                    if(fromDate == null || toDate == null) {

                        if(fromDate != null) {

                            // Builds a label such as "From <from_day> <from_hour> To <to_hour>",
                            // adding the hours only when present.
                            finalText = "From " + fromDate;
                            if(fromHour != null) {

                                finalText = ViewUtils.concatThree(finalText, " ", fromHour);
                                if (toHour != null) finalText = ViewUtils.concatThree(finalText, " To ", toHour);

                                try {

                                    // Before from_day the row is disabled; after it,
                                    // isPublishActive decides from the hours, the current second
                                    // and the timer length.
                                    if (StringUtils.parseDate("yyyy-MM-dd", fromDate) <=  curTime / 1000) {
                                        execEnabled = StringUtils.isPublishActive(fromDate, null, fromHour, toHour, curTime / 1000, fragment.timerSeconds);
                                    }

                                    else execEnabled = false;

                                } catch (Exception exp) {
                                    // A parse failure leaves the row enabled rather than blocking
                                    // it.
                                    execEnabled = true;
                                }
                            }

                            else {

                                try {
                                    if (StringUtils.parseDate("yyyy-MM-dd", fromDate) > curTime / 1000) {
                                        execEnabled = false;
                                    }

                                    else {
                                        execEnabled = StringUtils.isPublishActive(fromDate, null, null, toHour, curTime / 1000, fragment.timerSeconds);
                                    }

                                } catch (Exception exp) {
                                    execEnabled = true;
                                }
                            }
                        }

                        else if(toDate != null) {

                            finalText = "Till " + toDate;
                            if(fromHour != null) {

                                finalText = ViewUtils.concatThree(finalText, " From ", fromHour);
                                if (toHour != null) finalText = ViewUtils.concatThree(finalText, " To ", toHour);

                                try {

                                    // to_day counts as inclusive: 24*3600 seconds are added to its
                                    // parsed value, so the row stays eligible for one more day
                                    // after that value.
                                    if (StringUtils.parseDate("yyyy-MM-dd", toDate) + (24 * 3600) > curTime / 1000) {
                                        execEnabled = StringUtils.isPublishActive(null, toDate, fromHour, toHour, curTime / 1000, fragment.timerSeconds);
                                    }

                                    else execEnabled = false;

                                } catch (Exception exp) {
                                    execEnabled = true;
                                }
                            }

                            else {

                                try {

                                    if (StringUtils.parseDate("yyyy-MM-dd", toDate) + (24 * 3600) <=  curTime / 1000) execEnabled = false;
                                    else execEnabled = StringUtils.isPublishActive(null, toDate, null, toHour, curTime / 1000, fragment.timerSeconds);
                                }

                                catch (Exception exp) { execEnabled = true;}
                            }
                        }
                        
                        else {
                            execEnabled = true;
                            finalText = "--";
                        }
                    }

                    else {

                        // A same-day window is labelled "<day> <from_hour> To <to_hour>", while
                        // different days give "From <from_day> <from_hour> Till <to_day>
                        // <to_hour>".
                        if(fromDate.equals(toDate)) {

                            finalText = fromDate;
                            if(fromHour != null) finalText = ViewUtils.concatThree(fromDate, " ", fromHour);
                            if(toHour != null) finalText = ViewUtils.newBuilderWith(finalText, " To ").append(toHour).toString();
                        }

                        else {

                            finalText = "From " + fromDate;
                            if(fromHour != null) finalText = ViewUtils.concatThree(finalText, " ", fromHour);

                            finalText = ViewUtils.concatThree(finalText, " Till ", toDate);
                            if(toHour != null) finalText = ViewUtils.newBuilderWith(finalText, " ").append(toHour).toString();
                        }

                        try {

                            long startDate = StringUtils.parseDate("yyyy-MM-dd", fromDate);
                            long endDate = StringUtils.parseDate("yyyy-MM-dd", toDate) + (24 * 3600);

                            // Both ends are inclusive, start <= now <= end of to_day, and
                            // isPublishActive then checks the hours.
                            if(startDate <= curTime / 1000 && curTime / 1000 <= endDate) {
                                execEnabled = StringUtils.isPublishActive(fromDate, toDate, fromHour, toHour, curTime / 1000, fragment.timerSeconds);
                            }

                            else execEnabled = false;

                        } catch (Exception exp) { execEnabled = true;}
                    }

                    timeView.setText(finalText);
                    Button execButton = dateRow.findViewById(R.id.BtnExamPublishExecute);
                    execButton.setText(R.string.str_exec);

                    // Disabled rows get no listener; enabled ones start the question through
                    // StartQuestionClickListener.
                    if(execEnabled) {
                        execButton.setEnabled(true);
                        execButton.setOnClickListener(new StartQuestionClickListener(fragment));
                    }

                    else execButton.setEnabled(false);

                    //Add to List
                    fragment.publishHolder.addView(dateRow);
                }

                // When rows are present, each row's own button replaces the take button.
                fragment.takeButton.setVisibility(View.GONE);
                fragment.publishHolder.setVisibility(View.VISIBLE);
            }

            fragment.setupView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the question view for the "Type" value, or shows the corrupted page when
     * createQuestion returns null. For a timed question it then starts the countdown, and in both
     * timed and untimed cases it shows the send button.
     */
    public void startQuestionTimer() {

        setupView.setVisibility(View.GONE);
        String questionType = JsonUtils.getString("Type", questionData);

        questionFragment = UiHelper.createQuestion(questionType);

        if(questionFragment == null) {
            replaceFragment(new CorruptedQuestionFragment(this));
        }

        else {

            questionFragment.setQuestion(questionData);
            replaceFragment(questionFragment);

            if(timerSeconds >= 1) {

                timerBar.setMax(timerSeconds);
                timerBar.setProgress(timerSeconds);
                timerBar.setVisibility(View.VISIBLE);

                // Each tick, one second apart, lowers the bar by one while the send button is
                // visible and enabled. With timerSeconds 3, the first three ticks take the bar to
                // 2, 1 and 0, and the fourth tick, about 4 s in, calls submitAnswers. A hidden or
                // disabled send button stops the ticks because nothing is reposted; submitAnswers
                // disables it, so a manual send also ends the countdown.
                timerTask = new Runnable() {

                    @Override
                    public void run() {

                        if(timerBar.getProgress() == 0) submitAnswers(QuestionTakerFragment.this);

                        else if(sendButton.getVisibility() != View.VISIBLE) {
                            return;
                        }

                        else if(sendButton.isEnabled()) {

                            timerBar.setProgress(timerBar.getProgress() - 1);
                            DeviceUtils.mainHandler.postDelayed(this, 1000);
                        }
                    }

                };
                DeviceUtils.mainHandler.postDelayed(timerTask, 1000);
            }

            // The button is made visible here, before the first tick a second later, so that
            // tick's visibility check passes.
            sendButton.setVisibility(View.VISIBLE);

            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    submitAnswers(QuestionTakerFragment.this);
                }
            });
        }
    }

    /**
     * Returns the host activity's session storage; the cast means this works only inside a
     * FragmentRouterActivity.
     */
    public final DownloadItemBase getStorage() {
        return ((FragmentRouterActivity) getActivity()).getSession();
    }

    public static void submitAnswers(QuestionTakerFragment fragment) {

        // Disabling send first blocks a second submission and halts the countdown. With no
        // questionId nothing is sent and the button stays disabled.
        fragment.sendButton.setEnabled(false);

        if(fragment.questionId != null) {

            // Offline, the answer is not sent: the retry button only closes the warning, and send
            // remains disabled.
            if(!DeviceUtils.isNetworkConnected()) {

                AlertDialog.Builder dialog = UiHelper.createNoConnectionDialog(fragment.getActivity());
                dialog.setTitle(R.string.str_warning);

                String message = BaseApplication.getStringOrEmpty(R.string.str_no_connection);
                message += "\n" + BaseApplication.getStringOrEmpty(R.string.messenger_exam_warning_data_not_saved_on_server);
                message += "\n" + BaseApplication.getStringOrEmpty(R.string.messenger_exam_warning_try_count_will_lose);
                message += "\n\n" + BaseApplication.getStringOrEmpty(R.string.messenger_exam_turn_on_net_and_try_again);

                dialog.setMessage(message);
                dialog.setPositiveButton(R.string.str_retry, new RetryCancelListener());
                dialog.create().show();
            }

            else {

                JSONObject qAnswer = fragment.questionFragment.buildAnswer();

                // When buildAnswer returns null, a placeholder answer is built so that a result is
                // still posted.
                if (qAnswer == null) {
                    qAnswer = JsonUtils.put(new JSONObject(), "Answer", "-1");
                    qAnswer = JsonUtils.put(qAnswer, "Answer[Answer1]", "--1");
                }

                // The "correct" field is dropped before posting.
                if (qAnswer.has("correct")) qAnswer.remove("correct");

                JSONObject validAnswer = new JSONObject();
                String[] keys = JsonUtils.getKeys(qAnswer);
                String keyName;

                // Keys are renamed for the form: "Answer" becomes "QAnswer" and "Answer[Answer1]"
                // becomes "QAnswer[Answer1]". Other keys pass through unchanged, and every value
                // is sent as a string.
                for (String key : keys) {

                    if (key.equals("Answer")) {
                        keyName = "QAnswer";
                    }

                    else if (key.indexOf("Answer[") >= 0) {
                        keyName = key.replace("Answer[", "QAnswer[");
                    }

                    else {
                        keyName = key;
                    }

                    validAnswer = JsonUtils.put(validAnswer, keyName, JsonUtils.getString(key, qAnswer));
                }

                //Post to server
                String dataURL = ((FragmentRouterActivity) fragment.getActivity()).getApi().buildQuestionUrl("Results/Save");
                // Gives a URL such as ".../Results/Save/qid:<questionId>/ui:json".
                dataURL += "/qid:" + fragment.questionId + "/ui:json";

                // The listener is attached after the task is created, together with a loading
                // dialog, and the renamed answer goes as form data.
                RequestTask task = ApiClientBase.createTaskWithCallback(null);

                task.setFormData(validAnswer);
                task.progressDialog = UiHelper.createLoadingDialog(fragment.getActivity());
                task.listener = new SaveResultCallback(fragment, fragment.getActivity());

                task.execute(dataURL);
            }
        }
    }

    /**
     * Shows an answered question read-only. Stats are loaded from "<questionId>.json" only when
     * not already set. The question fragment gets the saved answer with answerLocked, and the
     * timer, send button and setup panel are hidden.
     */
    public void showSavedResult(JSONObject savedQA) {

        if(questionStats == null) {
            questionStats = JsonUtils.parseObject(getStorage().readFile(questionId + ".json"));
            questionStats = JsonUtils.getObject("stats", questionStats);
        }

        String questionType = JsonUtils.getString("Type", questionData);
        questionFragment = UiHelper.createQuestion(questionType);

        if(questionFragment == null) {
            replaceFragment(new CorruptedQuestionFragment(this));
        }

        else {

            questionFragment.setQuestion(questionData);

            questionFragment.savedQuestion = savedQA;
            questionFragment.answerLocked = true;

            timerBar.setVisibility(View.GONE);

            replaceFragment(questionFragment);

            try {
                // Zero margins let the locked question fill the frame. The cast needs
                // questionFrame to carry FrameLayout params, and any failure is only shown as a
                // toast.
                FrameLayout.LayoutParams bodyParam = (FrameLayout.LayoutParams) questionFrame.getLayoutParams();
                bodyParam.setMargins(0, 0, 0, 0);
                questionFrame.setLayoutParams(bodyParam);
            } catch (Exception exp) {
                BaseApplication.showLongToast(exp.toString());
            }

            sendButton.setVisibility(View.GONE);
            setupView.setVisibility(View.GONE);
        }
    }
}
