package telvorix.routers;

import android.view.View;

import app.config.RaldaLiaApp;
import app.paths.BaseApplication;
import app.storage.SlidePanel;

import ir.apgol.sidaassistant.R;

import java.lang.reflect.Field;

import app.profile.UserSession;

/**
 * Shares current profile image through chat.
 */
public final class ShareProfileClickListener implements View.OnClickListener {
    public final TelvoRixRouterMessenger.MessengerChatFragment chatFragment;

    public ShareProfileClickListener(TelvoRixRouterMessenger.MessengerChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onClick(View arg0) {
        // The attach panel closes first, whatever the outcome of the share.
        SlidePanel attachOptions = TelvoRixRouterMessenger.MessengerChatFragment.attachOptions;
        if (attachOptions.visible) {
            attachOptions.hide();
        }
        String imageName = UserSession.extractPictureName(RaldaLiaApp.profileModel.profile);
        int drawableId = -1;
        try {
            // Looks up a static int field of R.drawable named after the picture; getInt ignores its
            // argument for static fields. Any failure leaves -1.
            Field field = R.drawable.class.getDeclaredField(imageName);
            drawableId = field.getInt(field);
        } catch (Exception e) {
            // ignore
        }
        // No positive id means the picture matches no R.drawable field, so it is sent. A match only
        // shows a toast.
        if (drawableId <= 0) {
            String caption = BaseApplication.getStringOrEmpty(R.string.str_my_profile_is_a_gift_to_you);
            chatFragment.getChatActivity().sendProfilePicture(caption);
        } else {
            BaseApplication.showResourceToast(R.string.str_internal_files_are_not_sharable);
        }
    }
}
