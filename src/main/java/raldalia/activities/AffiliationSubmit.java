package raldalia.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import affiliation.ApiUrls;

import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.sida.ui.RequestTask;
import app.storage.LoadingDialog;
import app.ui.AffiliationCallback;

import ir.apgol.sidaassistant.R;

/**
 * Takes the invite code a user was given by an affiliate. The server checks it; an accepted code
 * is kept in affic.dat (AffiliationCallback), where the checkout takes it as its coupon.
 */
public class AffiliationSubmit extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallon_activity_affiliation_submit);
        final EditText codeInput = (EditText) findViewById(R.id.ETxtAffiliationCode);
        findViewById(R.id.BtnAffiliationSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                if (code.length() == 0) {
                    BaseApplication.showResourceToast(R.string.str_use_invite_code);
                    return;
                }
                RequestTask task = ApiClientBase.createTaskWithCallback(new AffiliationCallback(AffiliationSubmit.this, code));
                task.progressDialog = new LoadingDialog(AffiliationSubmit.this);
                task.execute(ApiUrls.buildJsonUrl("invite/affiliation_code:" + code));
            }
        });
    }
}
