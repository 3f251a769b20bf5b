/*
 * Dialog button handler that deletes the given file and then sets the row's status icon back to
 * the download image, whether or not the delete succeeded.
 */
package app.config;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import ir.apgol.sidaassistant.R;

import java.io.File;

public final class DeleteFileClickListener implements DialogInterface.OnClickListener {
    public final File file;
    public final View rowView;

    public DeleteFileClickListener(File file, View rowView) {
        this.file = file;
        this.rowView = rowView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        file.delete();
        // Any failure finding or updating the icon view is swallowed, so the file is deleted even
        // for a row without that image.
        try {
            ((ImageView)rowView.findViewById(R.id.ImgFileStat)).setImageResource(R.drawable.icon_download);
        } catch (Exception ignore) {}
    }
}
