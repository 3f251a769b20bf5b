package app.paths;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

/**
 * Starts the camera app and has it write the photo to a uri made from fileName.
 */
public final class CaptureImageTask implements Runnable {

    public final String fileName;

    public final Activity activity;

    public final int requestCode;

    public CaptureImageTask(FragmentActivity parentActivity,
                            String fileName) {
        // Initialize the variables of the object
        this.fileName = fileName;
        this.activity = parentActivity;
        // The request code is fixed, so a result handler has to match on 741213463.
        this.requestCode = 741213463;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        // Get the file uri for the current activity
        // To call the built-in camera application
        Uri fileUri = DeviceUtils.getFileUri(activity, this.fileName);
        // Start the camera application by the intent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Pass the file to the camera application
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // With EXTRA_OUTPUT set, the photo goes to fileUri and the returned intent may carry no
        // data.
        activity.startActivityForResult(cameraIntent, this.requestCode);
    }
}
