/*
 * Builds the exam creation request from the ActivityOnlineExamCreator form and sends it. onClick
 * fills a JSON object with fixed type fields, the question map, the course and parent ids, and
 * each setting under a new-exam[...] key. It stops with a toast if the title is under five
 * characters or fewer than four questions remain. The result is split into form data and files,
 * posted to the Lms/Exams/New endpoint while a loading dialog shows, and the reply goes to
 * ExamCreateCallback.
 */
package telvorix.activities;

import android.view.View;
import android.widget.EditText;

import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.storage.LoadingDialog;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class ExamSaveClickListener implements View.OnClickListener {
    
    public final ActivityOnlineExamCreator creator;

    public ExamSaveClickListener(ActivityOnlineExamCreator activity) {
        this.creator = activity;
        
    }


    @Override
    public final void onClick(View view) {
        
        // Each JsonUtils.put result is assigned back to root, and later steps build on that
        // returned object.
        JSONObject root = new JSONObject();
        
        
        root = JsonUtils.put(root, creator.prefixKey("ptype"), "exam");  
        
        root = JsonUtils.put(root, creator.prefixKey("ptype_exam"), "t");          
                
        // The questions travel as one JSON string, not as a nested object.
        root = JsonUtils.put(root, "efc_questions", creator.questions.toString());

        // Course and parent ids are sent twice: as plain cid and sid, and as the prefixed course
        // and parent fields.
        root = JsonUtils.put(root, "cid", creator.courseId);
       
        root = JsonUtils.put(root, "sid", creator.parentId);

        root = JsonUtils.put(root, creator.prefixKey("course"), creator.courseId);

        root = JsonUtils.put(root, creator.prefixKey("parent"), creator.parentId);

        JSONObject output = null;
        String title = creator.titleInput.getText().toString();
        
        // The title needs at least five characters. For example, "Quiz" has four, so only the
        // title toast is shown and nothing is sent.
        if(title.length() >= 5) {
            root = JsonUtils.put(root, creator.prefixKey("title"), title);
            
            String link = creator.linkInput.getText().toString();
            // The return link is added only when the field is not empty.
            if(link.length() >= 1) {
                root = JsonUtils.put(root, creator.prefixKey("return"), link);
            }
            
            String minutes = creator.minutesInput.getText().toString();
            if(minutes.length() != 0) {
                // Empty fields are skipped. Integer.valueOf throws NumberFormatException on any
                // text it cannot read as an int, for example a value beyond the int range.
                root = JsonUtils.put(root, creator.prefixKey("timer"), Integer.valueOf(minutes));
            }
            
            String questionTime = creator.questionTimeInput.getText().toString();
            if(questionTime.length() != 0) {
                root = JsonUtils.put(root, creator.prefixKey("qtimer"), Integer.valueOf(questionTime));
            }
            
            // The count comes from the tag set in onCreate, not from the visible text. For
            // example, tag "3" fails the check, so the four-question toast is shown and the method
            // returns before anything is sent.
            final String count = creator.questionCountInput.getTag().toString();
            if(StringUtils.parseIntSafe(count) >= 4) {
                root = JsonUtils.put(root, creator.prefixKey("qcount"), Integer.valueOf(count));
            } else {
                BaseApplication.showResourceToast(R.string.str_exam_4_questions_required);
                return;
            }
            
            // The try and negative fields are hidden and preset to 1 and -1, so both are sent as
            // numbers.
            String trys = creator.tryInput.getText().toString();
            if(trys.length() != 0) {
                root = JsonUtils.put(root, creator.prefixKey("try"), Integer.valueOf(trys));
            }
            
            String negative = creator.negativeInput.getText().toString();
            if(negative.length() != 0) {
                root = JsonUtils.put(root, creator.prefixKey("negative_points"), Integer.valueOf(negative));
            }
            
            // Each switch adds its flag as 1 only when checked; an unchecked switch leaves its key
            // out rather than sending 0. With the preset states, only shuffle and show_results are
            // sent.
            if(creator.shuffleSwitch.isChecked()) {
                root = JsonUtils.put(root, creator.prefixKey("shuffle"), 1);
            }
            
            if(creator.answerSwitch.isChecked()) {
                root = JsonUtils.put(root, creator.prefixKey("qanswer"), 1);
            }
            
            if(creator.navigateSwitch.isChecked()) {
                root = JsonUtils.put(root, creator.prefixKey("navigate"), 1);
            }
            
            if(creator.showProgressSwitch.isChecked()) {
                root = JsonUtils.put(root, creator.prefixKey("show_progress"), 1);
            }
            
            if(creator.showResultsSwitch.isChecked()) {
                root = JsonUtils.put(root, creator.prefixKey("show_results"), 1);
            }
            
            if(creator.solveWrongsSwitch.isChecked()) {
                root = JsonUtils.put(root, creator.prefixKey("solve_wrongs"), 1);
            }
            
            if(creator.leaveEmptySwitch.isChecked()) {
                root = JsonUtils.put(root, creator.prefixKey("leave_empty"), 1);
            }
            
			// Badges are keyed by an upper score limit: 39, 59, 79 and 100 each map to a localized
			// label, for example "59" to the acceptable text.
			JSONObject badges = new JSONObject(); // always !

			int[] textIds = new int[4];
			textIds[0] = R.string.str_point_need_more_work;
			textIds[1] = R.string.str_point_acceptable;
			textIds[2] = R.string.str_point_good;
			textIds[3] = R.string.str_point_very_good;

			final int[] limits = new int[4];
			limits[0] = 39;
			limits[1] = 59;
			limits[2] = 79;
			limits[3] = 100;
			
			// Walks both arrays by the same index, so textIds[i] is paired with limits[i].
			for(int i = 0; i <= 3; i++) {
				String msg = BaseApplication.getStringOrEmpty(textIds[i]);
				badges = JsonUtils.put(badges, "" + limits[i], msg);
			}
			
            root = JsonUtils.put(root, creator.prefixKey("badges"), badges);
            
            
            JSONObject publishDates = new JSONObject();
            
            // The date and time fields are found again by id. Each one is added only when it is
            // not empty, so the date object can stay empty.
            String toDay = ((EditText) creator.findViewById(R.id.EdTxtSelectDate2)).getText().toString();
            if(toDay.length() >= 1) {
                publishDates = JsonUtils.put(publishDates, "to_day", toDay);
            }
            
            String toHour = ((EditText) creator.findViewById(R.id.EdTxtSelectTime2)).getText().toString();
            if(toHour.length() >= 1) {
                publishDates = JsonUtils.put(publishDates, "to_hour", toHour);
            }
            
            // The date object is wrapped under the key pub1 before it is set as publish_dates.
            publishDates = JsonUtils.wrapInKey(publishDates, "pub1");
            
            root = JsonUtils.put(root, creator.prefixKey("publish_dates"), publishDates);
            
            output = root;
                        
        } else {
            BaseApplication.showResourceToast(R.string.str_exam_title_required);
        }
        
        // output is null only when the title check failed. The count check has already returned on
        // its own failure.
        if(output == null) {
            return;
        }
        
        // Index 0 of the split result is used as form data, and index 1 is given to the task as
        // its JSON params.
        JSONObject[] splitted = DownloadItemBase.splitPosterFiles(output);
        
        final JSONObject json = splitted[0];
        
        final JSONObject files = splitted[1];
        
        final String apiUrl = ApiClientBase.buildJsonUrl("Lms/Exams/New");
        // The loading dialog is attached to the task through progressDialog, not shown here.
        LoadingDialog loadingDialog = UiHelper.createMessageDialog(R.string.str_creating_exam, creator);
        // The callback keeps this listener, so the result dialog can reach the creator's title
        // field and finish the creator.
        RequestTask task = ApiClientBase.createTaskWithCallbackMode2(new ExamCreateCallback(this, creator));
        
        task.setFormData(json);
        task.setJsonParams(files);
        task.progressDialog = loadingDialog;
        task.execute(apiUrl);

    }
}
