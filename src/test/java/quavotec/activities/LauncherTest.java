/*
 * Checks that another app can start the launcher with Request_New_Login_Token and get a login
 * token for the signed-in user. The test stores the session cookie encrypted under the users
 * directory and writes log.dat. It then starts Launcher with the request and Cancel_Loading
 * extras, taps the second child of its page, and waits for it to finish. The result intent carries
 * JSON under the package name's key, and the fake server maps its Token back to me.
 */
package quavotec.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import app.config.RaldaLiaApp;
import app.melsaro.GamesTestBase;
import app.sida.ui.AppStorage;
import app.storage.StorageHelper;

public class LauncherTest extends GamesTestBase {

    @Test
    public void anotherAppGetsALoginTokenOfTheSignedInUser() throws Exception {
        AppStorage storage = RaldaLiaApp.storage;
        // Saves the cookie encrypted at usersDir/pointFileName so the launcher finds a signed-in
        // user.
        storage.writeEncrypted(RaldaLiaApp.defaultModel.cookie, storage.usersDir + "/" + storage.pointFileName);
        StorageHelper.writeFilesDirText("log.dat", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Launcher.class)
                .putExtra("Request_New_Login_Token", true).putExtra("Cancel_Loading", true);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, intent).setup().get();
        // other apps may start it
        assertTrue(launcher.getPackageManager().getActivityInfo(launcher.getComponentName(), 0).exported);

        ViewGroup page = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        // The second child of the page's root view is the control that grants the token.
        page.getChildAt(1).performClick();
        // The reply is set only as the activity finishes, so the test waits for that.
        waitWhileTimePasses(launcher::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
        JSONObject reply = new JSONObject(shadowOf(launcher).getResultIntent().getStringExtra(launcher.getPackageName()));
        // takeLoginToken resolves the token to the user it was issued for.
        assertEquals(me, server.store().takeLoginToken(reply.getString("Token")));
    }
}
