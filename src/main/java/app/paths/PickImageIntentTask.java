/*
 * Runnable that builds an ACTION_PICK intent for images under the given URI and starts it through
 * an ActivityResultLauncher, so the result goes to the launcher's registered callback rather than
 * onActivityResult.
 */
package app.paths;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;

public final class PickImageIntentTask implements Runnable {

    public final Uri uri;

    public final String mimeType;

    public final String chooserTitle;

    public final ActivityResultLauncher<Intent> callback;

    @Override
    public final void run() {
        // Pick a picture
        Intent imagePickerIntent = new Intent(Intent.ACTION_PICK, uri);
        // setDataAndType is needed because setType alone would clear the data URI set by the
        // constructor.
        imagePickerIntent.setDataAndType(uri, mimeType);
        imagePickerIntent.putExtra(Intent.EXTRA_TITLE, chooserTitle);
        // Hand the intent to the result launcher
        callback.launch(imagePickerIntent);
    }

    public PickImageIntentTask(Uri exitUri, ActivityResultLauncher<Intent> initialisedCallback) {
        // Initialize the variables of the object
        uri = exitUri;
        mimeType = "image/*";
        chooserTitle = "Select A Picture";
        callback = initialisedCallback;
    }
}
