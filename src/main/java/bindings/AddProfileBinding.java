package bindings;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import raldalia.views.CircleImage;

/**
 * The add-profile button of fragment_profiles: its holder, the round image and the plus sign.
 */
public final class AddProfileBinding {
    public final RelativeLayout rootView;
    public final CircleImage ImgPlusMain;
    public final ImageView ImgPlusSign;

    public AddProfileBinding(RelativeLayout rootView, CircleImage ImgPlusMain, ImageView ImgPlusSign) {
        this.rootView = rootView;
        this.ImgPlusMain = ImgPlusMain;
        this.ImgPlusSign = ImgPlusSign;
    }
}
