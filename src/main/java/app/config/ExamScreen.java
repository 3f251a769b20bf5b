/*
 * Contract for a screen that hosts exam content. It supplies the ExamApiBase used for URLs, the
 * current session and id, and hooks for loading, errors, retry, refresh, popups and response
 * handling, on top of ResultHost.
 */
package app.config;

import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import app.paths.ResultHost;

import org.json.JSONObject;

public interface ExamScreen extends ResultHost {
    /**
     * Source of URL builders such as buildTokenUrl and buildSaveResultUrl.
     */
    ExamApiBase getApi();
    DownloadItemBase getSession();
    String getCurrentId();
    FragmentManager getSupportFragmentManager();
    void hideLoading();
    void onRetry();
    void showError(String error);
    void onBackPressed();
    void refresh();
    void clearState();
    void setProgressVisibility(int visibility);
    String getTitle2();
    void showPopup(View v, String key);
    boolean handleResponse(JSONObject response);
    String formatRequest(String text1, String text2, JSONObject response);
    String buildMessage(final String subjectTitle, String headerText, String footerText);
    boolean isValid(final String text);
    void bindProgress(final ProgressBar progressBar, ShopSubjectsCallback callback, String arg);
}
