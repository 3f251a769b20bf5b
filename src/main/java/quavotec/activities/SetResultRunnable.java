/*
 * Ends the launcher with the outcome of the token request. A reply JSON containing "Token" gives
 * RESULT_OK with the whole JSON text as an extra keyed by the package name. Anything else gives
 * RESULT_CANCELED with an empty intent.
 */
package quavotec.activities;

import android.app.Activity;
import android.content.Intent;

import app.config.ApiClientBase;

import org.json.JSONObject;

public final class SetResultRunnable
    implements Runnable
{

    public SetResultRunnable(ExitResultCallback exitcallback, String s)
    {
        super();
        exitCallback = exitcallback;
        responseText = s;
    }

    // Returns the token response to the caller and closes the launcher
    @Override
    public final void run()
    {
        JSONObject jzreportdata = ApiClientBase.parseJsonObject(responseText);
        Intent jzinstancemarker = new Intent();

        ExitResultCallback jsonpre = exitCallback;
        if(jzreportdata !=null && jzreportdata.has("Token"))
        {
            jzinstancemarker.putExtra(jsonpre.launcher.getPackageName(), jzreportdata.toString());
            jsonpre.launcher.setResult(Activity.RESULT_OK, jzinstancemarker);
        }
        else
        {
            jsonpre.launcher.setResult(Activity.RESULT_CANCELED, jzinstancemarker);
        }

        // Finishing happens in both cases, so the caller always gets one of the two results.
        jsonpre.launcher.finish();
    }

    public final String responseText;
    public final ExitResultCallback exitCallback;
}
