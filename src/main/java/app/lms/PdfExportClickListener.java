/*
 * Runs when the user confirms a PDF export name. The typed name is cleaned, given a .pdf ending
 * and kept on the exam fragment. The exam questions as JSON and any header HTML are then posted to
 * the PDF creation endpoint. The reply is written to a fixed temporary file, deleted beforehand,
 * and DownloadCallback gets both the PDF/<name> target and that file path.
 */
package app.lms;

import android.content.DialogInterface;
import android.widget.EditText;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.DownloadCallback;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.RequestTask;
import app.sida.ui.ViewUtils;
import app.storage.LoadingDialog;
import app.storage.StorageHelper;
import app.storage.StringUtils;
import ir.apgol.sidaassistant.R;
import androidx.fragment.app.FragmentActivity;

import app.json.JsonUtils;

import org.json.JSONObject;

public final class PdfExportClickListener implements DialogInterface.OnClickListener {
    public final EditText nameField;
    public final ExamCreatorFragment owner;

    public PdfExportClickListener(ExamCreatorFragment owner, EditText nameField) {
        this.owner = owner;
        this.nameField = nameField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String invalidChars = " ./\\";
        EditText field = this.nameField;
        String editText = field.getText().toString();
        // A trailing ".pdf" is dropped, then the characters in invalidChars (space, dot, slash,
        // backslash) are removed. An empty result is rejected with a toast.
        String validName = StringUtils.stripChars(editText.replaceAll("(?i)\\.pdf$", ""), invalidChars);
        String namePart = validName;
        if (namePart.length() == 0) {
            BaseApplication.showResourceToast(R.string.str_exam_file_name_not_good_name);
            return;
        }
        String query = ".pdf";
        // Example: "Term2.PDF" loses its ending to the regex, becomes "Term2", and is written back
        // as "Term2.pdf".
        if (!namePart.toLowerCase().contains(query)) {
            namePart = namePart + query;
            field.setText(namePart);
        }
        ExamCreatorFragment fragment = this.owner;
        fragment.fileName = namePart;
        String cacheDir = "PDF/";
        String relativePath = ViewUtils.concatTwo(cacheDir, namePart);
        FragmentActivity activity = fragment.getHostActivity();
        String type = "pdf";
        String html = ExamCreatorFragment.paperHtml;
        // savedExam.toString() below needs examQuestions to be set. ResetExamFormListener clears
        // it to null.
        JSONObject savedExam = ExamCreatorFragment.examQuestions;
        RequestTask task = ApiClientBase.newDownloadTask();
        String targetName = relativePath;
        if (targetName == null) {
            // This fallback target has the form pdf<seconds>.pdf.
            targetName = type + DeviceUtils.currentTimeSeconds() + query;
        }
        String tmpFileName = "lastExamPdfFile.pdf";
        // The server is sent the fixed name lastExamPdfFile.pdf, not the user's chosen name.
        JSONObject wrapped = JsonUtils.wrap(tmpFileName, "efname");
        JSONObject json = JsonUtils.putField(wrapped, "eftext", savedExam.toString());
        if (html != null) {
            json = JsonUtils.putField(json, "eftop", html);
        }
        task.setFormData(json);
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        int pdfMsg = R.string.str_generating_file;
        loadingDialog.setMessage(pdfMsg);
        task.progressDialog = loadingDialog;
        String pdfPath = "Post/Exam/Create/Pdf";
        String requestUrl = ApiClientBase.buildJsonUrl(pdfPath);
        String cachePath = RaldaLiaApp.storage.resolvePath(tmpFileName, null);
        // Any earlier file at the temporary path is removed before the request starts.
        StorageHelper.deleteFile(cachePath);
        task.listener = new DownloadCallback(activity, targetName, cachePath, activity);
        // The task gets the request URL together with the same cache path given to
        // DownloadCallback.
        task.execute(new String[]{requestUrl, cachePath});
    }
}
