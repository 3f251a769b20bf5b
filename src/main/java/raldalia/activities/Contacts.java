package raldalia.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.config.ApiClientBase;
import app.config.BaseActivity;
import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.profile.ProfileHelper;
import app.sida.ui.RequestTask;
import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * The phone's contacts that use the app, from the contacts module (RaldaLiaApp.contentModel).
 * On open it sends the phone book's numbers (with READ_CONTACTS) to the server, which answers
 * the ones that are users, and lists them. With the extra SELECT_MODE a tap picks the contact
 * and closes: SELECT_MODE 1 (the messenger's new chat) into selectedChatId, otherwise into
 * selectedContact. Without it a tap opens createItemMenu's menu, anchored on the row, whose tag
 * is the contact's user code.
 */
public class Contacts extends BaseActivity {

    public static Object selectedContact;
    public static String selectedChatId;

    public ContextCallback contactCallback;
    public View contactsList, detailsContainer, fragmentViewer, loadingView;
    public LinearLayout contactsHolder;

    /** The menu of a row in list mode; null shows none. */
    public PopupMenu createItemMenu(View listItem) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallon_activity_contacts);
        contactsList = findViewById(R.id.ScrlContactsList);
        contactsHolder = findViewById(R.id.LinContactsHolder);
        detailsContainer = findViewById(R.id.FrmContactDetails);
        fragmentViewer = findViewById(R.id.FrmContactFragment);
        loadingView = findViewById(R.id.PrgContactsLoading);
        showContacts();
        RequestTask task = ApiClientBase.createTaskWithCallback(new ContextCallback(this) {
            @Override
            public void onText(String text) {
                JSONObject reply = ApiClientBase.parseJsonObject(text);
                if (reply != null)
                    RaldaLiaApp.contentModel.applyItem(reply);
                else
                    BaseApplication.showLongToast(JsonUtils.getString("message", JsonUtils.parse(text)));
                loadingView.setVisibility(View.INVISIBLE);
                showContacts();
            }

            @Override
            public void onBytes(byte[] bytes) {
            }
        });
        task.setFormData(JsonUtils.putValue(new JSONObject(), "contacts[]", readPhoneBook()));
        task.execute(ProfileHelper.buildJsonUrl("contacts"));
    }

    /** The phone book as {number: name}, numbers as their last 10 digits; empty without READ_CONTACTS. */
    public final JSONObject readPhoneBook() {
        JSONObject numbers = new JSONObject();
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return numbers;
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor == null)
            return numbers;
        while (cursor.moveToNext()) {
            String digits = String.valueOf(cursor.getString(1)).replaceAll("[^0-9]", "");
            if (digits.length() >= 10)
                numbers = JsonUtils.putValue(numbers, digits.substring(digits.length() - 10), cursor.getString(0));
        }
        cursor.close();
        return numbers;
    }

    public final void showContacts() {
        contactsHolder.removeAllViews();
        for (JSONObject contact : RaldaLiaApp.contentModel.listContacts()) {
            View row = getLayoutInflater().inflate(R.layout.fallon_view_profile_inline_contacts_small, contactsHolder, false);
            ((TextView) row.findViewById(R.id.TxtUserName)).setText(JsonUtils.getString("name", contact));
            ((TextView) row.findViewById(R.id.TxtUserNumber)).setText("0" + JsonUtils.getString("number", contact));
            row.setTag(JsonUtils.getString("code", contact));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getIntent().hasExtra("SELECT_MODE")) {
                        if (getIntent().getIntExtra("SELECT_MODE", 0) == 1)
                            selectedChatId = view.getTag().toString();
                        else
                            selectedContact = view.getTag();
                        finish();
                        return;
                    }
                    PopupMenu menu = createItemMenu(view);
                    if (menu != null)
                        menu.show();
                }
            });
            contactsHolder.addView(row);
        }
    }
}
