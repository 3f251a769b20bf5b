/*
 * Launcher screen that animates the logo, then either opens the main app or, when started with the
 * Request_New_Login_Token extra, shows a token login layout. doRequestLoginToken asks the server
 * for a token and ends the activity with it through ExitResultCallback and SetResultRunnable.
 * onActivityResult takes such a token back and sends a token login through TokenLoginCallback and
 * TokenLoginRunnable, which recreate the activity on success.
 */
package quavotec.activities;

import app.json.JsonUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.profile.ProfileHelper;
import app.sida.ui.RequestTask;
import app.storage.LoadingDialog;
import app.ui.LauncherActivity;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class Launcher extends LauncherActivity
{

	@Override
	public final void prepare()
	{
	}

	// Fields

    public int animationTicks2 = 0;

	/**
	 * Blocks the screen with a non-cancelable loading dialog attached to the request task while
	 * the token request runs.
	 */
	public void doRequestLoginToken(View view){

        LoadingDialog d1 = new LoadingDialog(this, 0);
        d1.setMessage(" Requesting New Token ");
        d1.setCancelable(false);
        ExitResultCallback callback = new ExitResultCallback(this);
        int currentUId = ProfileHelper.ZERO;
        RequestTask task = ApiClientBase.createTaskWithCallback(callback);
        task.progressDialog = d1;
        task.execute(ProfileHelper.loginUrl("token"));
	}


    @Override
	    public final void onActivityResult(int i, int j, Intent intent)
	    {
	        // Only results for this request code are handled; any other result is ignored.
	        if(i==55446)
	        {
                String token_key="Token";

	        	Bundle bun=null;
	        	// A zero result code, which equals Activity.RESULT_CANCELED, or missing extras
	        	// skips to the error toast with bun still null.
	        	if(j!=0 && intent !=null && intent.getExtras()!=null)
				{
					bun=intent.getExtras();
					String jsontext =  bun.getString(null);
					JSONObject jzdata =JsonUtils.parseObject(jsontext);
					if(jzdata !=null && jzdata.has(token_key))
					{
						String plaintoken=JsonUtils.getString(token_key,jzdata);
						// A reply that carries a token but also a "failed" key is not used for
						// login.
						if(plaintoken!=null && !jzdata.has("failed"))
						{
                            LoadingDialog d1 = new LoadingDialog(this, 0);
                            d1.setMessage(" Requesting New Login ");
                            d1.setCancelable(false);
                            TokenLoginCallback callback = new TokenLoginCallback(this);
                            int currentUId = ProfileHelper.ZERO;
                            RequestTask task = ApiClientBase.createTaskWithCallback(callback);
                            task.progressDialog = d1;
                            task.execute(ProfileHelper.loginUrl("Token_Id:"+plaintoken));
                            return;
						}

                        ListView viewx = (ListView) this.findViewById(R.id.LstAppsList);
                        if (viewx != null)
                        {
                            // On that failure, the view found by a null tag in the apps list is
                            // hidden and no toast is shown.
                            View failedview = viewx.findViewWithTag(null);
                            if (failedview != null)
                            {
                                failedview.setVisibility(View.GONE);
                            }
                        }
						return;
					}

				}

				String toastmessage="Error : Empty Data";
	        	if(bun!=null)
	        	  toastmessage="Error : Try Again Or Try Other Login Methods";

	        	BaseApplication.showLongToast(toastmessage);
           }
	    }

    @Override
    public final Runnable createLogoAnimator()
    {
        return new Runnable()
        {
            @Override
            public final void run()
            {
                Launcher launcher = Launcher.this;

                // Each run adds 5 to the tick counter and reposts itself after 5 ms, so the
                // counter reaches 450 on the 90th run and 500 on the 100th, when the loop stops.
                // By then the logo has risen 100 pixels and its alpha has grown by up to 0.62. The
                // equality tests need the counter to start at 0 and grow in exact steps of 5.
                int tick_time = 5;

                // Fades the logo in while moving it up one pixel per tick
                View imgview = (ImageView)launcher.findViewById(R.id.ImgAppLogo);
                launcher.animationTicks2 += tick_time;
                float alpha_change_step=0.0062f;
                float alpha = imgview.getAlpha()+alpha_change_step;
                imgview.setAlpha(alpha>1.0f ? 1.0f : alpha);
                imgview.setY(imgview.getY()-1.0f);

                if(launcher.animationTicks2==450)
                {
                    launcher.proceedToMain();
                }

                if (launcher.animationTicks2==500)
                {
                    return;
                }
                DeviceUtils.mainHandler.postDelayed(this, (long)tick_time);
            }
        };
    }

    @Override
    public final void proceedToMain()
    {

        Intent startapp_intent = getIntent();
        String request_intent_param="Request_New_Login_Token";
        if(startapp_intent == null)
        {
            startapp_intent = new Intent();
        }

        // In this branch the parent's proceedToMain is skipped, so the app is initialised here
        // before the token login layout is shown.
        if(startapp_intent.hasExtra(request_intent_param)==true)
        {
            RaldaLiaApp.getApp().initApp();
            setContentView(R.layout.bravitra_activity_launcher_token_login_request);
        }
        else
        {
            super.proceedToMain();
        }
    }
}
