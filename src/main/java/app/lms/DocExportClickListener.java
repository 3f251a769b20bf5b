/*
 * Runs when the user confirms a Word export name. The typed name is cleaned, given a .doc ending
 * and kept on the exam fragment. The exam questions as JSON, plus any paper header HTML, are then
 * posted as form data to the Doc creation endpoint. Any earlier temporary doc file is deleted
 * first, and the reply goes to DocSaveCallback while a loading dialog is shown.
 */
package app.lms;

import android.content.DialogInterface;
import android.widget.EditText;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.DocSaveCallback;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.AppStorage;
import app.sida.ui.RequestTask;
import app.sida.ui.ViewUtils;
import app.storage.LoadingDialog;
import app.storage.StorageHelper;
import app.storage.StringUtils;
import ir.apgol.sidaassistant.R;
import androidx.fragment.app.FragmentActivity;

import app.json.JsonUtils;

import java.io.File;

import org.json.JSONObject;

public final class DocExportClickListener implements DialogInterface.OnClickListener {
    /**
     * This is the dialog field holding the typed file name. It is written back when .doc has to be
     * appended.
     */
    public final EditText nameField;
    public final ExamCreatorFragment owner;

    public DocExportClickListener(ExamCreatorFragment owner, EditText nameField) {
        this.owner = owner;
        this.nameField = nameField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String regex = " ./\\";
        EditText editText = this.nameField;
        // A trailing ".doc" is dropped, then the characters in regex (space, dot, slash, backslash)
        // are removed from the name. An empty result is rejected with a toast.
        String clean = StringUtils.stripChars(editText.getText().toString().replaceAll("(?i)\\.doc$", ""), regex);
        if (clean.length() == 0) {
            BaseApplication.showResourceToast(R.string.str_exam_file_name_not_good_name);
            return;
        }
        String ext = ".doc";
        // indexOf returns -1 when ".doc" is absent, so the ending is added here. Example:
        // "exam1.DOC" loses its ending to the regex, becomes "exam1", and is set back into the
        // field as "exam1.doc".
        if (clean.toLowerCase().indexOf(ext) <= -1) {
            clean = clean + ext;
            editText.setText(clean);
        }
        ExamCreatorFragment fragment = this.owner;
        fragment.fileName = clean;
        // link becomes "Word-DOC/<name>". It serves as the query part of the request URL and as
        // the target given to DocSaveCallback. Only its last path part is sent as efname.
        String relPath = ViewUtils.concatTwo("Word-DOC/", clean);
        String link = relPath;
        FragmentActivity activity = fragment.getHostActivity();
        String type = "doc";
        String html = ExamCreatorFragment.paperHtml;
        // savedExam.toString() below needs examQuestions to be set. ResetExamFormListener sets it
        // to null.
        JSONObject savedExam = ExamCreatorFragment.examQuestions;
        RequestTask task = ApiClientBase.newDownloadTask();
        if (link == null) {
            // This fallback name has the form doc<seconds>.doc.
            link = type + DeviceUtils.currentTimeSeconds() + ext;
        }
        String fileName = new File(link).getName();
        // efname carries the bare file name and eftext the exam JSON. eftop is added only when
        // header HTML exists.
        JSONObject json = JsonUtils.putField(JsonUtils.wrap(fileName, "efname"), "eftext", savedExam.toString());
        if (html != null) {
            json = JsonUtils.putField(json, "eftop", html);
        }
        task.setFormData(json);
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage(R.string.str_downloading);
        task.progressDialog = loadingDialog;
        String docPath = "Post/Exam/Create/Doc".replaceAll("//", "");
        String base = RaldaLiaApp.jsonServerUrl;
        String suffix = "/ui:file";
        // The result has the form <jsonServerUrl>/Post/Exam/Create/Doc/ui:file, and the next line
        // appends ?Word-DOC/<name>.
        String questionBase = ViewUtils.appendFour(new StringBuilder(), base, "/", docPath, suffix);
        String mark = "?";
        String url = ViewUtils.concatThree(questionBase, mark, link);
        String tempRelative = "/lastExamDocFile.doc";
        String tempDocPath = RaldaLiaApp.storage.tmpDir + tempRelative;
        String tempAbsolutePath = AppStorage.getFilePath(tempDocPath);
        // Any lastExamDocFile.doc left in the temp directory is removed before the new request
        // starts.
        StorageHelper.deleteFile(tempAbsolutePath);
        DocSaveCallback callback = new DocSaveCallback(activity, link, activity);
        ApiClientBase.startDownload(url, null, task, callback);
    }
}
