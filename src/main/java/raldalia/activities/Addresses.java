package raldalia.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import affiliation.ApiUrls;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.BaseActivity;
import app.config.DownloadItemBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * The user's delivery addresses. The server keeps them; the last list it sent is cached in
 * ad_list.xson as {code: {code, title, text, phone}}. With the extra SELECT_MODE a tap on an
 * address picks it for the checkout (selectedAddressId) and closes this screen; in either mode
 * each address can be removed.
 */
public class Addresses extends BaseActivity {

    // The address picked in select mode, until the checkout shows it
    public static String selectedAddressId;

    public boolean selectMode;
    public LinearLayout addressesHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallon_activity_addresses);
        selectMode = getIntent().getBooleanExtra("SELECT_MODE", false);
        addressesHolder = (LinearLayout) findViewById(R.id.LinAddressesHolder);
        final EditText title = (EditText) findViewById(R.id.ETxtAddressTitle);
        final EditText text = (EditText) findViewById(R.id.ETxtAddressText);
        final EditText phone = (EditText) findViewById(R.id.ETxtAddressPhone);
        findViewById(R.id.BtnAddAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text.getText().toString().trim().length() == 0) {
                    BaseApplication.showResourceToast(R.string.str_address_required);
                    return;
                }
                JSONObject form = JsonUtils.put(new JSONObject(), "address_title", title.getText().toString());
                form = JsonUtils.put(form, "address_text", text.getText().toString());
                form = JsonUtils.put(form, "address_phone", phone.getText().toString());
                requestAddresses("user/addresses/add", form);
                title.setText("");
                text.setText("");
                phone.setText("");
            }
        });
        showAddresses();
        requestAddresses("user/addresses", null);
    }

    /**
     * Sends an address request; the Addresses of the reply replace the cached list.
     */
    public final void requestAddresses(String path, JSONObject form) {
        RequestTask task = ApiClientBase.createTaskWithCallback(new ContextCallback(this) {
            @Override
            public void onText(String response) {
                JSONObject reply = ApiClientBase.parseJsonObject(response);
                JSONObject list = JsonUtils.getObject("Addresses", reply);
                if (list == null) {
                    String message = JsonUtils.getString("message", reply);
                    BaseApplication.showLongToast(message != null ? message : BaseApplication.getStringOrEmpty(R.string.str_request_faild));
                    return;
                }
                RaldaLiaApp.storage.writeEncrypted(list.toString(), "ad_list.xson");
                showAddresses();
            }

            @Override
            public void onBytes(byte[] bytes) {
            }
        });
        if (form != null) {
            task.setFormData(form);
        }
        task.progressDialog = new LoadingDialog(this);
        task.execute(ApiUrls.buildJsonUrl(path));
    }

    public final void showAddresses() {
        addressesHolder.removeAllViews();
        JSONObject list = JsonUtils.parse(RaldaLiaApp.storage.readEncrypted("ad_list.xson"));
        String[] codes = JsonUtils.keys(list);
        if (codes == null) {
            addressesHolder.addView(UiHelper.createErrorView(this, R.string.str_no_addresses));
            return;
        }
        for (String code : codes) {
            View row = buildAddressView(View.inflate(this, R.layout.fallon_view_address_pattern, null),
                    JsonUtils.getObject(code, list), selectMode, true);
            if (row != null) {
                addressesHolder.addView(row);
            }
        }
    }

    /**
     * Shows address in row, whose tag becomes the address code; null without an address. A
     * selectable row picks the address and closes its Addresses screen; a removable row shows a
     * button that asks the server to remove the address.
     */
    public static View buildAddressView(View row, JSONObject address, boolean selectable, boolean removable) {
        final String code = DownloadItemBase.getCode(address);
        if (row == null || code == null) {
            return null;
        }
        row.setTag(code);
        String title = JsonUtils.getString("title", address);
        ((TextView) row.findViewById(R.id.TxtAddressTitle)).setText(title != null ? title : "-");
        ((TextView) row.findViewById(R.id.TxtAddressText)).setText(JsonUtils.getString("text", address));
        ((TextView) row.findViewById(R.id.TxtAddressPhone)).setText(JsonUtils.getString("phone", address));
        if (selectable) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAddressId = code;
                    ((Activity) v.getContext()).finish();
                }
            });
        }
        View remove = row.findViewById(R.id.BtnRemoveAddress);
        remove.setVisibility(removable ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Addresses) v.getContext()).requestAddresses("user/addresses/remove/code:" + code, null);
            }
        });
        return row;
    }
}
