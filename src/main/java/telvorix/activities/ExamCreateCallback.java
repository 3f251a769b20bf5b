/*
 * Handles the server reply to the exam creation request sent by ExamSaveClickListener. onText
 * parses the reply as JSON and reads its insert field. Without an insert value it shows a failure
 * toast. Otherwise it builds a take-exam link from the server URL and the id, and shows it in a
 * dialog whose copy and share buttons both pass the link on and finish the creator activity.
 */
package telvorix.activities;

import android.app.AlertDialog;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class ExamCreateCallback extends ContextCallback {
    
    public final ExamSaveClickListener saveListener;

    public ExamCreateCallback(ExamSaveClickListener saveListener, ActivityOnlineExamCreator activityOnlineExamCreator) {
        super(activityOnlineExamCreator);
        this.saveListener = saveListener;
    }

    @Override
    public final void onBytes(byte[] data) {}

    @Override
    public final void onText(String html) {
        JSONObject json = ApiClientBase.parseJsonObject(html);
        
        String insertIdString = JsonUtils.getString("insert", json);
        String link = null;
        // A null insert value ends here with only a toast, and no dialog is shown.
        if(insertIdString == null) {
            BaseApplication.showResourceToast(R.string.str_exam_creation_failed);
            return;
        } else {
			// For example, insert 42 gives Lms/Exams/Take/eid:42. A trailing slash is then cut,
			// double slashes are removed, and the path is joined to htmlServerUrl with a single
			// slash.
			String path = "Lms/Exams/Take/eid:".concat(insertIdString);
			if(path.startsWith("/")) {
				path = path.substring(1);
			}
			if(path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			path = path.replaceAll("//", "");
			link = RaldaLiaApp.htmlServerUrl + "/" + path;
		}
        String shareText = BaseApplication.getStringOrEmpty(R.string.str_online_exam_created);
        shareText = shareText + "\n\n" + link;
        
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.str_online_exam);
        
        dialog.setMessage(shareText);
        dialog.setPositiveButton(R.string.str_copy_link, new ExamLinkCopyListener(this, link));
        dialog.setNeutralButton(R.string.str_share_link, new ExamLinkShareListener(this, link));
        // Non-cancelable, so the dialog is left through the copy or share button, and each of them
        // finishes the creator.
        dialog.setCancelable(false);
        dialog.create().show();
    }
    
    
}
