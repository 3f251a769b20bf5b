package telvorix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import app.config.ApiClientBase;
import app.config.RaldaLiaApp;
import app.datasettings.DataSettingsViewModel;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.listeners.DelayedRetryListener;
import app.sida.listeners.GradePickerRunnable;
import app.sida.listeners.LogoutClickListener;
import app.sida.listeners.LogoutDialogListener;
import app.sida.listeners.ProfileCreateHandler;
import app.sida.listeners.ProfileResponseHandler;
import app.sida.listeners.ProfileVerifyRunnable;
import app.sida.listeners.RegisterAndFinishListener;
import app.sida.listeners.RegisterDialogListener;
import app.sida.listeners.ReloadOrFinishListener;
import app.sida.listeners.ShowDialogListener;
import app.sida.ui.AppStorage;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.storage.LoadingDialog;
import app.storage.StorageHelper;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

import raldalia.activities.BrowserWebViewClient;
import raldalia.activities.WebBrowser;

/**
 * The score pusher: the SIDA site in a WebBrowser, driven for the teacher.
 * <p>
 * On the site's login page the user name sent with the login form, the teacher's national id, is
 * kept in the page as window.sida_profile. On the pages after the login that id is checked against
 * the run's profile (ProfileVerifyRunnable): the "saved_profile" the run was started with. A run
 * started without one adopts the id of the page: the teacher gives the profile's name, the profile
 * is loaded from the app's server or registered there (requestProfile), kept on the device
 * (Storage/sida_profiles/&lt;nid&gt;.pf), and written into the page. With the profile checked, the
 * teacher's descriptive-score page opens; there the pusher reads the chosen lesson, asks the grade,
 * the book and the level, and fills the descriptive texts (the user's texts of DataSettingsViewModel,
 * else the bundled ones).
 */
public class ActivitySidaPointsPusher extends WebBrowser {

    public static final String LOGIN_URL = "https://sida.medu.ir/#/login";
    public static final String SCORE_PAGE = "scoreClassTosifiForTeacher";
    public static final String RELOAD_ACTION = "ir.apgol.telvorix.sida.profile.reload";
    /** The synced setting that holds the price of one more profile, in toman. */
    public static final String REGISTRATION_FEE = "sida_assistant_settings_registration_fee";
    /** Keeps the user name of the login form, when the form is sent, as window.sida_profile. */
    public static final String CAPTURE_SCRIPT = "(function(){ $( 'form' ).on( 'submit' , function(){ window.sida_profile = $( this ).find( 'input' ).first().val() ; }) ; })()";
    public static final String READ_PROFILE_SCRIPT = "(function(){ return window.sida_profile ; })()";
    public static final String LOGOUT_SCRIPT = "$( 'a[ng-click=\"logoutuser()\"]' ).click();window.location.href = \"https://sida.medu.ir/#/login\" ";
    /** The lesson of the score page: the texts of the items chosen in its lists (class, lesson). */
    public static final String BOOK_SCRIPT = "(function(){ return $( 'select option:selected' ).text() ; })()";
    /** How many descriptive texts the score page has. */
    public static final String FIELDS_SCRIPT = "(function(){ return $( 'textarea' ).length ; })()";

    /** Failed replies in a row of the profile load; ProfileResponseHandler retries up to five. */
    public static int loadAttempts = 0;
    /** The national id of the profile the open run works with, once it is ready; null without one. */
    public static String activeProfile;

    /** The national id of the run's SIDA profile. */
    public String profileId;
    public String profileName;
    /** The run adopts the page's profile: its first check writes the id into the page. */
    public boolean injectProfile;
    /** The run's profile is kept on the device. */
    public boolean profileReady;
    /** The first checked page after a login opens the score page. */
    public boolean openScorePage;
    public PageClient pageClient;

