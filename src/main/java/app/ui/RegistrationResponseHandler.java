/*
 * Handles the server's text reply to a registration request. If the reply yields no JSON object,
 * it re-enables the send button and toasts the server message or a no-connection text. Otherwise
 * it saves any account JSON, reloads the session and saves the profile under the user code, then
 * shows the message in a non-cancelable dialog. When the reply says login, the OK button writes a
 * marker file and clears the first-run flag. It then either restarts into the home or launcher
 * activity or asks the user to restart the app.
 */
package app.ui;

import raldalia.activities.Registeration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

import app.config.ApiClientBase;
import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.profile.UserSession;
import app.storage.ContextCallback;
import app.storage.MessageDialogBuilder;
import app.storage.StorageHelper;

public final class RegistrationResponseHandler extends ContextCallback {
    public final Registeration activity;

    /**
     * The second activity goes to the base callback, and the first is used for buttons and dialogs
     * here; callers may pass the same one twice.
     */
    public RegistrationResponseHandler(Registeration registeration,
                                Registeration acts) {
        super(acts);
        this.activity = registeration;
    }//ctr

    /**
     * Byte replies are ignored; only onText acts on the response.
     */
    @Override
    public final void onBytes(byte[] bytes) {

    }
    @Override
    public final void onText(final String text) {
        JSONObject object = ApiClientBase.parseJsonObject(text);
        String message = JsonUtils.getString("message", object);
        final boolean loggedIn = JsonUtils.getBoolean("login", object);
        Registeration component = activity;
        // With no parsed object the send button is enabled again so the request can be retried.
        if(object == null) {
            activity.sendOtpButton.setEnabled(true);
            String msg = message == null ? ApiClientBase.noConnectionMessage : message;
            BaseApplication.showToast(Toast.LENGTH_LONG, component, msg);
            return;
        }
        JSONObject account = JsonUtils.getObject("account", object);
        if(account != null) {
            // The order matters: the account is saved and the session reloaded before userCode is
            // read as the key for writeUserJson.
            RaldaLiaApp.storage.writeXmuFile(account.toString());
            UserSession userSession = RaldaLiaApp.profileModel;
            userSession.loadIntel();
            JSONObject user = JsonUtils.getObject("profile", object);
            if(user != null) {
                String userCode = userSession.userCode;
                RaldaLiaApp.storage.writeUserJson(userCode, user.toString());
            } //if
        } //if
        MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(component);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
        String title = BaseApplication.getStringOrEmpty(R.string.str_server_response);
        // Title, message and OK button go to the static MessageDialogBuilder.builder while icon
        // and cancelable go through the instance, so this code needs the constructor to have set
        // up that static builder.
        MessageDialogBuilder.builder.setTitle(title);
        MessageDialogBuilder.builder.setMessage(message);
        dialogBuilder.setCancelable(false);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (loggedIn) {
                    Registeration activity = RegistrationResponseHandler.this.activity;
                    StorageHelper.writeFilesDirText("log.dat", "1");
                    // The restart below is no first run: its initApp runs the settings sync.
                    RaldaLiaApp.clearFirstRunFlag();
                    // Without initialization or sync, the restart happens in place: finish, reset
                    // initialized, then open homeActivity, or LauncherActivity when none is set.
                    // Otherwise only a restart prompt appears, and its button kills the app
                    // through RelaunchActivityListener.
                    if (!RaldaLiaApp.initialized || !RaldaLiaApp.syncEnabled) {
                        //start
                        activity.finish();
                        // Resetting the flag makes LauncherActivity take its full setup path again
                        // instead of routing straight on.
                        RaldaLiaApp.initialized = false;
                        Class destination = RaldaLiaApp.homeActivity;
                        if (destination == null) destination = LauncherActivity.class;
                        Intent intent = new Intent(activity, destination);
                        activity.startActivity(intent);
                    }
                    else {
                        AlertDialog.Builder restartDialog = new AlertDialog.Builder(activity);
                        restartDialog.setIcon(R.drawable.icon_flag);
                        restartDialog.setTitle(R.string.str_notice);
                        restartDialog.setMessage(R.string.str_its_good_to_restart_app);
                        //+++++++++++++++++++++++++++++++++++++++++
                        RelaunchActivityListener click = new RelaunchActivityListener(activity);
                        restartDialog.setPositiveButton(R.string.str_restart, click);
                        //+++++++++++++++++++++++++++++++++++++++++
                        restartDialog.setCancelable(false);
                        restartDialog.create().show();
                    }
                }
                // Dismissed on every OK press, whether logged in or not.
                dialogInterface.dismiss();
            }
        };
        MessageDialogBuilder.builder.setPositiveButton("OK", okListener);
        MessageDialogBuilder.builder.create().show();
    } //onText()
}
