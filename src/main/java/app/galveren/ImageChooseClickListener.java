/*
 * Starts picking a poster image for a ScheduledPostEditor. It first registers an
 * ImagePickedCallback on the host activity, which later receives the chosen path. It then shows a
 * two-choice dialog whose selection is handled by ImageSourceChooser.
 */
package app.galveren;

import android.app.AlertDialog;
import android.view.View;

import app.config.FragmentRouterActivity;
import app.config.SimpleRouterActivity;

import androidx.fragment.app.FragmentActivity;
import app.config.BaseFragment;

import app.paths.BaseApplication;

import app.sida.ui.UiHelper;

import ir.apgol.sidaassistant.R;

/**
 * Click listener that starts choosing an image from gallery or camera.
 */
public final class ImageChooseClickListener implements View.OnClickListener {
    public final ScheduledPostEditor editor;

    @Override
    public final void onClick(View view) {
        BaseFragment host = editor;
        FragmentActivity rawHost = host.getHostActivity();
        // Any host that isn't a FragmentRouterActivity is cast to SimpleRouterActivity; both
        // branches register the same kind of callback.
        boolean simpleRouter = !(rawHost instanceof FragmentRouterActivity);
        if (simpleRouter) {
            SimpleRouterActivity router = (SimpleRouterActivity) host.getHostActivity();
            ImagePickedCallback callback = new ImagePickedCallback(this);
            router.setResultCallback(callback);
        } else {
            FragmentRouterActivity router2 = (FragmentRouterActivity) host.getHostActivity();
            ImagePickedCallback callback2 = new ImagePickedCallback(this);
            router2.setResultCallback(callback2);
        }
        ImageSourceChooser chooserListener = new ImageSourceChooser(this);
        String takePhotoLabel = BaseApplication.getStringOrEmpty(R.string.str_take_a_picture);
        String galleryLabel = BaseApplication.getStringOrEmpty(R.string.str_select_from_gallery);
        // The order matters: ImageSourceChooser treats index 0 as the camera and every other index
        // as the gallery.
        String[] actions = new String[]{takePhotoLabel, galleryLabel};
        AlertDialog.Builder dialog = UiHelper.createActivityChoiceDialog(host.getHostActivity(), actions, chooserListener);
        // A null listener lets the close button simply dismiss the dialog.
        dialog.setPositiveButton(R.string.str_close, null);
        dialog.setIcon(R.drawable.icon_image);
        dialog.setTitle(R.string.str_select_action);
        dialog.create().show();
    }

    public ImageChooseClickListener(ScheduledPostEditor editor) {
        this.editor = editor;
    }
}