    public int grade;
    /** The lesson text of the score page, matched against str_array_sida_pusher_books_list. */
    public String bookText;
    /** The matched book (normalized) and its index in the list; null when none matched. */
    public String bookName;
    public int bookIndex = -1;
    /** The book picked by hand when none matched. */
    public int selectedIndex = -1;
    public String selectedItem;
    /** The texts of the chosen book: {"lv1": {"gr_<grade>": text}, ..., "lv4": {...}}. */
    public JSONObject levelGrades;

    /** A profile saved for this run (ProfileResponseHandler, ProfileCreateHandler) makes it ready. */
    public final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!profileReady && profileId != null && profileId.equals(intent.getStringExtra("pid"))
                    && readProfile(profileId) != null) {
                onProfileReady();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WebBrowser finishes when the device's WebView can't be shown
        if (webView == null) {
            return;
        }
        profileId = getIntent().getStringExtra("saved_profile");
        JSONObject saved = readProfile(profileId);
        profileName = JsonUtils.getString("name", saved);
        profileReady = saved != null;
        if (profileReady) {
            activeProfile = profileId;
        }
        injectProfile = profileId == null;
        ContextCompat.registerReceiver(this, profileReceiver, new IntentFilter(RELOAD_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        pageClient = new PageClient(this);
        webView.setWebViewClient(pageClient);
        webView.loadUrl(LOGIN_URL);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            unregisterReceiver(profileReceiver);
        }
        if (profileReady) {
            activeProfile = null;
        }
        super.onDestroy();
    }

    /** The run's profile is on the device: the page gets its check, then the score page opens. */
    public final void onProfileReady() {
        profileReady = true;
        activeProfile = profileId;
        new ProfileVerifyRunnable(this, new PageClient.ScorePageOpener(pageClient, currentUrl)).run();
        injectProfile = false;
    }

    /** The book is known (matched or picked): the texts of the book and grade are gathered. */
    public void continuePushing() {
        int index = bookName != null ? bookIndex : selectedIndex;
        // The grade 6 list names all the books, in the order of str_array_sida_pusher_books_list
        String bookKey = JsonUtils.getKeys(DataSettingsViewModel.buildBookNames(6))[index];
        levelGrades = new JSONObject();
        for (int level = 1; level <= 4; level++) {
            String text = DataSettingsViewModel.loadPointText(level, grade, bookKey);
            JSONObject grades = new JSONObject();
            // A book and grade without a text leaves the level out (LevelGradeClickListener)
            if (text.length() >= 1) {
                JsonUtils.put(grades, "gr_" + grade, text);
            }
            JsonUtils.put(levelGrades, "lv" + level, grades);
        }
        webView.evaluateJavascript(FIELDS_SCRIPT, new LevelValueCallback(this));
    }

    /** Fills every descriptive text of the page with text; level 5 (text null) empties them. */
    public void onLevelSelected(String text, int level) {
        String value = JSONObject.quote(text == null ? "" : text);
        webView.evaluateJavascript("(function(){ $( 'textarea' ).val( " + value
                + " ).trigger( 'input' ).trigger( 'change' ) ; })()", null);
    }

    /** Gets the page's text fields counted, then asks the level. */
    public static final class LevelValueCallback implements ValueCallback<String> {
        public final ActivitySidaPointsPusher activity;

        public LevelValueCallback(ActivitySidaPointsPusher activity) {
            this.activity = activity;
        }

        @Override
        public final void onReceiveValue(String count) {
            if (StringUtils.parseIntSafe(count) < 1) {
                BaseApplication.showResourceToast(R.string.str_information_finding_error_msg);
                return;
            }
            // Items 0 to 3 are levels 1 to 4; the fifth empties the texts
            String[] levels = new String[]{
                    BaseApplication.getStringOrEmpty(R.string.str_point_very_good),
                    BaseApplication.getStringOrEmpty(R.string.str_point_good),
                    BaseApplication.getStringOrEmpty(R.string.str_point_acceptable),
                    BaseApplication.getStringOrEmpty(R.string.str_point_need_more_work),
                    BaseApplication.getStringOrEmpty(R.string.str_delete)};
            UiHelper.createChoiceDialog(activity, levels, new LevelGradeClickListener(this))
                    .setIcon(R.drawable.icon_booklet)
                    .setTitle(activity.bookName != null ? activity.bookName : activity.selectedItem)
                    .setPositiveButton(R.string.str_cancel, new SidaPointsNoOpClickListener())
                    .create().show();
        }
    }

    /** Follows the site's pages: the login page, then the checks and steps of a logged-in page. */
    public static final class PageClient extends WebViewClient {
        public final ActivitySidaPointsPusher browser;
        /** The browser's own page handling: wait dialog, current address, title. */
        public final BrowserWebViewClient browserClient;

        public PageClient(ActivitySidaPointsPusher browser) {
            this.browser = browser;
            this.browserClient = new BrowserWebViewClient(browser);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return browserClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            browserClient.onPageFinished(view, url);
            if (browser.isDestroyed()) {
                return;
            }
            if (url.contains("#/login")) {
                // Until its profile is ready, a run without one adopts the id of the next login
                if (browser.injectProfile) {
                    browser.profileId = null;
                }
                browser.openScorePage = true;
                view.evaluateJavascript(CAPTURE_SCRIPT, null);
            } else if (browser.profileId == null) {
                // A run without a profile takes the id the teacher logged in with
                view.evaluateJavascript(READ_PROFILE_SCRIPT, new ValueCallback<String>() {
                    @Override
                    public final void onReceiveValue(String value) {
                        String pid = StringUtils.trimChars(value, "\"");
                        if (pid == null || pid.length() == 0 || pid.equals("null")) {
                            BaseApplication.showResourceToast(R.string.str_please_login_with_proper_profile);
                            browser.webView.evaluateJavascript(LOGOUT_SCRIPT, null);
                            browser.webView.loadUrl(LOGIN_URL);
                            return;
                        }
                        browser.profileId = pid;
                        buildProfileDialog(browser).create().show();
                    }
                });
            } else if (browser.profileReady) {
                // Every page is checked; the score page and the first page after a login go on
                boolean next = browser.openScorePage || url.contains(SCORE_PAGE);
                browser.openScorePage = false;
                new ProfileVerifyRunnable(browser, next ? new ScorePageOpener(this, url) : null).run();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (!request.isForMainFrame() || browser.isDestroyed()) {
                return;
            }
            new AlertDialog.Builder(browser)
                    .setIcon(R.drawable.icon_flag)
                    .setTitle(R.string.str_notice)
                    .setMessage(R.string.str_no_connection)
                    .setCancelable(false)
                    .setPositiveButton(R.string.str_try_again, new ReloadOrFinishListener(view, browser))
                    .setNeutralButton(R.string.str_close, new ReloadOrFinishListener(null, browser))
                    .create().show();
        }

        /**
         * The step after a checked page: on the score page the lesson is read and the grade
         * asked, on any other page the score page opens.
         */
        public static final class ScorePageOpener implements Runnable {
            public final PageClient parent;
            public final String url;

            public ScorePageOpener(PageClient parent, String url) {
                this.parent = parent;
                this.url = url;
            }

            @Override
            public final void run() {
                final ActivitySidaPointsPusher pusher = parent.browser;
                if (url == null || !url.contains(SCORE_PAGE)) {
                    DeviceUtils.mainHandler.post(new TeacherScoreRunnable(this));
                    return;
                }
                pusher.webView.evaluateJavascript(BOOK_SCRIPT, new ValueCallback<String>() {
                    @Override
                    public final void onReceiveValue(String value) {
                        String text = StringUtils.trimChars(value, "\"");
                        pusher.bookText = text == null ? "" : text;
                        pusher.bookName = null;
                        pusher.selectedItem = null;
                        DeviceUtils.mainHandler.post(new GradePickerRunnable(pusher));
                    }
                });
            }
        }
    }

    // --- Profiles kept on the device: Storage/sida_profiles/<nid>.pf ---

    public static void saveProfile(String profileId, String json) {
        StorageHelper.createProfilesDir();
        StorageHelper.writeStorageText("sida_profiles/" + profileId + ".pf", json);
    }

    /** A kept profile by national id or by file name ("<nid>.pf"); null when there is none. */
    public static JSONObject readProfile(String name) {
        if (name == null) {
            return null;
        }
        return JsonUtils.parseJsonObject(StorageHelper.readStorageText("sida_profiles/" + name.replace(".pf", "") + ".pf"));
    }

    /** The national id of the first profile kept on the device, or null when it keeps none. */
    public static String getCurrentProfile() {
        String[] files = StorageHelper.listSortedFileNames(StorageHelper.getStoragePath() + "/sida_profiles");
        if (files == null || files.length == 0) {
            return null;
        }
        return files[0].replace(".pf", "");
    }

    /** The profile of the open pusher run once it is kept on the device, or null (see activeProfile). */
    public static String getActiveProfile() {
        return activeProfile;
    }

    /** The price of one more profile in toman (a synced setting); 0 or less means free. */
    public static long getRegistrationFee() {
        return StringUtils.parseLong(RaldaLiaApp.dataModel.getStringValue(REGISTRATION_FEE));
    }

    // --- The profile requests to the app's server ---

    /**
     * Makes sure the profile is on the device: a kept one is ready at once, else it is loaded from
     * the server.
     */
    public static void requestProfile(Activity activity, WebView webView, String profileId, String profileName, boolean finishAfter) {
        if (readProfile(profileId) != null) {
            if (activity instanceof ActivitySidaPointsPusher) {
                ((ActivitySidaPointsPusher) activity).onProfileReady();
            }
            return;
        }
        if (!DeviceUtils.isNetworkConnected()) {
            new AlertDialog.Builder(activity)
                    .setIcon(R.drawable.icon_flag)
                    .setTitle(R.string.str_notice)
                    .setMessage(R.string.str_no_connection)
                    .setCancelable(false)
                    .setPositiveButton(R.string.str_try_again, new DelayedRetryListener(activity, webView, profileId, profileName, finishAfter))
                    .setNeutralButton(R.string.str_back, new LogoutClickListener(webView))
                    .create().show();
            return;
        }
        loadAttempts = 0;
        loadProfile(activity, webView, profileId, profileName, finishAfter);
    }

    /** GET sida/profile/load/nid:N/device:D; the reply goes to ProfileResponseHandler. */
    public static void loadProfile(Activity activity, WebView webView, String profileId, String profileName, boolean finishAfter) {
        showWaitDialog(activity);
        ApiClientBase.createTaskWithCallback(new ProfileResponseHandler(activity, profileId, activity, profileName, webView, finishAfter))
                .execute(ApiClientBase.buildJsonUrl("sida/profile/load/nid:" + profileId + "/device:" + DeviceUtils.lastFilePath));
    }

    /**
     * POST sida/profile/create/device:D with nid and name: registers the profile for the user (or
     * the device); the reply goes to ProfileCreateHandler.
     */
    public static void createProfile(Activity activity, WebView webView, String profileId, String name, boolean finishAfter) {
        showWaitDialog(activity);
        JSONObject form = new JSONObject();
        JsonUtils.put(form, "nid", profileId);
        JsonUtils.put(form, "name", name);
        RequestTask task = ApiClientBase.createTaskWithCallback(new ProfileCreateHandler(activity, webView, profileId, name, finishAfter));
        task.setFormData(form);
        task.execute(ApiClientBase.buildJsonUrl("sida/profile/create/device:" + DeviceUtils.lastFilePath));
    }

    /** The pusher's wait dialog, or a new one on another screen; the replies close it. */
    public static void showWaitDialog(Activity activity) {
        if (!(activity instanceof WebBrowser) || WebBrowser.waitDialog == null) {
            WebBrowser.waitDialog = new LoadingDialog(activity);
        }
        if (!WebBrowser.waitDialog.isShowing()) {
            WebBrowser.waitDialog.create().show();
        }
    }

    // --- Dialogs ---

    /** The profile of a run without one: its national id (the page's) and the name to keep. */
    public static AlertDialog.Builder buildProfileDialog(final Activity activity) {
        final ActivitySidaPointsPusher pusher = (ActivitySidaPointsPusher) activity;
        View view = activity.getLayoutInflater().inflate(R.layout.app_sida_assistant_dialog_quick_register, null);
        EditText nidInput = (EditText) view.findViewById(R.id.ETxtQuRegNid);
        nidInput.setText(pusher.profileId);
        nidInput.setEnabled(false);
        final EditText nameInput = (EditText) view.findViewById(R.id.ETxtQuRegName);
        if (pusher.profileName != null) {
            nameInput.setText(pusher.profileName);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setIcon(R.drawable.icon_profile);
        dialog.setTitle(R.string.str_quick_register);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.str_submit_nid, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                pusher.profileName = nameInput.getText().toString();
                if (pusher.profileName.length() < 5) {
                    new AlertDialog.Builder(activity)
                            .setIcon(R.drawable.icon_flag)
                            .setTitle(R.string.str_notice)
                            .setMessage(R.string.str_name_must_be_at_least_5_chars)
                            .setCancelable(false)
                            .setPositiveButton(R.string.str_again, new ShowDialogListener(activity))
                            .create().show();
                    return;
                }
                requestProfile(activity, pusher.webView, pusher.profileId, pusher.profileName, true);
            }
        });
        dialog.setNeutralButton(R.string.str_back, new LogoutClickListener(pusher.webView));
        // More profiles are paid from the app's account
        if (AppStorage.logFilePath() == null) {
            dialog.setNegativeButton(R.string.str_login_and_pay, new RegisterAndFinishListener(pusher));
        }
        return dialog;
    }

    /** More profiles need the app's account: log in (and pay), or go back on the site. */
    public static AlertDialog.Builder createLoginDialog(Activity activity, WebView webView, boolean finishAfter) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setIcon(R.drawable.icon_profile);
        dialog.setTitle(R.string.str_notice);
        dialog.setMessage(R.string.str_forMore_profile_login_and_pay);
        dialog.setPositiveButton(R.string.str_login_and_pay, new RegisterDialogListener(activity, finishAfter));
        dialog.setNeutralButton(R.string.str_back, new LogoutDialogListener(webView));
        return dialog;
    }

    /** Amounts to charge the account with: one, three and five profiles' fees, or one typed in. */
    public static AlertDialog.Builder createChargeDialog(Activity activity) {
        long fee = getRegistrationFee();
        long[] amounts = fee > 0 ? new long[]{fee, fee * 3, fee * 5, -1} : new long[]{-1};
        String[] labels = new String[amounts.length];
        for (int i = 0; i < amounts.length; i++) {
            labels[i] = amounts[i] == -1 ? BaseApplication.getStringOrEmpty(R.string.str_desired_amount)
                    : StringUtils.formatAmount(amounts[i]) + " " + BaseApplication.getStringOrEmpty(R.string.sign_toman);
        }
        AlertDialog.Builder dialog = UiHelper.createChoiceDialog(activity, labels, new PointsClickListener(amounts, activity));
        dialog.setIcon(R.drawable.icon_creditcard);
        dialog.setTitle(R.string.str_charge_now);
        dialog.setPositiveButton(R.string.str_cancel, new SidaPointsNoOpClickListener());
        return dialog;
    }

    /** The assistant app's store page, for other apps that run the pusher. */
    public static void openSidaAssistantDownload(Activity activity) {
        StringUtils.openUrl(activity, "https://myket.ir/app/ir.apgol.sidaassistant");
    }
}
