/*
 * Builds exam and question URLs from the server base, the Post path and a target that each
 * subclass supplies, and leaves the token, answer and plain URLs to subclasses. Its static
 * generatePdf posts HTML as form data to the html2pdf tool, and PdfSavedCallback then copies the
 * result into Downloads.
 */
package app.config;

import android.app.Activity;

import ir.apgol.sidaassistant.R;

import java.io.File;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.paths.DeviceUtils;
import app.storage.StorageHelper;
import app.storage.LoadingDialog;
import app.sida.ui.RequestTask;

public abstract class ExamApiBase extends ApiClientBase {
    public static final int NONE = 0;

    public final String buildExamUrl(final String module) {
        return RaldaLiaApp.jsonServerUrl + "/Post/Exam/" + module + "/target:" + getTarget();
    }

    public final String buildQuestionUrl(final String eId) {
        return RaldaLiaApp.jsonServerUrl + "/Post/Question/" + eId + "/target:" + getTarget();
    }

    public final String buildSaveResultUrl(final String eId) {
        // For eid 5 and target T this gives the server base followed by
        // /Post/Exam/Results/Save/target:T/eid:5/ui:json.
        return buildExamUrl("Results/Save") + "/eid:" + eId + "/ui:json";
    }

    public abstract String getTarget();

    public abstract String buildTokenUrl(String productId);

    public abstract String buildAnswerUrl(String productId);

    public abstract String buildUrl(String productId);

    public static void generatePdf(final Activity context, final String pdfName, final String htmlText, final boolean isMultiColumn, final boolean isLandscape) {
        final RequestTask task = newDownloadTask();
        // With no name given, the name is pdf, then the current time in seconds, then .pdf.
        final String resolvedName = (pdfName == null) ? "pdf" + DeviceUtils.currentTimeSeconds() + ".pdf" : pdfName;
        final File pdfFile = new File(resolvedName);
        // File.getName drops any directory part, so only the bare file name is sent, while the
        // full resolvedName goes to PdfSavedCallback.
        JSONObject params = JsonUtils.newJsonWith(pdfFile.getName(), "pdf_name");
        params = JsonUtils.putValue(params, "pdf_html", htmlText);
        if (isMultiColumn) {
            params = JsonUtils.putValue(params, "pdf_2cols", "yes");
        }
        if (isLandscape) {
            params = JsonUtils.putValue(params, "pdf_landscape", "yes");
        }
        task.setFormData(params);
        final LoadingDialog progress = new LoadingDialog(context);
        progress.setMessage(R.string.str_generating_file);
        task.progressDialog = progress;

        final String requestUrl = buildJsonUrl("tools/html2pdf");
        final String cachedFile = RaldaLiaApp.storage.resolvePath("lastBuildPdfFile.pdf", null);
        // Deletes any earlier lastBuildPdfFile.pdf before the task writes to that path, which
        // PdfSavedCallback then copies from.
        StorageHelper.deleteFile(cachedFile);

        task.listener = new PdfSavedCallback(context, resolvedName, cachedFile, context);
        task.execute(requestUrl, cachedFile);
    }
}
