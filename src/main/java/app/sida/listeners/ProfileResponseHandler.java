/*
 * Handles the reply to a profile load request, counting retries in the static
 * ActivitySidaPointsPusher.loadAttempts. A reply with "profiles" is saved under the requested id
 * and announced by a reload broadcast. A "failed" reply asks whether to register the profile and
 * can hand over to createProfile. Any other reply, including unparsable text, reloads
 * automatically until the counter reaches five, then offers a manual retry through
 * RetryClickListener and RetryRunnable. Every path that ends in a dialog or success resets the
 * counter and closes the shared wait dialog.
 */
package app.sida.listeners;

import raldalia.activities.WebBrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import ir.apgol.sidaassistant.R;

import app.json.JsonUtils;

import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

import org.json.JSONObject;

import telvorix.activities.ActivitySidaPointsPusher;

/** Handles the server reply to a profile load request. */
public final class ProfileResponseHandler extends ContextCallback {

    public final String profileId;
    public final Activity activity;
    public final String profileName;
    public final WebView webView;
    public final boolean finishAfter;

    /**
     * cx goes to the base callback; the rest are the load request's arguments, kept for retries
     * and for the hand-off to creation.
     */
    public ProfileResponseHandler(Context cx, String pid, Activity act, String pName, WebView wv, boolean fin) {
        super(cx);
        this.profileId  = pid;
        this.activity   = act;
        this.profileName = pName;
        this.webView    = wv;
        this.finishAfter = fin;
    }

    @Override
    public final void onText(String text) {
        JSONObject o = ApiClientBase.parseJsonObject(text);
        // Both a null parse result and a reply without "profiles" land here; only a "failed" key
        // separates a definite not-found from a reply worth retrying.
        if (o == null || !o.has("profiles")) {
            boolean handled = false;
            if (o != null && o.has("failed")) {
                handled = true;
                if (WebBrowser.waitDialog != null) {
                    WebBrowser.waitDialog.close();
                }
                ActivitySidaPointsPusher.loadAttempts = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.str_notice);
                builder.setIcon(R.drawable.icon_flag);
                AlertDialog.Builder b2 = builder.setMessage(R.string.str_profile_not_found_do_you_register_it);
                b2.setCancelable(false);
                AlertDialog.Builder b3 = b2.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Creation starts straight from the button, without reopening the wait
                        // dialog as the retry runnables do.
                        ActivitySidaPointsPusher.createProfile(activity, webView, profileId, profileName, finishAfter);
                    }
                });
                b3.setNeutralButton(R.string.str_back, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (webView != null) {
                            String js = "$( 'a[ng-click=\"logoutuser()\"]' ).click();window.location.href = \"https://sida.medu.ir/#/login\" ";
                            webView.evaluateJavascript(js, null);
                        }
                    }
                }).create().show();
            }
            if (!handled) {
                // Starting from 0, replies one to four raise the counter to 1..4 and reload at
                // once with the wait dialog still open. The fifth raises it to 5, fails the < 5
                // test, resets it to 0 and shows the try-again notice.
                ActivitySidaPointsPusher.loadAttempts++;
                if (ActivitySidaPointsPusher.loadAttempts < 5) {
                    // retry loading
                    ActivitySidaPointsPusher.loadProfile(activity, webView, profileId, profileName, finishAfter);
                } else {
                    ActivitySidaPointsPusher.loadAttempts = 0;
                    if (WebBrowser.waitDialog != null) {
                        WebBrowser.waitDialog.close();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.str_notice);
                    builder.setIcon(R.drawable.icon_flag);
                    // RetryClickListener receives this handler so RetryRunnable can repeat the
                    // load with the same stored arguments.
                    builder.setPositiveButton(R.string.str_try_again, new RetryClickListener(this))
                            .setNeutralButton(R.string.str_back, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    if (webView != null) {
                                        String js = "$( 'a[ng-click=\"logoutuser()\"]' ).click();window.location.href = \"https://sida.medu.ir/#/login\" ";
                                        webView.evaluateJavascript(js, null);
                                    }
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
            // Returning here leaves the steps below to replies that carry "profiles".
            return;
        }
        if (WebBrowser.waitDialog != null) {
            WebBrowser.waitDialog.close();
        }
        ActivitySidaPointsPusher.loadAttempts = 0;
        // The "profiles" object is stored as text under the id that was requested, not one taken
        // from the reply.
        JSONObject profiles = JsonUtils.getObject("profiles", o);
        String profilesText = profiles.toString();
        ActivitySidaPointsPusher.saveProfile(profileId, profilesText);
        Intent intent = new Intent("ir.apgol.telvorix.sida.profile.reload");
        intent.putExtra("pid", profileId);
        BaseApplication.sendToOwnPackage(activity, intent);
        BaseApplication.showResourceToast(R.string.str_sida_profile_loaded);
    }

    @Override
    public final void onBytes(byte[] buff) {
    }
}
