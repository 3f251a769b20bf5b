/*
 * Starts a GET_CONTENT chooser for any file type with multiple selection allowed; results return
 * to the activity's onActivityResult under the given request code.
 */
package app.paths;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a chooser to pick multiple files of any type
 */
public final class PickMultipleFilesTask implements Runnable {

    public final Activity activity;

    public final int requestCode;

    public final String mimeType;

    public final String chooserTitle;

    public PickMultipleFilesTask(Activity activity,
                                 int requestCode,
                                 String chooserTitle) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.mimeType = "*/*";
        this.chooserTitle = chooserTitle;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(this.mimeType);
        // Several picks then arrive as ClipData, which BaseResultActivity.buildResultJson reads
        // item by item; a single pick may arrive only as the data URI.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // Build the chooser as chooser activity
        Intent chooserIntent = Intent.createChooser(
                intent, this.chooserTitle);
        this.activity.startActivityForResult(chooserIntent, this.requestCode);
    }
}
