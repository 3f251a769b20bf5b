/*
 * Holds the signed-in user's state: account intel from an encrypted file, the user's profile JSON,
 * code and name. It also reads other users' cached profiles and pictures. onDataReady loads intel
 * and then the profile; each load falls back to a server request (refreshAccount or NewUserLoader)
 * when its file is missing, and that request writes the file and loads again. Lookups for other
 * users return the cached copy and fetch in the background when it is missing or stale, and fresh
 * data arrives later through the profile update and image sync broadcasts.
 */
package app.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.config.RaldaLiaApp;
import app.paths.BaseApplication;
import app.sida.ui.AppStorage;
import app.storage.StringUtils;

import app.json.JsonUtils;

import ir.apgol.sidaassistant.R;

import java.io.File;

import org.json.JSONObject;

/**
 * Current user's session — account intel, cached user profiles and profile pictures.
 */
public final class UserSession extends DownloadItemBase {
    /**
     * Parsed account data; its "code" sets userCode and its "level" decides isRoot.
     */
    public JSONObject intel;
    public JSONObject profile;
    /**
     * Key of the current user's stored profile file; it stays null until loadIntel, getUserCode or
     * resetToGuest sets it.
     */
    public String userCode;
    public String userName;

    public UserSession() {
        this.userCode = null;
        this.userName = null;
    }

    /**
     * True when the item's "code" is a key of the stored jsonData or, failing that, of the item
     * access object inside it; a missing code or missing jsonData gives false.
     */
    @Override
    public final boolean isValid(JSONObject webIntelData) {
        String code = JsonUtils.getString("code", webIntelData);
        if (code != null) {
            JSONObject stored = jsonData;
            if (stored != null) {
                if (stored.has(code)) {
                    return true;
                }
                if (jsonData.has("Fallon-ITEM-Access")) {
                    JSONObject itemAccess = JsonUtils.getObject("Fallon-ITEM-Access", jsonData);
                    return itemAccess != null && itemAccess.has(code);
                }
            }
        }
        return false;
    }

    @Override
    public final String getStoragePrefix() {
        String key = RaldaLiaApp.appKey;
        return "users";
    }

    /**
     * A "user_intel" part is written to the encrypted intel file and reloaded, and a
     * "user_profile" part is written under the current code and reloaded; the result is true when
     * at least one part was present.
     */
    @Override
    public final boolean applyItem(JSONObject fileData) {
        if (fileData == null) return false;
        boolean applied = false;
        JSONObject intelData = JsonUtils.getObject("user_intel", fileData);
        if (intelData != null) {
            RaldaLiaApp.storage.writeXmuFile(intelData.toString());
            loadIntel();
            applied = true;
        }
        JSONObject profileData = JsonUtils.getObject("user_profile", fileData);
        if (profileData != null) {
            RaldaLiaApp.storage.writeUserJson(userCode, profileData.toString());
            loadProfile();
            applied = true;
        }
        return applied;
    }

    @Override
    public final String getBroadcastAction() {
        return "ir.fallon.User.synced";
    }

    @Override
    public final boolean isNewer(JSONObject local, JSONObject remote) {
        return false;
    }

    /** Load current user's intel file. */
    public void loadIntel() {
        // A parsed file with no code resets to the guest identity, and a missing or unparsable
        // file leaves intel and userCode as they were. In both cases the account is requested
        // again only when sync and update checks are both enabled.
        AppStorage appStorage = RaldaLiaApp.storage;
        JSONObject intel = JsonUtils.parse(appStorage.readEncrypted(appStorage.usersDir + "/" + appStorage.xmuFileName));
        if (intel != null) {
            this.intel = intel;
            this.userCode = DownloadItemBase.getCode(intel);
            if (this.userCode == null) {
                resetToGuest();
                if (RaldaLiaApp.syncEnabled && RaldaLiaApp.updateCheckEnabled) {
                    ProfileHelper.refreshAccount(null);
                }
            }
        } else if (RaldaLiaApp.syncEnabled && RaldaLiaApp.updateCheckEnabled) {
            ProfileHelper.refreshAccount(null);
        }
    }

    /** Load current user's JSON profile. */
    public void loadProfile() {
        // A missing file starts NewUserLoader, which caches the server's profile or a placeholder
        // and calls loadProfile again; an unparsable file leaves profile and userName unchanged.
        String profileJson = RaldaLiaApp.storage.readUserJson(userCode);
        if (profileJson == null) {
            ApiClientBase.createTaskWithCallback(new NewUserLoader(BaseApplication.getAppContext()))
                    .execute(new String[]{ProfileHelper.profileUrl()});
            return;
        }
        JSONObject profile = JsonUtils.parse(profileJson);
        if (profile != null) {
            this.profile = profile;
            this.userName = extractName(profile);
        }
    }

