/*
 * Sets up an about screen with five logo images. Once the layout is inflated, each image gets a
 * SocialLinkClickListener. That listener reads everything it needs from the clicked view's tag,
 * content description and autofill hints, so each image in the layout needs a tag and a content
 * description.
 */
package app.telvorix.ui;

import android.view.View;

import ir.apgol.sidaassistant.R;

import app.config.BaseFragment;

public class AboutFragment extends BaseFragment
{
    /**
     * Index 0, used by SocialLinkClickListener to pick the clicked view's first autofill hint as
     * its toast text.
     */
    public static final int DEFAULT_INDEX4 = 0;

    @Override
    public final void onLayoutInflated() {
        int id1 = R.id.img_apgol_shad_logo;
        int id2 = R.id.img_apgol_telegram_logo;
        int id3 = R.id.img_apgol_whatsapp_logo;
        int id4 = R.id.img_farsatech_telegram_logo;
        int id5 = R.id.img_farsatech_whatsapp_logo;
        int[] idArray = new int[] { id1, id2, id3, id4, id5 };

        for (int i = 0, length = idArray.length; i < length; i++) {
            int id = idArray[i];
            View root = this.getView();
            getHostActivity();
            // A fresh listener per image; it keeps no state, so every logo is handled the same
            // way.
            root.findViewById(id).setOnClickListener((View.OnClickListener)(new SocialLinkClickListener()));
        }

    }

    @Override
    public final int getLayoutId() {
        return R.layout.telvorix_fragment_about;
    }


}
