/*
 * Runnable that wraps an image ACTION_PICK intent in a system chooser and starts it with
 * startActivityForResult, so the pick returns to the activity's onActivityResult under the
 * supplied request code.
 */
package app.paths;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PickImageTask implements Runnable {

    public final Uri uri;

    public final String mimeType;

    public final Activity activity;

    public final String chooserTitle;

    public final int requestCode;

    public PickImageTask(int requestCode, Activity parentActivity,
                         Uri exitUri) {
        // Initialize the variables of the object
        uri = exitUri;
        mimeType = "image/*";
        activity = parentActivity;
        chooserTitle = "Select A Picture";
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        // Pick a picture
        Intent imagePickerIntent = new Intent(Intent.ACTION_PICK, uri);
        imagePickerIntent.setType(mimeType);
        // Build the chooser as chooser activity
        Intent chooserIntent = Intent.createChooser(
                imagePickerIntent, chooserTitle);
        activity.startActivityForResult(chooserIntent, requestCode);
    }
}
