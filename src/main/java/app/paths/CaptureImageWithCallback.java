package app.paths;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

/**
 * Works like CaptureImageTask, but starts the camera through the given launcher, so no request
 * code is used.
 */
public final class CaptureImageWithCallback implements Runnable {

    public final String fileName;

    public final Activity activity;

    public final ActivityResultLauncher<Intent> callback;

    public CaptureImageWithCallback(FragmentActivity activity,
                                    ActivityResultLauncher<Intent> callback,
                                    String fileName) {
        this.fileName = fileName;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // With EXTRA_OUTPUT set, the photo goes to the uri made from this file name and the
        // returned intent may carry no data.
        String file = this.fileName;
        // Get the file URI for the current activity
        // To call the built-in camera application
        Uri fileUri = DeviceUtils.getFileUri(
                this.activity, file);
        // Start the camera application by the intent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Pass the file to the camera application
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Hand the intent to the result launcher
        this.callback.launch(cameraIntent);
    }
}
