/*
 * Checks that another user's picture missing from the device is downloaded and then shown. The
 * server is seeded with that user's profile naming one PNG picture, along with the PNG bytes under
 * its file path. ProfileHelper.refreshProfile fetches the profile, and onText marks it cached.
 * loadPictureFor then leaves the ImageView empty at first and fills it once the download
 * completes.
 */
package app.profile;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import app.config.RaldaLiaApp;
import app.storage.ContextCallback;
import server.Request;
import testing.AppTest;

/**
 * A user's picture that the device doesn't have yet is downloaded, then shown.
 */
public class UserSessionTest extends AppTest {

    @Test
    public void missingPictureIsDownloadedThenShown() {
        String other = server.store().newUser("9120000000");
        Map<String, Object> profile = server.store().user(other, "profile");
        profile.put("writer", other);
        profile.put("name", "Reza Karimi");
        profile.put("pictures", Request.object(other + "_a1.png", Request.object("type", "image/png")));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG is encoded, so the downloaded bytes decode into a drawable.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.store().putFile("user/profile/picture/" + other + "_a1.png", png.toByteArray());
        // The app is initialised before the profile and picture calls.
        RaldaLiaApp.getApp().initApp();
        boolean[] cached = {false};
        ProfileHelper.refreshProfile(other, new ContextCallback() {
            @Override
            public void onText(String text) {
                cached[0] = true;
            }

            @Override
            public void onBytes(byte[] bytes) {
            }
        });
        waitFor(() -> cached[0]);

        ImageView picture = new ImageView(RaldaLiaApp.getApp());
        RaldaLiaApp.profileModel.loadPictureFor(other, picture, null);
        // No drawable right after the call shows the picture was not on the device and arrives
        // later.
        assertNull(picture.getDrawable());
        waitFor(() -> picture.getDrawable() != null);
    }
}
