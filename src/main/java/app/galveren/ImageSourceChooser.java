/*
 * Starts the camera or the gallery after the user picks a source in ImageChooseClickListener's
 * dialog; choice 0 means camera and any other index means gallery. For the camera, it first
 * records the capture file path on the editor, so ScheduledPostEditor.onDestroyView can report it
 * later. It then either launches the capture or asks for camera permission with a task that holds
 * the same path. On SDK 30+ with a SimpleRouterActivity host, results come back through its
 * pickLauncher; in every other case startActivityForResult is used with fixed request codes.
 */
package app.galveren;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.config.RaldaLiaApp;
import app.config.SimpleRouterActivity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import app.paths.CaptureImageTask;
import app.paths.CaptureImageWithCallback;
import app.paths.DeviceUtils;

import app.sida.ui.ViewUtils;

import app.storage.PermissionHelper;

import java.io.File;

/**
 * Handles the camera/gallery choice when adding an image to the poster.
 */
public final class ImageSourceChooser implements DialogInterface.OnClickListener {
    public final ImageChooseClickListener chooseListener;

    @Override
    public final void onClick(DialogInterface dialog, int choice) {
        ImageChooseClickListener listener = chooseListener;
        FragmentActivity host = listener.editor.getHostActivity();
        ScheduledPostEditor post = listener.editor;

        if (choice == 0) {
            // The file name is the app key followed by _capture.jpg, resolved through app storage;
            // for example, a key abc gives abc_capture.jpg.
            String capturePath = ViewUtils.appendTwo(new StringBuilder(), RaldaLiaApp.appKey, "_capture.jpg");
            post.cameraImagePath = RaldaLiaApp.storage.resolvePath(capturePath, null);

            // On SDK 30+ a SimpleRouterActivity host takes the result through its pickLauncher
            // instead of startActivityForResult.
            if (DeviceUtils.isSdkAtLeast(30) && host instanceof SimpleRouterActivity) {
                FragmentActivity rawHost = post.getHostActivity();
                SimpleRouterActivity router = (SimpleRouterActivity) rawHost;
                ActivityResultLauncher<Intent> launcher = router.pickLauncher;

                String imagePath = post.cameraImagePath;
                File imgFile = new File(imagePath);
                // A capture left over from an earlier attempt is deleted first, so the file exists
                // only once the camera writes it.
                if (imgFile.exists()) {
                    imgFile.delete();
                }

                if (PermissionHelper.hasPermission("android.permission.CAMERA", host)) {
                    Uri fileUri = DeviceUtils.getFileUri(host, imagePath);
                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The output extra tells the camera app to write the full image to this URI.
                    cameraIntent.putExtra("output", fileUri);
                    launcher.launch(cameraIntent);
                } else {
                    String[] permissions = {"android.permission.CAMERA"};
                    CaptureImageWithCallback task = new CaptureImageWithCallback(host, launcher, imagePath);
                    PermissionHelper.withPermissions(host, permissions, task).request();
                }
            } else {
                String imagePath2 = post.cameraImagePath;
                if (PermissionHelper.hasPermission("android.permission.CAMERA", host)) {
                    Uri fileUri2 = DeviceUtils.getFileUri(host, imagePath2);
                    Intent cameraIntent2 = new Intent("android.media.action.IMAGE_CAPTURE");
                    cameraIntent2.putExtra("output", fileUri2);
                    // 741213463 is the request code that ImagePickedCallback accepts for camera
                    // results.
                    host.startActivityForResult(cameraIntent2, 741213463);
                } else {
                    String[] permissions2 = {"android.permission.CAMERA"};
                    CaptureImageTask task2 = new CaptureImageTask(host, imagePath2);
                    PermissionHelper.withPermissions(host, permissions2, task2).request();
                }
            }
        } else {
            if (DeviceUtils.isSdkAtLeast(30) && host instanceof SimpleRouterActivity) {
                FragmentActivity rawHost2 = post.getHostActivity();
                SimpleRouterActivity router2 = (SimpleRouterActivity) rawHost2;
                ActivityResultLauncher<Intent> launcher2 = router2.pickLauncher;
                DeviceUtils.pickImageWithCallback(host, launcher2);
            } else {
                // 2345 is the gallery request code that ImagePickedCallback accepts.
                DeviceUtils.pickImage(host, 2345);
            }
        }
    }

    public ImageSourceChooser(ImageChooseClickListener chooseListener) {
        this.chooseListener = chooseListener;
    }
}
