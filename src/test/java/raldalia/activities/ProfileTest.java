/*
 * Checks the profile screen against the server inherited from AppTest: a name saved from the form,
 * and a picture picked from a fake gallery, uploaded and then deleted. Before each test a new user
 * is created in the server's store and the app is given a session cookie for it, so the screen's
 * requests act for that user.
 */
package raldalia.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import app.config.RaldaLiaApp;
import ir.apgol.sidaassistant.R;
import testing.AppTest;
import testing.Gallery;

public class ProfileTest extends AppTest {
    private String me;

    /**
     * Reads the uploaded pictures from the user's profile in the server store. When none exist
     * yet, or the value is not a map, it returns an empty map, so size() and isEmpty() can be
     * polled at any moment.
     */
    private Map<?, ?> pictures() {
        Object pictures = server.store().user(me, "profile").get("pictures");
        return pictures instanceof Map ? (Map<?, ?>) pictures : Collections.emptyMap();
    }

    @Before
    public void logIn() {
        me = server.store().newUser("9121234567");
        RaldaLiaApp.getApp().initApp();
        // The session id becomes the Fallon_Ssid cookie on the default model, so requests the app
        // sends afterwards run as the new user.
        RaldaLiaApp.defaultModel.cookie = "Fallon_Ssid=" + server.store().newSession(me, Collections.emptyMap());
    }

    /** Save sends the name as the profile's form; the server keeps it. */
    @Test
    public void savesTheName() {
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        ((EditText) profile.findViewById(R.id.EditTxt_UserName)).setText(" Sara ");
        profile.findViewById(R.id.BtnSaveProfile).performClick();

        // The field held " Sara " but the server must hold "Sara", so the spaces are trimmed on
        // the way.
        waitFor(() -> "Sara".equals(server.store().user(me, "profile").get("name")));
    }

    /** A picked picture is shown and uploaded; delete removes it from the server. */
    @Test
    public void changesAndDeletesThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both read permissions are granted, so the picker works whichever one the code asks for
        // on the emulated Android level.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers Gallery under the MediaStore authority, so the content URI returned from the
        // picker resolves to Gallery.picture.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        Gallery.picture = new File(app.getCacheDir(), "me.png");
        Files.write(Gallery.picture.toPath(), new byte[]{1, 2, 3, 4, 5});
        RaldaLiaApp.dataModel.putBooleanValue("profile_picture", true);
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();

        profile.profileImage.performClick();
        // In the picture dialog, item 0 picks a new picture and item 1 deletes the current one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        // Waits both for the upload to reach the server and for the local profile model to list
        // pictures.
        waitFor(() -> pictures().size() == 1 && RaldaLiaApp.profileModel.profile != null && RaldaLiaApp.profileModel.profile.has("pictures"));
        // The picture's key in the profile names its file on the server, and that file's bytes
        // must match the picked file.
        String name = pictures().keySet().iterator().next().toString();
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, server.store().file("user/profile/picture/" + name));

        profile.profileImage.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> pictures().isEmpty());
        assertNull(server.store().file("user/profile/picture/" + name));
    }
}
