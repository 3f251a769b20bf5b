/*
 * Finishes a token login. A parsed reply whose "login" flag is true writes "1" to log.dat in the
 * app's files directory and recreates the launcher. An unparsable reply or a false flag shows a
 * failure toast.
 */
package quavotec.activities;

import app.json.JsonUtils;

import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.storage.StorageHelper;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class TokenLoginRunnable
    implements Runnable
{

    public TokenLoginRunnable(TokenLoginCallback logincallback, String s)
    {
        super();
        tokenLoginCallback = logincallback;
        responseText = s;
    }

    // On a successful login, marks the user as logged in and restarts the launcher
    @Override
    public final void run()
    {
        JSONObject jzresultdata = ApiClientBase.parseJsonObject(responseText);
        boolean loginsuccessful = JsonUtils.getBoolean("login", jzresultdata);

        TokenLoginCallback jzinstancemarker = tokenLoginCallback;
        // Success needs both a parsed reply and a true "login" value; every other case ends with
        // the same failure toast.
        if(jzresultdata != null)
        {
            if (loginsuccessful)
            {

                StorageHelper.writeFilesDirText("log.dat", "1");

                Launcher launchercontainer = jzinstancemarker.launcher;

                // recreate restarts this activity, so the launcher's setup runs again.
                launchercontainer.recreate();
                return;
            }
            else
            {
                BaseApplication.showResourceToast(R.string.str_action_faild);
                return;
            }
        }
        else
        {
            BaseApplication.showResourceToast(R.string.str_action_faild);
            return;
        }
    }

    public final String responseText;
    public final TokenLoginCallback tokenLoginCallback;
}
