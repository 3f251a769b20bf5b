/*
 * Reacts to the server's reply to a profile creation request, closing the shared
 * WebBrowser.waitDialog before looking at the reply. A reply holding "profile" is stored under the
 * requested id and announced through a reload broadcast. Otherwise it shows one of two dialogs.
 * One is a try-again notice, whose button leads through CreateRetryListener and
 * CreateRetryRunnable back to ActivitySidaPointsPusher.createProfile with the five arguments kept
 * in the fields. The other is a failure dialog for a device that already used its profile.
 */
package app.sida.listeners;

import raldalia.activities.Registeration;
import raldalia.activities.WebBrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import ir.apgol.sidaassistant.R;

import app.json.JsonUtils;

import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.profile.ProfileHelper;
import app.sida.ui.ViewUtils;
import app.storage.ContextCallback;

import org.json.JSONObject;

import telvorix.activities.ActivitySidaPointsPusher;

/** Handles the server reply to a profile creation request. */
public final class ProfileCreateHandler extends ContextCallback {

    /**
     * These five values are the creation request's arguments and are reused as they are when it is
     * retried.
     */
    public final String profileId;
    public final Activity activity;
    public final boolean finishAfter;
    public final WebView webView;
    public final String name;

    public ProfileCreateHandler(Activity activity, WebView webView, String profileId, String name, boolean finishAfter) {
        this.profileId = profileId;
        this.activity  = activity;
        this.finishAfter = finishAfter;
        this.webView   = webView;
        this.name      = name;
    }

    @Override
    public final void onText(String text) {
        if (WebBrowser.waitDialog != null) {
            WebBrowser.waitDialog.close();
        }
        // If the text does not parse, o is null: no branch runs, needRetry stays false, and
        // nothing is shown beyond closing the wait dialog.
        JSONObject o = ApiClientBase.parseJsonObject(text);
        Activity cx = activity;
        boolean needRetry = false;
        if (o != null) {
            if (o.has("profile")) {
                JSONObject p = JsonUtils.getObject("profile", o);
                // The profile is stored as JSON text under the id this request was made for, not
                // under an id read from the reply.
                ActivitySidaPointsPusher.saveProfile(profileId, p.toString());
                // The reload broadcast goes out twice: once right away, and again when the account
                // refresh replies, so receivers hear of the profile once more after the refresh.
                ProfileHelper.refreshAccount(new ContextCallback() {
                    @Override
                    public final void onText(String s) {
                        Intent intent = new Intent("ir.apgol.telvorix.sida.profile.reload");
                        intent.putExtra("pid", profileId);
                        BaseApplication.sendToOwnPackage(activity, intent);
                    }
                    @Override
                    public final void onBytes(byte[] buff) {}
                });
                Intent intent = new Intent("ir.apgol.telvorix.sida.profile.reload");
                intent.putExtra("pid", profileId);
                BaseApplication.sendToOwnPackage(cx, intent);
                BaseApplication.showResourceToast(R.string.str_sida_profile_created);
            } else if (ActivitySidaPointsPusher.getActiveProfile() != null || !o.has("used")) {
                needRetry = true;
            } else {
                // The reply's "original" object is cached under its own nid, but only when nothing
                // is stored under that nid yet, so an existing local copy is kept.
                if (o.has("original")) {
                    JSONObject p = JsonUtils.getObject("original", o);
                    String nid = JsonUtils.getString("nid", p);
                    if (nid != null && ActivitySidaPointsPusher.readProfile(nid) == null) {
                        ActivitySidaPointsPusher.saveProfile(nid, p.toString());
                    }
                }
                String str = BaseApplication.getStringOrEmpty(R.string.str_this_device_already_registered_a_profile);
                StringBuilder sb = ViewUtils.newBuilderWith(str, "\n");
                String myPkgName = cx.getPackageName();

                int posText;
                DialogInterface.OnClickListener posListener;
                DialogInterface.OnClickListener backListener;

                // The buttons depend on the running package name. Under the name compared here,
                // they lead to registration; under any other, to the download page opened by
                // openSidaAssistantDownload.
                if (myPkgName.equals("ir.apgol.sidaassistant")) {
                    String suffix = BaseApplication.getStringOrEmpty(R.string.str_forMore_profile_login_and_pay);
                    str = sb.append(suffix).toString();
                    posText = R.string.str_login_and_pay;
                    posListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(activity, Registeration.class);
                            activity.startActivity(intent);
                            // finishAfter decides whether the current activity closes once
                            // registration opens.
                            if (finishAfter) {
                                activity.finish();
                            }
                        }
                    };
                    backListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // With a web view, Back logs out and the activity stays; without one,
                            // it finishes the activity only when finishAfter is set.
                            if (webView != null) {
                                String js = "$( 'a[ng-click=\"logoutuser()\"]' ).click();window.location.href = \"https://sida.medu.ir/#/login\" ";
                                webView.evaluateJavascript(js, null);
                            } else if (finishAfter) {
                                activity.finish();
                            }
                        }
                    };
                } else {
                    String suffix = BaseApplication.getStringOrEmpty(R.string.str_for_more_profiles_install_sida_assistant);
                    str = sb.append(suffix).toString();
                    posText = R.string.str_download_sida_assistant;
                    posListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            ActivitySidaPointsPusher.openSidaAssistantDownload(activity);
                        }
                    };
                    // A null listener still shows the Back button; pressing it only dismisses the
                    // dialog.
                    backListener = null;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.icon_profile);
                builder.setTitle(R.string.str_action_failed);
                // Not cancelable, so the back key and outside taps do nothing and a button must be
                // chosen.
                builder.setCancelable(false);
                builder.setMessage(str);
                builder.setPositiveButton(posText, posListener);
                builder.setNeutralButton(R.string.str_back, backListener);
                Dialog dialog = builder.create();
                dialog.show();
            }
        }
        if (needRetry) {
            AlertDialog.Builder builder = new AlertDialog.Builder(cx);
            builder.setTitle(R.string.str_notice);
            builder.setIcon(R.drawable.icon_flag);
            builder.setCancelable(false);
            // Passing this gives the retry access to the stored request arguments.
            builder.setPositiveButton(R.string.str_try_again, new CreateRetryListener(this))
                    .setNeutralButton(R.string.str_back, new DialogInterface.OnClickListener() {
                // This Back only logs out; unlike the failure dialog's Back, it never finishes the
                // activity, even without a web view.
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (webView != null) {
                        String js = "$( 'a[ng-click=\"logoutuser()\"]' ).click();window.location.href = \"https://sida.medu.ir/#/login\" ";
                        webView.evaluateJavascript(js, null);
                    }
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public final void onBytes(byte[] buff) {
    }
}
