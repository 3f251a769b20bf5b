package raldalia.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.config.ApiClientBase;
import app.config.BaseActivity;
import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.profile.ProfileHelper;
import app.profile.UserSession;
import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * The user's profile screen: the picture (tapped, ProfilePictureClickListener changes or deletes
 * it) and the name. Save sends buildProfileJson() as the form of the profile request; the
 * flavours' screens add their fields to it.
 */
public class Profile extends BaseActivity {

    public ImageView profileImage;
    public ProgressBar profileProgress;
    public EditText nameText;

    public int getLayoutResId() {
        return R.layout.fallon_activity_profile;
    }

    /**
     * The form of the profile request: "user_profile[name]" with the trimmed name, left out when
     * empty.
     */
    public JSONObject buildProfileJson() {
        JSONObject obj = new JSONObject();
        String name = nameText.getText().toString().trim();
        if (name.length() >= 1)
            obj = JsonUtils.putValue(obj, "user_profile[name]", name);
        return obj;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        UserSession userSession = RaldaLiaApp.profileModel;
        profileImage = findViewById(R.id.ImgUserProfile);
        profileProgress = findViewById(R.id.PrgProfileImageDownload);
        userSession.loadCurrentPicture(profileImage, profileProgress);
        profileImage.setOnClickListener(new ProfilePictureClickListener(this));
        nameText = findViewById(R.id.EditTxt_UserName);
        nameText.setText(UserSession.extractName(userSession.profile));
        findViewById(R.id.BtnSaveProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reply's profile is cached and reloaded by CallbackProfileRefresher, which
                // also shows a toast when it failed.
                ProfileHelper.createProfile(buildProfileJson(), profileProgress, new ContextCallback(Profile.this) {
                    @Override
                    public void onText(String text) {
                        if (JsonUtils.getObject("Profile", ApiClientBase.parseJsonObject(text)) != null)
                            BaseApplication.showResourceToast(R.string.str_saved_intel);
                    }

                    @Override
                    public void onBytes(byte[] bytes) {
                    }
                });
            }
        });
    }
}
