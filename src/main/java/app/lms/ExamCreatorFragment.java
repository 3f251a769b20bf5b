/*
 * Builds an exam on Android in steps, redrawing one container for each screen: a start menu, a
 * random-count screen with one number picker per question type, a type screen with checkboxes, a
 * question list, and a menu of exam actions. Choices move forward through selectedTypes and
 * questionCount. The list comes either from the local question database through loadQuestions,
 * which downloads more when a page runs short, or from the server through loadRandomQuestions.
 * Confirming the list turns the remaining rows' tags into examQuestions, which the action menu
 * hands to the exam editor, the online quiz or the doc and pdf exports. The static mode,
 * examQuestions and paperHtml outlive the views, and onResume uses mode together with the editor's
 * examJson to choose between the start menu, the actions and an invalid-exam dialog.
 */
package app.lms;

import raldalia.activities.ExamFileCreator;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONObject;

import androidx.fragment.app.FragmentActivity;
import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.BaseFragment;
import app.config.PostListFragment;
import app.config.DownloadItemBase;
import app.json.JsonUtils;
import app.messenger.NumberPicker;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.question.QuestionFragments;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;
import app.storage.PermissionHelper;
import app.storage.StorageHelper;
import app.storage.StringUtils;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.sida.ui.ViewUtils;
import app.widgets.ViewFactory;
import exam.ExamFileCreatorFragment;
import ir.apgol.sidaassistant.R;

/**
 * The lint suppression covers the hard-coded Gravity.RIGHT that showQuestionList puts on the list
 * title.
 */
@SuppressLint("RtlHardcoded")
public class ExamCreatorFragment extends BaseFragment {

    /**
     * Shared style built once in onLayoutInflated and passed to applyStyle and createButton on
     * every screen; addQuestionViews copies it before adding a weight, so the shared object keeps
     * no per-row settings.
     */
    public JSONObject viewStyle;
    /**
     * Creates the text views, buttons and checkboxes for every screen; it is bound to the host
     * activity when the layout is inflated.
     */
    public ViewFactory viewFactory;
    /**
     * Root container of the fragment layout; each screen method calls removeAllViews on it and
     * then refills it, so at any moment it holds only the current screen.
     */
    public LinearLayout contentLayout;

    /**
     * mode is static and shared by every instance. 0 is the start menu, 1 the random count screen,
     * 2 the type screen, 3 the question list and 4 the exam actions. onResume branches on it.
     */
    public static int mode = 0;

    /**
     * Page size and target count. The random screen's Next stores the picker total here and
     * accepts only 1 to 30, loadRandomQuestions sends it as cCount, loadQuestions uses it as the
     * LIMIT, and the type screen and the start-over buttons set it back to 10.
     */
    public int questionCount = 10;

    /**
     * Type key to count map. The random screen stores each picker set to at least one, the type
     * screen stores 10 for each checked key or only "all", and both screens read it back to
     * restore their controls. It stays null until the first Next and is cleared by the start-over
     * and exit dialog buttons; getTypeFilter turns it into the query filter.
     */
    public JSONObject selectedTypes = null;

    /**
     * Row container inside the inflated list layout. Its child count drives question numbering,
     * the OFFSET of the next local page and the checked count on confirmation.
     */
    public LinearLayout questionsHolder;
    /**
     * actionButton confirms the list; actionButton2 either loads more questions or draws a new
     * random set, and both are enabled or disabled by the load results.
     */
    public Button actionButton, actionButton2;

    /**
     * Both are static, so they outlive this fragment's views. showStartMenu clears both.
     */
    public static JSONObject examQuestions = null;
    /**
     * HTML header table built by promptPaperTitle. The exports stop while it is null and build it
     * first; the new-header choice in the export dialogs sets it back to null.
     */
    public static String paperHtml = null;


    @Override
    public final int getLayoutId() {
        return R.layout.fallon_layout_linear;
    }

    /**
     * Only prepares state and does not build a screen. The first screen comes from onResume, which
     * shows the start menu while mode is 0 and no valid examQuestions remain from an earlier run.
     */
    @Override
    public final void onLayoutInflated() {

        // Starting from 0 makes the following onResume take the start-menu branch instead of the
        // exam actions.
        mode = 0;

        contentLayout = (LinearLayout) findViewByIdCompat(R.id.Fallon_Layout_Linear);

        viewFactory = new ViewFactory(getHostActivity());

        // make style
        viewStyle = new JSONObject();
        viewStyle = JsonUtils.putValue(viewStyle, "marginTop", "15dp");
        viewStyle = JsonUtils.putValue(viewStyle, "marginStart", "15dp");
        viewStyle = JsonUtils.putValue(viewStyle, "marginEnd", "15dp");
        viewStyle = JsonUtils.putValue(viewStyle, "marginBottom", "5dp");
        viewStyle = JsonUtils.putValue(viewStyle, "paddingTop", "5dp");
        viewStyle = JsonUtils.putValue(viewStyle, "paddingStart", "5dp");
        viewStyle = JsonUtils.putValue(viewStyle, "paddingEnd", "5dp");
        viewStyle = JsonUtils.putValue(viewStyle, "paddingBottom", "5dp");
        viewStyle = JsonUtils.putValue(viewStyle, "gravity", "gravity_center");
        // -1 and -2 are the values of LinearLayout.LayoutParams.MATCH_PARENT and WRAP_CONTENT, so
        // styled views fill the width and wrap their height.
        viewStyle = JsonUtils.putValue(viewStyle, "width", -1);
        viewStyle = JsonUtils.putValue(viewStyle, "height", -2);
    }