    /** Get profile data for a specific user code. */
    public JSONObject getProfileOf(String userCode) {
        if (userCode == null) {
            return null;
        } else if (userCode.equals(this.userCode)) {
            return profile;
        } else {
            // A missing stored profile starts a background fetch and returns null, and the data
            // arrives later through the profile update broadcast.
            String profileJson = RaldaLiaApp.storage.readUserJson(userCode);
            if (profileJson == null) {
                ProfileHelper.refreshProfile(userCode, null);
                return null;
            } else {
                JSONObject profile = JsonUtils.parse(profileJson);
                long lastPull = JsonUtils.getLong("lastpull", profile);
                if (lastPull == -1L) {
                    return profile;
                } else {
                    // A stale copy is still returned while the refresh runs: lastpull 1000 and now
                    // 20000 gives age 19000, which is at least 18000, so refreshProfile is called.
                    long age = StringUtils.currentTime() - lastPull;
                    if (age >= 18000L) {
                        ProfileHelper.refreshProfile(userCode, null);
                    }
                    return profile;
                }
            }
        }
    }

    /** Get the display name for a user code; null when the stored name is not text. */
    public String getNameOf(String userCode) {
        // userCode must be non-null, because equals is called on it. The current user's name comes
        // from memory, and other users' names come from their cached profile, with "" when the
        // name is absent.
        if (userCode.equals(this.userCode)) {
            return getGuestName();
        }
        Object name = JsonUtils.get("name", getProfileOf(userCode));
        if (name == null) {
            return "";
        }
        if (name instanceof String) {
            return (String) name;
        }
        return null;
    }

    /** Extract the display name from a profile JSON object. */
    public static String extractName(JSONObject profile) {
        // Unlike getNameOf, a non-text name gives "" here.
        Object name = JsonUtils.get("name", profile);
        if (name == null) {
            return "";
        }
        if (name instanceof String) {
            return (String) name;
        }
        return "";
    }

    /** Get a field from the current user's profile JSON. */
    public Object getProfileField(String fieldName) {
        return profile == null ? null : JsonUtils.get(fieldName, profile);
    }

    /** Get the current user's code. */
    public String getUserCode() {
        // Fills userCode lazily from intel and then from the same fixed fallback code resetToGuest
        // uses; the result is stored, so later calls return the same value.
        if (userCode == null) {
            userCode = JsonUtils.getString("code", intel);
        }
        if (userCode == null) {
            userCode = "555555";
        }
        return userCode;
    }

    /** Shows the profile's picture in the view, downloading it when it is missing locally. */
    public void loadPicture(JSONObject profile, ImageView imageView, ProgressBar progressBar) {
        String writer = JsonUtils.getString("writer", profile);
        if (writer == null) return;
        if (!profile.has("pictures") || imageView == null) return;
        try {
            // The first key under "pictures" names both a drawable resource, which is checked
            // first, and the file in local image storage.
            String pictureName = extractPictureName(profile);

            int drawableRes = BaseApplication.getResourceId(pictureName, "drawable");
            if (drawableRes != 0) {
                imageView.setImageResource(drawableRes);
                return;
            }

            String imagePath = RaldaLiaApp.storage.imagesPath(pictureName);
            File imageFile = new File(imagePath);
            // On this writer's image sync broadcast (sent once the download is saved), the picture
            // is reloaded through getProfileOf and the receiver unregisters itself.
            if (!imageFile.exists()) {
                // Picture doesn't exist, register receiver and download it
                BroadcastReceiver syncReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent receiverIntent) {
                        loadPictureFor(writer, imageView, progressBar);
                        ctx.unregisterReceiver(this);
                    }
                };
                // The receiver is registered before the download starts, so a sync broadcast sent
                // as soon as PictureSaver finishes isn't missed.
                String syncAction = "ir.fallon.profileupdate.image.sync_".concat(writer);
                BaseApplication.registerAutoUnregisterReceiver(syncReceiver, new IntentFilter(syncAction));
                ProfileHelper.downloadPicture(profile, progressBar);
                return;
            }

