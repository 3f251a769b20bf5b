/*
 * Checks that the contacts screen lists only phone-book entries that belong to app users, and that
 * in select mode a tap returns the contact's user code. A provider registered at the contacts
 * authority answers with two rows, and the server has a user for only one of those numbers. The
 * test's own session cookie goes on the default model. The shown number is expected in local form,
 * and the tap sets the static selectedContact and finishes the screen.
 */
package raldalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import app.config.RaldaLiaApp;
import ir.apgol.sidaassistant.R;
import testing.AppTest;
import testing.FakeProvider;

public class ContactsTest extends AppTest {

    /** The phone book: one number of a user of the app, one of nobody. */
    public static final class PhoneBook extends FakeProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            // Stored with a country code and spaces; the row is expected to show it as
            // 09121234567, and the server user is registered as 9121234567.
            cursor.addRow(new Object[]{"Sara", "+98 912 123 4567"});
            cursor.addRow(new Object[]{"Plumber", "0935 000 1111"});
            return cursor;
        }
    }

    /** The phone book's users are listed; in select mode a tap picks the contact's user code. */
    @Test
    public void listsThePhoneBooksUsersAndPicksOne() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the screen may query the phone book.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers PhoneBook under Phone.CONTENT_URI's authority, so the screen's contact queries
        // reach it.
        Robolectric.buildContentProvider(PhoneBook.class).create(Phone.CONTENT_URI.getAuthority());
        String sara = server.store().newUser("9121234567");
        String me = server.store().newUser("9350002222");
        RaldaLiaApp.getApp().initApp();
        // Signs the app in as the second user, after initApp has run.
        RaldaLiaApp.defaultModel.cookie = "Fallon_Ssid=" + server.store().newSession(me, Collections.emptyMap());

        Contacts contacts = Robolectric.buildActivity(Contacts.class, new Intent(app, Contacts.class).putExtra("SELECT_MODE", true))
                .setup().get();
        // One row only, because the second number has no server user.
        waitFor(() -> contacts.contactsHolder.getChildCount() == 1);

        View row = contacts.contactsHolder.getChildAt(0);
        assertEquals("Sara", ((TextView) row.findViewById(R.id.TxtUserName)).getText().toString());
        // The number is expected with a leading 0 and without the country code or spaces.
        assertEquals("09121234567", ((TextView) row.findViewById(R.id.TxtUserNumber)).getText().toString());
        row.performClick();
        assertEquals(sara, Contacts.selectedContact);
        assertTrue(contacts.isFinishing());
        // Resets the static so later tests start with no selection.
        Contacts.selectedContact = null;
    }
}