    /**
     * Rebuilds the first screen and forgets any exam built earlier, so a later onResume in mode 0
     * finds no examQuestions and stays on this menu.
     */
    public final void showStartMenu(){

        mode = 0; // back
        contentLayout.removeAllViews();

        // title
        TextView titleTextView = viewFactory.createTextView(BaseApplication.getStringOrEmpty(R.string.str_how_create_questions));
        viewFactory.applyStyle(viewStyle, titleTextView, contentLayout);
        contentLayout.addView(titleTextView);

        // The loop skips the random and select entries, so of these three entries only the
        // create-questions button is added to the screen.
        int[] buttons = new int[]{
                R.string.str_you_random_selection,
                R.string.str_i_select_questions,
                R.string.str_i_create_questions
        };

        for (int i = 0; i < buttons.length; i++) {

            // create and set style
            int iMenu = buttons[i];
            if (iMenu == R.string.str_you_random_selection) continue;
            if (iMenu == R.string.str_i_select_questions) continue;

            View menuButton = viewFactory.createButton(BaseApplication.getStringOrEmpty(buttons[i]), viewStyle);
            // The string resource id is stored as text in the tag; onClick parses it back with
            // StringUtils.parseInt and compares it with the R ids to choose a branch.
            menuButton.setTag(iMenu + "");

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String clickedTag = v.getTag().toString();

                    if(StringUtils.parseInt(clickedTag) == R.string.str_you_random_selection){ // random selection

                        showRandomSelection();

                    } else if(StringUtils.parseInt(clickedTag) == R.string.str_i_select_questions){ // i am selected

                        showTypeSelection();

                    } else if(StringUtils.parseInt(clickedTag) == R.string.str_i_create_questions){ // i created

                        // The editor receives an object whose "action" key is "create" before the
                        // activity starts, so it opens with an empty exam instead of questions
                        // from this screen.
                        JSONObject createAction = new JSONObject();
                        JsonUtils.putValue(createAction, "action", "create");
                        ExamFileCreatorFragment.setExamData(createAction);
                        openExamFileCreator();

                    } else if(StringUtils.parseInt(clickedTag) == R.string.str_i_have_exam_file){ // i have file

                        ExamFileCreatorFragment.examJson = null;
                        ExamFileCreatorFragment.currentFilePath = " ";
                        openExamFileCreator();
                    }
                }
            });

            menuButton.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
            contentLayout.addView(menuButton);
        }

        // examQuestions must be null so that showExamActions rebuilds it from the next confirmed
        // list; lastPaperReady and fileName are cleared so the next export starts without the
        // reuse-header question or an old file name.
        examQuestions = null;
        paperHtml = null;
        lastPaperReady = false;
        fileName = null;
    }

    /**
     * Random-count screen (mode 1): a disabled count box that always shows the sum of the pickers,
     * one NumberPicker per type except "all", a button that spreads a random total over the types,
     * and Next, which checks the total and opens the random question list.
     */
    public final void showRandomSelection(){

        mode = 1;
        contentLayout.removeAllViews();

        // title
        TextView title1 = viewFactory.createTextView(BaseApplication.getStringOrEmpty(R.string.str_how_many_questions));
        viewFactory.applyStyle(viewStyle, title1, contentLayout);
        contentLayout.addView(title1);

        // count editText
        EditText howManyEditText = new EditText(contentLayout.getContext());
        howManyEditText.setMinimumWidth(viewFactory.getDimensionPx(R.dimen.dp200));

        String initialText = "0";

        howManyEditText.setText(initialText);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        lp.setMargins(0, viewFactory.getDimensionPx(R.dimen.dp20), 0, viewFactory.getDimensionPx(R.dimen.dp20));

        howManyEditText.setMaxLines(1);
        howManyEditText.setSingleLine();
        howManyEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        howManyEditText.setHorizontallyScrolling(true);
        howManyEditText.setLayoutParams(lp);
        howManyEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        viewFactory.applyStyle(viewStyle, howManyEditText, contentLayout);
        howManyEditText.setPadding(20, 20, 20, 20);
        howManyEditText.setGravity(Gravity.CENTER);
        howManyEditText.setEnabled(false); // disabled, set by the pickers and the random button
        // The picker listener and the random button find this box again through findViewWithTag,
        // because they run after this method has returned.
        howManyEditText.setTag("HowManyEditText");
        contentLayout.addView(howManyEditText);

        // add title
        TextView title = viewFactory.createTextView(BaseApplication.getStringOrEmpty(R.string.str_which_types_of_questions));
        viewFactory.applyStyle(viewStyle, title, contentLayout);
        contentLayout.addView(title);

        int initialCount = 0;
        // Starting at index 1 leaves out "all", which is a filter choice and not a countable
        // question type.
        for (int i = 1; i <= typeLabels.length - 1; i++) {

            // make question type str
            String typeStr = typeLabels[i];

            // make picker
            NumberPicker numberPicker = new NumberPicker(getHostActivity());
            numberPicker.setTitle(typeStr);
            // The tag holds the type key, so listeners and Next can map each picker back to its
            // key, for example "Filling".
            numberPicker.setTag(typeKeys[i]);

            // set query count to picker
            float pickerValue = 0;
            // Restores the counts from an earlier visit, so going back and forward keeps the
            // user's numbers; types that were not stored start at 0.
            if(selectedTypes != null && selectedTypes.has(typeKeys[i])){

                // parse selected type count
                pickerValue = JsonUtils.getFloat(typeKeys[i], selectedTypes);
            }

            // set value
            numberPicker.setNumber(pickerValue);

            // sum up initial count
            initialCount = (int)(initialCount + numberPicker.getNumber());

            // give listener and inject to holder
            numberPicker.setOnChangedRunnable(new NumberPicker.ValueChangedListener() {
                // Keeps the count box equal to the sum of all pickers. Negative values are pulled
                // back to 0 first, then every picker is looked up by its tag and added; pickers at
                // 2 and 3 with the rest at 0 make the box show "5".
                @Override
                public void onValueChanged(NumberPicker v) {

                    // check
                    if(v.getNumber() <= 0){
                        v.setNumber(0);
                    }

                    // sum all pickers
                    int newTotal = 0;
                    // Pickers are found by tag instead of through a kept list; a key without a
                    // picker on screen is skipped.
                    for (int i = 1; i <= typeKeys.length - 1; i++) {

                        NumberPicker numberPicker = contentLayout.findViewWithTag(typeKeys[i]);
                        if(numberPicker == null){
                            continue;
                        }

                        newTotal = (int) (newTotal + numberPicker.getNumber());
                    }

                    // set
                    EditText editText = contentLayout.findViewWithTag("HowManyEditText");
                    editText.setText(newTotal + "");
                }
            });

            // add it
            contentLayout.addView(numberPicker);
        }

        // set initial count
        howManyEditText.setText(initialCount + "");

        //button "generate random"
        View randomTypeButton = viewFactory.createButton(BaseApplication.getStringOrEmpty(R.string.str_generate_random_count), viewStyle);
        randomTypeButton.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);

        // set listener
        randomTypeButton.setOnClickListener(new View.OnClickListener() {
            // Sets every picker to 0, picks a total from 5, 10, 15, 20 or 25 that differs from the
            // current box value, then deals it out one at a time across the six types in turn. For
            // 15, types one to six each get two and the first three get a third, so three types
            // end at 3 and three at 2.
            @Override
            public void onClick(View v) {

                // reset all pickers
                for (int i = 1; i <= typeKeys.length - 1; i++) {

                    NumberPicker numberPicker = contentLayout.findViewWithTag(typeKeys[i]);
                    // Resetting first makes the new total replace the old counts instead of adding
                    // to them.
                    numberPicker.setNumber(0);
                }

                // make random count
                int[] allCount = new int[]{
                        5, 10, 15, 20, 25
                };

                // Draws any index of allCount, from 0 (count 5) to the last one.
                int randIndex = StringUtils.randomInt(0, allCount.length - 1);
                int queryCount = allCount[randIndex];

                int currentCount = StringUtils.parseInt(howManyEditText.getText().toString());
                // Redraws until the total differs from the one shown, so every press changes the
                // set; a box showing 10 can give 5, 15, 20 or 25. A value outside the list, such
                // as 7, passes on the first draw.
                while(queryCount == currentCount){
                    queryCount = allCount[StringUtils.randomInt(0, allCount.length - 1)];
                }

                // spread the count over all types
                int typeKeyIndex = 1;
                // Round-robin dealing: typeKeyIndex walks 1 to the last type key, and each step
                // adds one question to that picker.
                for (int i = 1; i <= queryCount; i++) {

                    // get type
                    String typeKey = typeKeys[typeKeyIndex];

                    // get picker
                    NumberPicker numberPicker = contentLayout.findViewWithTag(typeKey);
                    if(numberPicker == null){
                        continue;
                    }

                    // add to picker
                    numberPicker.setNumber(numberPicker.getNumber() + 1);

                    // next
                    typeKeyIndex++;
                    // Wraps back to 1 instead of 0 so "all" never receives questions.
                    if(typeKeyIndex >= typeKeys.length){
                        typeKeyIndex = 1; // reset
                    }
                }

                // show newCount
                howManyEditText.setText(queryCount + "");
            }
        });

        contentLayout.addView(randomTypeButton);

        // next button
        View nextButton = viewFactory.createButton(BaseApplication.getStringOrEmpty(R.string.str_next), viewStyle);
        nextButton.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);

        // set listener
        nextButton.setOnClickListener(new View.OnClickListener() {
            // Reads the total from the box, allows only 1 to 30, rebuilds selectedTypes from the
            // pickers and needs a network connection, because the random list is fetched from the
            // server.
            @Override
            public void onClick(View v) {

                // get count
                String countStr = howManyEditText.getText().toString();

                // questionCount is stored before the range check, so a rejected value stays in the
                // field until the next accepted one; loadRandomQuestions later sends it as cCount.
                questionCount = StringUtils.parseInt(countStr);
                if (questionCount < 1){
                    BaseApplication.showResourceToast(R.string.str_no_questions_selected);
                    return;
                } else if (questionCount > 30){
                    BaseApplication.showResourceToast(R.string.str_maximum_question_count_in_an_exam_is_30);
                    return;
                }

                // make JSONObject of chosen types
                selectedTypes = new JSONObject();
                // Walks the whole screen and keeps only NumberPicker children set to at least one;
                // Filling at 3 and Short-Answer at 2 give a map of Filling to 3 and Short-Answer
                // to 2, and types at 0 do not appear.
                for (int i = 0; i <= contentLayout.getChildCount() - 1; i++) {

                    // find picker and append it
                    View child = contentLayout.getChildAt(i);
                    if (!(child instanceof NumberPicker)) {
                        continue;
                    }

                    NumberPicker picker = (NumberPicker) child;
                    if(picker.getNumber() < 1){
                        continue;
                    }

                    // add
                    String type = picker.getTag().toString();
                    selectedTypes = JsonUtils.putValue(selectedTypes, type, picker.getNumber());
                }

                // begin download
                if (!DeviceUtils.isNetworkConnected()) {
                    BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
                    return;
                }

                // show list
                showQuestionList(true);
            }
        });

        contentLayout.addView(nextButton);
    }

    /**
     * Type screen (mode 2): one checkbox per type key including "all", checked again for keys
     * already in selectedTypes, and Next, which opens the local question list filtered by the
     * checked types.
     */
    public final void showTypeSelection(){

        mode = 2;
        contentLayout.removeAllViews();

        // add title
        TextView title = viewFactory.createTextView(BaseApplication.getStringOrEmpty(R.string.str_which_types_of_questions));
        viewFactory.applyStyle(viewStyle, title, contentLayout);
        contentLayout.addView(title);

        // add type for
        for (int i = 0; i <= typeLabels.length - 1; i++) {

            // make question type str
            String typeStr = typeLabels[i];

            // make checkBox
            CheckBox checkBox = viewFactory.createCheckBox(typeStr);
            viewFactory.applyStyle(viewStyle, checkBox, contentLayout);
            // The tag holds the type key, which Next writes into selectedTypes.
            checkBox.setTag(typeKeys[i]);
            checkBox.setTextSize(16.5f);

            // check view
            if(selectedTypes != null && selectedTypes.has(typeKeys[i])){
                checkBox.setChecked(true);
            }

            contentLayout.addView(checkBox);
        }

        // next button
        View nextButton = viewFactory.createButton(BaseApplication.getStringOrEmpty(R.string.str_next), viewStyle);

        // set listener
        nextButton.setOnClickListener(new View.OnClickListener() {
            // Builds selectedTypes from the checked boxes. "all" is the first checkbox on the
            // screen, so when it is checked the map holds only "all" and the loop stops;
            // getTypeFilter then reports no type filter.
            @Override
            public void onClick(View v) {

                // make JSONObject of chosen types
                selectedTypes = new JSONObject();

                // iterator
                for (int i = 0; i <= contentLayout.getChildCount() - 1; i++) {

                    // find checkbox and append it
                    View child = contentLayout.getChildAt(i);
                    if (!(child instanceof CheckBox)) {
                        continue;
                    }

                    CheckBox checkBox = (CheckBox) child;
                    if(checkBox.getTag().toString().equals("all") && checkBox.isChecked()){ // if is 'all' stop

                        selectedTypes = JsonUtils.putValue(selectedTypes, "all", 10);
                        break;

                    } else {

                        if(!checkBox.isChecked()){
                            continue;
                        }

                        String type = checkBox.getTag().toString();
                        selectedTypes = JsonUtils.putValue(selectedTypes, type, 10);
                    }
                }

                // check
                if(selectedTypes.length() == 0){
                    BaseApplication.showResourceToast(R.string.str_must_select_at_least_one_options);
                    return;
                }

                // show list
                showQuestionList(false);
            }
        });

        // add
        nextButton.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
        contentLayout.addView(nextButton);
    }

    /**
     * Replaces the screen with the list layout and sets mode to 3. The random path loads a
     * server-drawn set; the manual path loads local questions ten at a time, with actionButton2
     * loading further pages. Confirming keeps only the checked rows and then opens the exam
     * actions.
     */
    public final void showQuestionList(boolean random){

        // remove all in activity layout
        contentLayout.removeAllViews();

        // add list layout
        View listLayout = View.inflate(getHostActivity(), R.layout.fallon_layout_items_list_holder, null);

        // find
        TextView TxtListTitle = listLayout.findViewById(R.id.TxtListTitle);
        questionsHolder = listLayout.findViewById(R.id.LinItemsHolder);
        actionButton = listLayout.findViewById(R.id.BtnListAction);
        actionButton2 = listLayout.findViewById(R.id.BtnListAction2);
        contentLayout.addView(listLayout);
        TxtListTitle.setGravity(Gravity.RIGHT);

        actionButton.setTag(mode + "");
        actionButton.setText(R.string.str_questions_ok);

        // set listener
        actionButton.setOnClickListener(new View.OnClickListener() {

            // Counts the chosen rows: lists made of plain TextViews, as the random list is, count
            // every child, while checkbox lists count only checked boxes. The total must be 1 to
            // 30; unchecked rows are then removed and the exam actions follow half a second later.
            @Override
            @SuppressLint("SuspiciousIndentation")
            public void onClick(View listButton) {

                // get count
                int checkedCount = 0;

                // check count
                if (questionsHolder.getChildCount() == 0) {

                    BaseApplication.showResourceToast(R.string.str_no_question);
                    return;

                } else {

                    // check has any check box
                    if (!(questionsHolder.getChildAt(0) instanceof CheckBox)) {
                        // Whether the first child is a CheckBox stands for the whole list, because
                        // one list is filled by one addQuestionViews mode at a time.
                        checkedCount = questionsHolder.getChildCount();
                    } else {

                        // count checked
                        for (int i = 0; i <= (questionsHolder.getChildCount() - 1); i++) {

                            // check if is checked
                            boolean isChecked = ((CheckBox) questionsHolder.getChildAt(i)).isChecked();
                            if (!isChecked) {
                                continue;
                            }

                            // add if is checked
                            checkedCount = checkedCount + 1;
                        }
                    }

                    // check count
                    if(checkedCount < 1){

                        BaseApplication.showResourceToast(R.string.str_no_questions_selected);
                        return;

                    } else if(checkedCount > 30){

                        BaseApplication.showResourceToast(R.string.str_maximum_question_count_in_an_exam_is_30);
                        return;
                    }
                }

                // check has any check box
                if(questionsHolder.getChildAt(0) instanceof CheckBox){ // if has check box

                    // in all child
                    for (int i = 0; i <= (questionsHolder.getChildCount() - 1); i++) {

                        // check if is not checked, delete it
                        boolean isChecked = ((CheckBox) questionsHolder.getChildAt(i)).isChecked();
                        if (!isChecked) {
                            questionsHolder.removeViewAt(i);
                            i--;
                            continue;
                        }
                    }
                }

                // finish and show exam actions
                DeviceUtils.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showExamActions();
                    }
                }, 500L);
            }
        });

        // Mode 3 marks the list screen. onResume ignores this mode.
        mode = 3; // last mode, selection done
        // Mode is already 3 here, so the random loader and loadQuestions run while onResume leaves
        // this screen alone.
        if(random){
            loadRandomQuestions(TxtListTitle);
        } else {
            TxtListTitle.setText(R.string.str_select_the_questions);
            actionButton2.setText(R.string.str_load_more_questions);
            actionButton2.setVisibility(View.VISIBLE);
            actionButton2.setOnClickListener(new ViewRefreshClickListener(this));

            // set initial query count
            questionCount = 10;

            // fullList false starts at OFFSET 0, and submitWithCount false lets a short or empty
            // local page start a download instead of ending the list.
            loadQuestions(false, false);
        }
    }

    /**
     * Draws a random set from the server and shows it in place of the current rows. actionButton2
     * is rewired each time to call this method again, so a new set can be drawn; the type filter
     * goes in the posted form data, and the callback sets both buttons from the answer.
     */
    public final void loadRandomQuestions(TextView TxtListTitle){

        TxtListTitle.setText(R.string.str_random_select);
        actionButton2.setText(R.string.str_random_select_again);
        actionButton2.setVisibility(View.VISIBLE);
        actionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRandomQuestions(TxtListTitle);
            }
        });

        if (!DeviceUtils.isNetworkConnected()) {
            BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
            return;
        }

        // start
        JSONObject typeFilter = getTypeFilter();
        // The count is read once here, so a change to questionCount during the request does not
        // change this URL.
        int allCount = this.questionCount;

        ContextCallback callback = new ContextCallback() {
            // Three outcomes: an empty or null answer shows the failure view and leaves
            // actionButton2 usable for a retry; an answer holding only "failed" shows the empty
            // view and disables actionButton2; anything else replaces the rows. Both failure paths
            // end by disabling actionButton.
            @Override
            public void onJson(JSONObject json) {

                // check json
                if(json == null || json.length() == 0){

                    // show no updates message
                    BaseApplication.showResourceToast(R.string.str_action_faild);

                    // set top view
                    View noPostView = UiHelper.createNoPostErrorView(getHostActivity(),
                            BaseApplication.getStringOrEmpty(R.string.str_action_faild),
                            BaseApplication.getStringOrEmpty(R.string.str_please_try_again_later));

                    // add top view
                    questionsHolder.addView(noPostView);
                    actionButton2.setEnabled(true);

                } else if(json.length() == 1 && json.has("failed")){

                    // show no updates message
                    actionButton2.setText(R.string.str_no_question);

                    // set end view
                    View endView = createEmptyView();

                    // add end view
                    questionsHolder.addView(endView);

                    // lock button
                    actionButton2.setEnabled(false);

                } else { // perfect

                    // enable button
                    actionButton2.setEnabled(true);
                    actionButton.setEnabled(true);

                    // add all items to list
                    addQuestionViews(JsonUtils.toItemArray(json), false, false);
                    // Returning here skips the actionButton.setEnabled(false) shared by the two
                    // failure branches.
                    return;
                }

                // lock button
                actionButton.setEnabled(false);
            }

            @Override
            public void onBytes(byte[] bytes) {

            }

            @Override
            public void onText(String text) {

            }
        };

        FragmentActivity activity = getHostActivity();
        // With questionCount 15 the path passed to buildJsonUrl is
        // "Questions/List/cRand:1/cPage:1/cCount:15".
        String url = LmsRequests.buildJsonUrl("Questions/List/cRand:1/cPage:1/cCount:" + allCount);
        LoadingDialog loadingDialog = null;
        JSONObject postData = JsonUtils.withKey(null, "sid[]");
        // The filter is sent only when getTypeFilter returns a map, so choosing "all" sends no
        // search_keywords[] entry.
        if(typeFilter != null && typeFilter.length() >= 1){
            postData = JsonUtils.putValue(postData, "search_keywords[]", typeFilter);
        }
        // The loading dialog is made only while the fragment has an activity; without one the
        // request runs with no progress dialog.
        if(activity != null){
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMessage(R.string.str_syncing_now);
        }
        // The callback above is wrapped with the app context and the URL before the task is built;
        // the list is updated through its onJson.
        RequestTask requestTask = ApiClientBase.createTaskWithCallback(new QuestionsMergeCallback(BaseApplication.getAppContext(), callback, url));
        if(loadingDialog != null){
            requestTask.progressDialog = loadingDialog;
        }
        requestTask.setFormData(postData);
        requestTask.execute(new String[]{url});
    }

    /**
     * Loads the next page of local questions. The query is limited to the given codes and, when
     * types were chosen, to rows matching any of them; questionCount sets the page size and the
     * loaded rows set the offset. A null or short page starts a download that ends by calling this
     * method again with submitWithCount true, and that flag makes a still-short page end the list
     * instead of downloading again.
     */
    public final void loadQuestions(boolean fullList, boolean submitWithCount){

        // build where
        String where = "";

        String[] allCodes = JsonUtils.keysOf(null); // get all codes

        // query to string
        String allCodesStr = "";
        for(String nextCode: allCodes){
            allCodesStr = ViewUtils.concatFour(allCodesStr, "'", nextCode, "' ,");
        }
        // The joined code list is cut by one character and trimmed before discussionInWhere turns
        // it into the base WHERE clause.
        allCodesStr = allCodesStr.substring(0, allCodesStr.length() - 1); // delete ","

        where = RaldaLiaApp.searchModel.database.discussionInWhere(allCodesStr.trim());

        JSONObject typeSearch_ArrayOfStr = getTypeFilter();
        if(typeSearch_ArrayOfStr != null && typeSearch_ArrayOfStr.length() >= 1){

            // append
            String[] typeSearch_Str = JsonUtils.keysOf(typeSearch_ArrayOfStr);

            // compute
            String typeWhere = "";
            if(typeSearch_Str != null) for(String typeSearch_Str_Next: typeSearch_Str){

                // Each type becomes one contentLike clause followed by " OR ", so types are
                // alternatives and a row of any chosen type matches.
                typeWhere = typeWhere + RaldaLiaApp.searchModel.database.contentLike(typeSearch_Str_Next) + " OR ";
            }

            // delete ' OR '
            typeWhere = typeWhere.trim();
            // Trimming leaves the joined text ending in the two letters "OR", which are cut off;
            // clauses A and B give "A OR B OR ", then "A OR B OR", then "A OR B ", then "A OR B"
            // after the second trim. The length guard leaves anything under three characters
            // alone.
            if(typeWhere.length() >= 3){
                typeWhere = typeWhere.substring(0, typeWhere.length() - 2);
            }

            // filter question with typeWhere
            typeWhere = typeWhere.trim();
            // The type clauses are wrapped in parentheses before AND is added, so the ORs cannot
            // loosen the base condition.
            if(typeWhere.length() >= 1) {
                where = ViewUtils.concatFour(where, " AND ( ", typeWhere, " )");
            }
        }

        // get items
        int offsetValue = 0;
        // Continuing pages start after the rows already shown; with 10 rows and questionCount 10
        // the query ends in "LIMIT 10 OFFSET 10".
        if(fullList && questionsHolder.getChildCount() >= 0){

            // continue after the loaded items
            offsetValue = questionsHolder.getChildCount();
        }

        String limit = "LIMIT " + questionCount + " OFFSET " + offsetValue;

        // get items from local database
        JSONObject[] queryItems = RaldaLiaApp.searchModel.database.queryItems("questions", where, limit);
        // Runs on the call after a download and for continued pages. No rows end the list, showing
        // the empty view only if the holder is also empty; a short page is added and then ends the
        // list; a full page enables both buttons and is added below.
        if(submitWithCount) {

            // check
            if(queryItems == null || queryItems.length == 0){

                // show no updates message
                actionButton2.setText(R.string.str_no_question);

                // add end view
                actionButton2.setEnabled(false);
                // The confirm button stays usable when earlier pages are on screen, because those
                // rows can still make up an exam.
                if(questionsHolder.getChildCount() == 0){
                    View endView = createEmptyView();
                    questionsHolder.addView(endView);
                    actionButton.setEnabled(false);
                } else {
                    actionButton.setEnabled(true);
                }

                return;

            } else if(queryItems.length < questionCount){

                // add all items to list
                addQuestionViews(queryItems, true, true);

                // show no updates message
                actionButton2.setText(R.string.str_no_question);

                // add end view
                actionButton2.setEnabled(false);
                if(questionsHolder.getChildCount() == 0){
                    View endView = createEmptyView();
                    questionsHolder.addView(endView);
                    actionButton.setEnabled(false);
                } else {
                    actionButton.setEnabled(true);
                }

                return;

            } else {

                // enable button
                actionButton2.setEnabled(true);
                actionButton.setEnabled(true);
            }

        }

        /* if we found nothing
        we will download */
        if(queryItems == null){

            int pageOfItems = (int) Math.floor(questionsHolder.getChildCount() / 100);
            if (!DeviceUtils.isNetworkConnected()) {
                BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
                return;
            }

            // start
            JSONObject typeFilter = getTypeFilter();
            // On failure actionButton2 is enabled for a retry and the error view appears only when
            // nothing is listed; on success the local query runs again.
            LmsRequests.fetchQuestions(null, typeFilter, new ContextCallback() {
                @Override
                public void onJson(JSONObject json) {

                    // check json
                    if(json == null || json.length() == 0){

                        // enable top button, and print top view
                        actionButton2.setEnabled(true);

                        // add end view
                        if(questionsHolder.getChildCount() == 0){

                            // set end view
                            View noPostView = UiHelper.createNoPostErrorView(getHostActivity(),
                                    BaseApplication.getStringOrEmpty(R.string.str_action_faild),
                                    BaseApplication.getStringOrEmpty(R.string.str_please_try_again_later));

                            // add top view
                            questionsHolder.addView(noPostView);
                            actionButton.setEnabled(false);
                            return;

                        } else {
                            actionButton.setEnabled(true);
                        }

                    } else { // show items

                        // Calling back with fullList and submitWithCount true re-queries after the
                        // rows already shown and stops instead of downloading again if the page is
                        // still short, so one request follows each shortfall.
                        loadQuestions(true, true); // we call back here
                    }
                }

                @Override
                public void onBytes(byte[] bytes) {

                }

                @Override
                public void onText(String text) {

                }
            }, getHostActivity());

            return;

        } else if(queryItems.length < questionCount){

            int pageOfItems = (int) Math.floor((questionsHolder.getChildCount() + queryItems.length) / 100);
            if (!DeviceUtils.isNetworkConnected()) {
                BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
                return;
            }

            // start
            JSONObject typeFilter = getTypeFilter();
            LmsRequests.fetchQuestions(null, typeFilter, new ContextCallback() {
                @Override
                public void onJson(JSONObject json) {

                    // check json
                    if(json == null || json.length() == 0){

                        // enable top button, and print top view
                        actionButton2.setEnabled(true);

                        // add end view
                        if(questionsHolder.getChildCount() == 0){

                            // set end view
                            View noPostView = UiHelper.createNoPostErrorView(getHostActivity(),
                                    BaseApplication.getStringOrEmpty(R.string.str_action_faild),
                                    BaseApplication.getStringOrEmpty(R.string.str_please_try_again_later));

                            // add top view
                            questionsHolder.addView(noPostView);
                            actionButton.setEnabled(false);
                            return;

                        } else {
                            actionButton.setEnabled(true);
                        }

                    } else { // show items

                        loadQuestions(true, true); // we call back here
                    }
                }

                @Override
                public void onBytes(byte[] bytes) {

                }

                @Override
                public void onText(String text) {

                }
            }, getHostActivity());

            return;
        }

        // add all items to list
        addQuestionViews(queryItems, true, true);
    }

    /**
     * Turns question items into rows. Numbering continues from the current child count when
     * fullList is set, so ten existing rows make the first new one "11. ", and otherwise the
     * holder is cleared and numbering starts at 1. showNumber chooses checkboxes that can be
     * picked instead of plain text rows.
     */
    public final void addQuestionViews(JSONObject[] itemsArray, boolean fullList, boolean showNumber){

        if(itemsArray == null){
            return;
        }

        int questionNumber = 1;
        if(fullList){
            questionNumber = questionNumber + questionsHolder.getChildCount(); // cont last count
        } else {
            questionsHolder.removeAllViews(); // clean last loaded items
        }

        // The copy keeps the 0.8 weight out of the shared viewStyle, which later screens still
        // use.
        JSONObject textViewStyle = JsonUtils.copyJson(viewStyle);

        if(showNumber){
            textViewStyle = JsonUtils.putValue(textViewStyle, "weight", 0.8f);
        }

        for (JSONObject item: itemsArray) {

            // get titles code
            String textStr = DownloadItemBase.getCode(item);

            // get question object
            JSONObject itemText = null;
            if(item != null){
                itemText = JsonUtils.getJsonObject("q", item);
            }

            // The row text is the question text followed by its type label in parentheses, after a
            // number and a period, such as "3. " then the question text and "(" type label ")".
            String rawTxt = DownloadItemBase.getText(itemText);
            String questionType = JsonUtils.getString("Type", itemText);
            String questionTypeFa = QuestionFragments.getQuestionTypeLabel(questionType);

            // build text
            String finalText = "(" + questionTypeFa + ")";
            rawTxt = ViewUtils.concatStrings(rawTxt, finalText);

            // add number
            String numberText = questionNumber + ". " + rawTxt;

            // make view and put to layout
            TextView nextTextView = null;
            View.OnLongClickListener longClickListener;

            if(showNumber){

                // make check box
                nextTextView = viewFactory.createCheckBox(numberText);

                viewFactory.applyStyle(textViewStyle, nextTextView, questionsHolder);
                nextTextView.setTextSize(15f);
                // The tag is the item's "q" object with "code" added; showExamActions reads it
                // back as JSON and the long press passes its string form to showQuestionPreview.
                nextTextView.setTag(JsonUtils.putValue(itemText, "code", textStr));
                longClickListener = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        String tag = v.getTag().toString();
                        try {
                            showQuestionPreview(tag);
                        } catch (IOException e) {
                            // showQuestionPreview declares IOException, which the listener cannot
                            // throw, so it is rethrown unchecked.
                            throw new RuntimeException(e);
                        }

                        // Returning false reports the long press as not consumed.
                        return false;
                    }
                };

            } else {

                // make text view
                nextTextView = viewFactory.createTextView(numberText);

                viewFactory.applyStyle(textViewStyle, nextTextView, questionsHolder);
                nextTextView.setTag(JsonUtils.putValue(itemText, "code", textStr));
                longClickListener = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        String tag = v.getTag().toString();
                        try {
                            showQuestionPreview(tag);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }

                        return false;
                    }
                };
            }

            nextTextView.setOnLongClickListener(longClickListener);
            questionsHolder.addView(nextTextView);
            questionNumber++;
        }
    }

    /**
     * Suggested export name; while it is null the exports offer MyExam.pdf or MyExam.doc.
     * showStartMenu sets it back to null.
     */
    public String fileName = null;
    /**
     * Set to true once an export's file-name dialog has been shown, so the next export first asks
     * whether to reuse the last header.
     */
    public boolean lastPaperReady = false;

    /**
     * Shown when the list has run out of questions; the load methods also disable actionButton2 in
     * that case.
     */
    public final View createEmptyView(){

        View emptyView = UiHelper.createNoPostErrorView(getHostActivity(),
                BaseApplication.getStringOrEmpty(R.string.str_no_more_questions),
                BaseApplication.getStringOrEmpty(R.string.str_use_other_options));

        return emptyView;
    }

    /**
     * Both editor flags are set before the activity starts so ExamFileCreatorFragment opens for
     * editing a new exam; returning here runs onResume, which reads the editor's examJson.
     */
    public final void openExamFileCreator(){

        Intent intent = new Intent(getHostActivity(), ExamFileCreator.class);
        ExamFileCreatorFragment.isEditMode = true;
        ExamFileCreatorFragment.isNewQuestionMode = true;

        startActivityCompat(intent);
    }

    /**
     * Static so that export code without this fragment can use it; the open and share buttons get
     * the file path, the dialog cannot be cancelled, and it is returned unshown for the caller to
     * show.
     */
    public static AlertDialog buildFileSavedDialog(FragmentActivity activity, String finalFilePath, String text){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // config
        builder.setTitle(R.string.str_file_saved_successfully);
        builder.setIcon(android.R.drawable.ic_menu_save);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.str_open_file, new OpenFileDialogListener(activity, finalFilePath));
        builder.setNegativeButton(R.string.str_share, new ShareFileDialogListener(activity, finalFilePath));

        // create
        return builder.setCancelable(false).create();
    }

    /**
     * Exam action screen (mode 4). examQuestions is built from the list rows only while it is
     * null, so an exam taken from the editor in onResume is kept; the buttons then send it to the
     * editor, the exports or the online quiz.
     */
    public final void showExamActions(){

        mode = 4; // back

        if(examQuestions == null && questionsHolder != null) {

            examQuestions = new JSONObject();

            for (int i = 0; i <= questionsHolder.getChildCount() - 1; i++) {

                // Each row tag becomes an entry keyed by the question code; a JSONObject holds
                // each key once, so rows with the same code leave one entry.
                JSONObject item = JsonUtils.toJsonObject(questionsHolder.getChildAt(i).getTag());
                // Rows whose tag gives no JSON object add nothing to the exam.
                if(item == null){
                    continue;
                }

                String code = DownloadItemBase.getCode(item);

                JsonUtils.putValue(examQuestions, code, item);
            }
        }

        contentLayout.removeAllViews();

        // title
        TextView titleTextView = viewFactory.createTextView(BaseApplication.getStringOrEmpty(R.string.str_how_create_questions));
        viewFactory.applyStyle(viewStyle, titleTextView, contentLayout);
        contentLayout.addView(titleTextView);

        int[] buttons = new int[]{
                R.string.str_edit_delete_add_questions,
                R.string.str_download_doc_file,
                R.string.str_download_pdf_file,
                R.string.str_online_quiz,
                R.string.str_exit
        };

        for (int i = 0; i < buttons.length; i++) {

            // create and set style
            int iMenu = buttons[i];

            // create button
            if (iMenu == R.string.str_exit) continue;
            // The exit entry is never shown, and the online quiz appears only when
            // RaldaLiaApp.extraActivity is set.
            if (iMenu == R.string.str_online_quiz) if(RaldaLiaApp.extraActivity == null){ continue; }

            View menuButton = viewFactory.createButton(BaseApplication.getStringOrEmpty(buttons[i]), viewStyle);
            menuButton.setTag(iMenu + "");

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String clickedTag = v.getTag().toString();

                    if(StringUtils.parseInt(clickedTag) == R.string.str_edit_delete_add_questions){ // edit questions

                        // The editor gets the current exam; when it returns, onResume adopts its
                        // examJson if that holds 1 to 30 questions.
                        ExamFileCreatorFragment.setExamData(examQuestions);
                        openExamFileCreator();

                    } else if(StringUtils.parseInt(clickedTag) == R.string.str_download_exam_file) {

                        // nothing to do

                    } else if(StringUtils.parseInt(clickedTag) == R.string.str_download_doc_file) { // download doc

                        saveAsDoc();

                    } else if(StringUtils.parseInt(clickedTag) == R.string.str_download_pdf_file) { // download pdf

                        saveAsPdf();

                    } else if(StringUtils.parseInt(clickedTag) == R.string.str_online_quiz) { // send to quiz Activity

                        // connection check
                        if (!DeviceUtils.isNetworkConnected()) {
                            BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
                            return;
                        }

                        // The quiz activity receives the exam as a JSON string, with cid taken
                        // from LmsRouterActivity.currentCid or else RaldaLiaApp.appKey, and sid
                        // taken from PostListFragment.currentSid or else "OnlineExam".
                        Intent intent = new Intent(getHostActivity(), RaldaLiaApp.extraActivity);

                        // send
                        intent.putExtra("questions", examQuestions.toString());
                        String cid = LmsRouterActivity.currentCid;
                        if(cid == null) cid = RaldaLiaApp.appKey;
                        String sid = PostListFragment.currentSid;
                        if(sid == null) sid = "OnlineExam";
                        intent.putExtra("cid", cid);
                        intent.putExtra("sid", sid);

                        startActivityCompat(intent);

                    } else if(StringUtils.parseInt(clickedTag) == R.string.str_exit) { // exit

                        mode = 0;
                        getHostActivity().onBackPressed();
                    }
                }
            });

            menuButton.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);

            if(iMenu == 3){
                menuButton.setEnabled(false);
            }

            contentLayout.addView(menuButton);
        }
    }

    /**
     * Display labels that run in parallel with typeKeys, so typeLabels[i] names typeKeys[i]; index
     * 0 is "all", which the random screen leaves out. The strings are read once, when the fragment
     * is constructed.
     */
    public final String[] typeLabels = {
            BaseApplication.getStringOrEmpty(R.string.str_all),
            BaseApplication.getStringOrEmpty(R.string.str_question_type_correct_wrong),
            BaseApplication.getStringOrEmpty(R.string.str_question_type_filling),
            BaseApplication.getStringOrEmpty(R.string.str_question_type_multiplechoise),
            BaseApplication.getStringOrEmpty(R.string.str_question_type_connecting),
            BaseApplication.getStringOrEmpty(R.string.str_question_type_short_answer),
            BaseApplication.getStringOrEmpty(R.string.str_question_type_long_answer)
    };

    /**
     * Keys stored in selectedTypes, used as view tags and sent as type filters; their order must
     * match typeLabels.
     */
    public final String[] typeKeys = {
            "all",
            "Correct-Wrong",
            "Filling",
            "MultipleChoise",
            "Connecting",
            "Short-Answer",
            "Long-Answer"
    };

    /**
     * Returns selectedTypes itself, not a copy, as the type filter, or null when nothing was
     * chosen or when the only key is "all": "all" mapped to 10 gives null, while "Filling" mapped
     * to 10 is returned unchanged.
     */
    public final JSONObject getTypeFilter(){

        JSONObject typeFilter = selectedTypes;
        if(typeFilter == null || typeFilter.length() == 0){

            return null;
        }

        if(typeFilter.length() == 1 && typeFilter.has("all")){

            return null;
        }

        return typeFilter;
    }

    /**
     * An exam from the editor holding 1 to 30 questions replaces examQuestions and the actions are
     * shown. Otherwise mode decides: 0 shows the start menu or, for an exam of invalid size, a
     * dialog; 1 to 3 keep the current screen; 4 checks examQuestions and shows either the actions
     * or the same dialog. The editor data is cleared before the actions are shown, so a later
     * resume does not take the same exam again.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // check the exam held by the file creator, else the one built here
        JSONObject questions = JsonUtils.copyJson(ExamFileCreatorFragment.examJson);
        // A copy of the editor's exam is checked, so the 1 to 30 question rule applies to whatever
        // the editor left; 35 questions, for example, count as no exam.
        if(questions == null || questions.length() < 1 || questions.length() > 30){ // invalid or not available exam

            if(mode == 0){ // start menu

                // A valid exam left over in mode 0 is dropped together with the editor data, and
                // showStartMenu then sets examQuestions to null.
                if(examQuestions != null && examQuestions.length() >= 1 && examQuestions.length() <= 30){

                    // reset editor and restart
                    ExamFileCreatorFragment.setExamData(null);
                    showStartMenu();
                    return;
                }

                if(examQuestions == null){

                    showStartMenu();
                    return;
                }

                // Reached in mode 0 when examQuestions has no entries or more than 30. The dialog
                // cannot be cancelled, so the user must pick the editor, start over or leave the
                // exam creator.
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

                // config
                builder.setTitle(R.string.str_exam_questions_corrupted);

                String errorMessage = ViewUtils.appendResourceText(R.string.str_error_reason, new StringBuilder(), " : ");

                errorMessage = errorMessage + "\n\n" + BaseApplication.getStringOrEmpty(R.string.str_minimum_question_count_in_an_exam_is_1);
                errorMessage = errorMessage + "\n\n" + BaseApplication.getStringOrEmpty(R.string.str_maximum_question_count_in_an_exam_is_30);

                builder.setMessage(errorMessage);
                builder.setIcon(R.drawable.img_clipart_delete);

                builder.setPositiveButton(R.string.str_exam_file_editor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The editor gets the exam as it is, so the user can fix its question
                        // count there.
                        ExamFileCreatorFragment.setExamData(examQuestions);
                        openExamFileCreator();
                    }
                });

                builder.setNegativeButton(R.string.str_start_over, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // reset data
                        selectedTypes = null;
                        // Start over clears both choices, so the count and type screens open
                        // blank.
                        questionCount = 10;

                        showStartMenu();
                    }
                });

                builder.setNeutralButton(R.string.str_exit_exam_creator, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // reset data
                        selectedTypes = null;
                        questionCount = 10;
                        // mode is set to 0 before leaving so the next pass through onResume takes
                        // the start-menu branch.
                        mode = 0;

                        getHostActivity().onBackPressed();
                    }
                });

                // show
                builder.setCancelable(false);
                builder.create().show();
                return;

            } else if(mode != 4){ // only the start menu and the exam actions are handled

                // Screens 1 to 3 keep their views and the user's picks, because nothing is rebuilt
                // for them on resume.
                return;
            }

            // back from exam actions
            if(examQuestions == null || examQuestions.length() < 1  || examQuestions.length() > 30) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

                // config
                builder.setTitle(R.string.str_exam_questions_corrupted);

                String errorMessage = ViewUtils.appendResourceText(R.string.str_error_reason, new StringBuilder(), " : ");

                errorMessage = errorMessage + "\n\n" + BaseApplication.getStringOrEmpty(R.string.str_minimum_question_count_in_an_exam_is_1);
                errorMessage = errorMessage + "\n\n" + BaseApplication.getStringOrEmpty(R.string.str_maximum_question_count_in_an_exam_is_30);

                builder.setMessage(errorMessage);
                builder.setIcon(R.drawable.img_clipart_delete);

                builder.setPositiveButton(R.string.str_exam_file_editor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ExamFileCreatorFragment.setExamData(examQuestions);
                        openExamFileCreator();
                    }
                });

                builder.setNegativeButton(R.string.str_start_over, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // reset data
                        selectedTypes = null;
                        questionCount = 10;

                        showStartMenu();
                    }
                });

                builder.setNeutralButton(R.string.str_exit_exam_creator, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // reset data
                        selectedTypes = null;
                        questionCount = 10;
                        mode = 0;

                        getHostActivity().onBackPressed();
                    }
                });

                // show
                builder.setCancelable(false);
                builder.create().show();
                return;
            }

            // reset editor
            ExamFileCreatorFragment.setExamData(null);

        } else {

            // use exists file instead
            ExamFileCreatorFragment.setExamData(null);
            // The editor's exam, already within 1 to 30 questions, becomes the exam for the
            // actions and the exports.
            examQuestions = questions;
        }

        // show actions
        showExamActions();
    }

    /**
     * Exports the exam as a PDF in stages, returning at each stage that needs input and calling
     * itself again once the input arrives: storage permission before Android 10 (API 29), a
     * network connection, the paper header, whether to reuse the last header, and then the
     * file-name dialog, whose accept button hands over to PdfExportClickListener.
     */
    public final void saveAsPdf() {

        boolean permissionReady = DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.Q) ||
                PermissionHelper.hasStoragePermission(getHostActivity());

        if(!permissionReady){ // no permission

            // request needed permission
            PermissionHelper.requestPermission(getHostActivity(), new Runnable() {
                @Override
                public void run() {
                    // After permission is granted the whole method runs again from the start.
                    saveAsPdf(); // on click yes
                }
            }).show();
            return;
        }

        // connection check
        if (!DeviceUtils.isNetworkConnected()) {
            BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
            return;
        }

        // make sure exists paperHtml
        if(paperHtml == null){
            // The paper header is built first. With a saved title it is built at once and the
            // export goes on; otherwise promptPaperTitle calls back into this method once a title
            // is available.
            promptPaperTitle(false);
            if(paperHtml == null) return;
        }

        // Set after the previous file-name dialog. "Yes" keeps paperHtml and only clears the flag;
        // the other choice also clears paperHtml, so the header is built again, and with a saved
        // title longer than five characters it is rebuilt from that title without a dialog.
        if(lastPaperReady){ // already downloaded

            // ask whether to reuse the last paper header
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

            builder.setIcon(android.R.drawable.ic_menu_directions);
            builder.setTitle(R.string.str_select_option);
            builder.setMessage(R.string.str_use_last_sarbarg);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // reset last paper
                    lastPaperReady = false;

                    // recall saveAsPdf
                    DeviceUtils.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The retry is posted to the main handler with a 250 ms delay, so it
                            // runs after this click handler has returned.
                            saveAsPdf();
                        }
                    }, 250L);
                }
            });

            builder.setNegativeButton(R.string.str_new_sarbarg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // reset last paper
                    paperHtml = null;
                    lastPaperReady = false;

                    // recall saveAsPdf
                    DeviceUtils.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveAsPdf();
                        }
                    }, 250L);
                }
            });

            // show
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return;
        }

        // make sure exists fileName
        String nextDownloadName = fileName == null ? "MyExam.pdf" : fileName;
        // A name kept from a doc export is switched to pdf, so "Exam1.doc" is offered as
        // "Exam1.pdf".
        nextDownloadName = nextDownloadName.replace(".doc", ".pdf");

        // ask for fileName
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

        builder.setIcon(android.R.drawable.ic_menu_save);
        builder.setTitle(R.string.str_file_name);

        EditText edittext = createStyledEditText(builder.getContext());
        edittext.setText(nextDownloadName);

        // colors for input
        edittext.setBackgroundColor(0xFF000000);
        // These colours replace the white-on-light-gray set by createStyledEditText with white on
        // black for the name field.
        edittext.setTextColor(0xFFFFFFFF);

        builder.setView(edittext);

        // The fragment and the name field go to the listener, which handles the export once the
        // dialog is accepted.
        builder.setPositiveButton(R.string.str_accept, new PdfExportClickListener(this, edittext));

        // show
        AlertDialog alertDialog = builder.create();
        // The flag is set when the dialog appears, before the user accepts, so even a dismissed
        // dialog leads to the reuse question on the next export.
        alertDialog.show();

        // set
        lastPaperReady = true;
    }

    /**
     * Doc counterpart of saveAsPdf with the same stages and retries; it asks promptPaperTitle for
     * a doc header, offers a .doc name and hands the accepted name to DocExportClickListener.
     */
    public final void saveAsDoc(){

        boolean permissionReady = DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.Q) ||
                PermissionHelper.hasStoragePermission(getHostActivity());

        if(!permissionReady){ // no permission

            // request needed permission
            PermissionHelper.requestPermission(getHostActivity(), new Runnable() {
                @Override
                public void run() {
                    saveAsDoc(); // on click yes
                }
            }).show();
            return;
        }

        // connection check
        if (!DeviceUtils.isNetworkConnected()) {
            BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
            return;
        }

        // make sure exists paperHtml
        if(paperHtml == null){
            promptPaperTitle(true);
            if(paperHtml == null) return;
        }

        if(lastPaperReady){ // already downloaded

            // ask whether to reuse the last paper header
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

            builder.setIcon(android.R.drawable.ic_menu_directions);
            builder.setTitle(R.string.str_select_option);
            builder.setMessage(R.string.str_use_last_sarbarg);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // reset last paper
                    lastPaperReady = false;

                    // recall saveAsDoc
                    DeviceUtils.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveAsDoc();
                        }
                    }, 250L);
                }
            });

            builder.setNegativeButton(R.string.str_new_sarbarg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // reset last paper
                    paperHtml = null;
                    lastPaperReady = false;

                    // recall saveAsDoc
                    DeviceUtils.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveAsDoc();
                        }
                    }, 250L);
                }
            });

            // show
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return;
        }

        // make sure exists fileName
        String nextDownloadName = fileName == null ? "MyExam.doc" : fileName;
        // A name kept from a pdf export is switched to doc, so "Exam1.pdf" is offered as
        // "Exam1.doc".
        nextDownloadName = nextDownloadName.replace(".pdf", ".doc");

        // ask for fileName
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

        builder.setIcon(android.R.drawable.ic_menu_save);
        builder.setTitle(R.string.str_file_name);

        EditText edittext = createStyledEditText(builder.getContext());
        edittext.setText(nextDownloadName);

        // colors for input
        edittext.setBackgroundColor(0xFF000000);
        edittext.setTextColor(0xFFFFFFFF);

        builder.setView(edittext);

        builder.setPositiveButton(R.string.str_accept, new DocExportClickListener(this, edittext));

        // show
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // set
        lastPaperReady = true;
    }

    /**
     * Plain-text input used by the title and file-name dialogs; the export dialogs then change its
     * colours.
     */
    public static EditText createStyledEditText(Context context) {
        EditText editText = new EditText(context);
        editText.setTextColor(BaseApplication.getColorValue(R.color.white)); // set input text color to white
        editText.setBackgroundColor(BaseApplication.getColorValue(R.color.gray_light)); // set background color to light gray
        editText.setInputType(InputType.TYPE_CLASS_TEXT); // plain text input
        return editText;
    }

    /**
     * Parses a row's tag string back into the question JSON and shows it as an LmsPostView in a
     * dialog titled "Question Preview".
     */
    public final void showQuestionPreview(String itemJson) throws IOException {

        JSONObject item = JsonUtils.parseJson(itemJson);

        LmsPostView questionsPostView = new LmsPostView(getHostActivity(), item);

        // show
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setView(questionsPostView);
        builder.setTitle("Question Preview");

        // show
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds paperHtml from the title stored under "LMS_EXAM_SAVE_TITLE". A title of five
     * characters or fewer opens a dialog and returns without building; once the title is accepted,
     * this method runs again and the matching export is retried. "Math Final" builds the header at
     * once, while "Quiz" opens the dialog.
     */
    public final void promptPaperTitle(boolean isDoc){

        String savedHeadline = BaseApplication.preferences.getString("LMS_EXAM_SAVE_TITLE", "");
        if(savedHeadline.length() <= 5){

            // after the title is saved, build the paper and retry the export
            Runnable afterTitle = new Runnable() {
                @Override
                public void run() {

                    // create paper
                    promptPaperTitle(isDoc);
                    if(isDoc){
                        saveAsDoc();
                    } else {
                        saveAsPdf();
                    }
                }
            };

            // show dialog
            String preTitle = BaseApplication.preferences.getString("LMS_EXAM_SAVE_TITLE", "");

            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

            builder.setIcon(android.R.drawable.ic_menu_edit);
            builder.setTitle(R.string.str_paper_title);

            EditText edittext = createStyledEditText(builder.getContext());
            edittext.setHint(R.string.str_paper_title_sample);
            // In this branch the stored title has at most five characters, so only one of exactly
            // five is filled in; shorter ones leave the hint showing.
            if(preTitle.length() >= 5){
                edittext.setText(preTitle);
            }

            builder.setView(edittext);

            builder.setPositiveButton(R.string.str_accept, new SaveTitleClickListener(edittext, afterTitle));

            // show
            AlertDialog alertDialog = (AlertDialog)builder.create();
            alertDialog.setOnShowListener(new FocusOnShowListener(edittext));
            alertDialog.show();
            return;

        } else {

            // A stored title is long enough, so the header is built below without asking.
            BaseApplication.showLongToast("Title Created");
        }

        // The header is an HTML table with class sarbarg: a first row with content only in its
        // col-center cell, and a second row with the name label in col-right, an empty col-center
        // and the stored title in col-left.
        paperHtml = ViewUtils.concatStrings(ViewUtils.concatFour(
                ViewUtils.concatStrings(
                        ViewUtils.appendResourceText(R.string.str_name_lastName,
                                new StringBuilder(ViewUtils.concatStrings("<table class='sarbarg' style='margin-bottom:20px;'><tbody><tr><td class='col-right'></td><td class='col-center'>" + StringUtils.encodeText("786") + "</td>", "<td class='col-left'></td></tr>")).append("<tr><td class='col-right'>"),
                                "</td>"),
                        "<td class='col-center'></td>"),
                "<td class='col-left'>", savedHeadline, "</td></tr>"), "<tbody></table>");
    }
}