            // A decode exception or an undecodable file deletes the file and follows the same
            // download-and-reload path as a missing file.
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                if (bitmap == null) {
                    throw new IllegalStateException("Undecodable picture file");
                }
                imageView.setImageBitmap(bitmap);
            } catch (Exception corruptFile) {
                // File was corrupted, delete it and download fresh copy
                try {
                    imageFile.delete();
                    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context ctx, Intent receiverIntent) {
                            loadPictureFor(writer, imageView, progressBar);
                            ctx.unregisterReceiver(this);
                        }
                    };
                    String syncAction = "ir.fallon.profileupdate.image.sync_".concat(writer);
                    BaseApplication.registerAutoUnregisterReceiver(syncReceiver, new IntentFilter(syncAction));
                    ProfileHelper.downloadPicture(profile, progressBar);
                } catch (Exception finalException) {
                }
            }
        } catch (Exception outerException) {
        }
    }

    /** Get profile name or fallback to default. */
    public static String extractNameOrDefault(JSONObject profile) {
        // A null profile, or a name that is blank after trimming, gives the new-users string: "  x
        // " gives "x", while "   " gives the default.
        String fallback = BaseApplication.getStringOrEmpty(R.string.str_new_users);
        if (profile == null) return fallback;
        String name = extractName(profile).trim();
        return name.length() == 0 ? BaseApplication.getStringOrEmpty(R.string.str_new_users) : name;
    }

    /** Get non-empty display name for a user (for use in lists, UI, etc). */
    public String getDisplayName(String userCode) {
        // Any user other than the current one goes through getProfileOf, so an uncached user gets
        // the default name now while a fetch starts in the background.
        String extractedName = userCode.equals(this.userCode) ? getGuestName() : extractNameOrDefault(getProfileOf(userCode));
        return extractedName;
    }

    /** Reset session to guest user with 555555 fallback. */
    public void resetToGuest() {
        // intel is replaced by a new object holding only this code and name, and any earlier
        // account data is dropped.
        userCode = "555555";
        userName = "Guest User";
        intel = JsonUtils.put(intel = JsonUtils.put(intel = new JSONObject(), "code", userCode), "name", userName);
    }

    /** Get the current user's display name, or the default new-user name. */
    public String getGuestName() {
        // Only loadProfile, from the profile's name, and resetToGuest set userName; while it is
        // null, the new-users string is used.
        String v1 = userName != null ? userName : BaseApplication.getStringOrEmpty(R.string.str_new_users);
        return v1;
    }

    /** Load picture for current user. */
    public void loadCurrentPicture(ImageView imageView, ProgressBar progressBar) {
        // Does nothing until loadProfile has stored a profile.
        if (profile == null || imageView == null) return;
        loadPicture(profile, imageView, progressBar);
    }

    /** Load picture for a specific user code. */
    public void loadPictureFor(String userCode, ImageView imageView, ProgressBar progressBar) {
        JSONObject profile = getProfileOf(userCode);
        loadPicture(profile, imageView, progressBar);
    }

    /** Set profile name on a TextView. */
    public static void showName(JSONObject profile, TextView textView) {
        // The name is shown only for profiles that have a writer and a pictures object.
        String userCode = JsonUtils.getString("writer", profile);
        if (profile == null || userCode == null) return;
        if (!profile.has("pictures")) return;
        if (textView == null) return;
        textView.setText(extractName(profile));
    }

    @Override
    public final void onDataReady() {
        // Intel must load before the profile, because loadProfile reads the file keyed by the
        // userCode that loadIntel sets; a null log file path resets to the guest identity first.
        if (AppStorage.logFilePath() == null) {
            resetToGuest();
        }
        loadIntel();
        loadProfile();
    }

    /** The current user's picture as a resource URI or file path, falling back to the default photo. */
    public String getPictureUri() {
        String fallbackUri = null;
        if (profile != null) {
            try {
                String pictureName = extractPictureName(profile);
                if (pictureName != null) {
                    // A positive drawable id gives an android.resource URI built from the package
                    // name and that id; otherwise an existing image file gives its absolute path.
                    int drawableRes = BaseApplication.getResourceId(pictureName, "drawable");
                    if (drawableRes > 0) {
                        int pictureId = drawableRes;
                        String uri = Uri.parse(
                                "android.resource://" + RaldaLiaApp.getApp().getPackageName() + "/" + pictureId).toString();
                        return uri;
                    } else {
                        String filePath = RaldaLiaApp.storage.imagesPath(pictureName);
                        File file = new File(filePath);
                        if (file.exists()) {
                            String filePath2 = file.getAbsolutePath();
                            fallbackUri = filePath2;
                        } else {
                            // A missing file starts a download, and the default photo is returned
                            // this time.
                            ProfileHelper.downloadPicture(profile, null);
                        }
                    }
                }
            } catch (Exception error) {
            }
        }
        if (fallbackUri == null) {
            String uri2 = Uri.parse("android.resource://" + RaldaLiaApp.getApp().getPackageName() + "/"
                    + R.drawable.sb_default_user_photo).toString();
            fallbackUri = uri2;
        }
        return fallbackUri;
    }

    /**
     * Returns the first key of "pictures". If "pictures" isn't an object, getJSONObject throws,
     * the writer's profile is fetched again and null is returned.
     */
    public static String extractPictureName(JSONObject profile) {
        if (profile == null) return null;
        if (!profile.has("pictures")) return null;
        try {
            String[] pictures = JsonUtils.getKeys(profile.getJSONObject("pictures"));
            return pictures == null ? null : pictures[0];
        } catch (Exception e) {
            String writer = DownloadItemBase.getWriter(profile);
            if (writer != null) {
                ProfileHelper.refreshProfile(writer, null);
            }
            return null;
        }
    }

    /** Whether the current user is authorised with ROOT level. */
    public boolean isRoot() {
        // Only an exact, case-sensitive "ROOT" level counts.
        if (intel == null) return false;
        String level = JsonUtils.getString("level", intel);
        if (level == null) return false;
        return level.equals("ROOT");
    }
}
