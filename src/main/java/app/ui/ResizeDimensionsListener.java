/*
 * Shows the resize panel prefilled with the current icon's width and height, decoded from the
 * stored PNG.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.config.RaldaLiaApp;

import ir.apgol.sidaassistant.R;

public final class ResizeDimensionsListener implements View.OnClickListener {
    public final PhotoEditor activity;

    public ResizeDimensionsListener(PhotoEditor photoEditor) {
        activity = photoEditor;
    }//ctr

    @SuppressLint("SetTextI18n")
    @Override
    public final void onClick(View view) {
        PhotoEditor activity = this.activity;
        EditText insert_width = activity.resizeTool.findViewById(R.id.EdTxtImgWidth);
        EditText insert_height = activity.resizeTool.findViewById(R.id.EdTxtImgHeight);
        ImageView link = activity.resizeTool.findViewById(R.id.ImgLinkResize);
        // The tag reads Unlink while both fields are filled and link afterwards, so any code
        // checking it sees the pair unlinked during these writes.
        link.setTag("Unlink");
        String filePath = RaldaLiaApp.storage.iconPngPath();
        // Decodes the full bitmap only to read its size; if the file is missing or cannot be
        // decoded, image is null and the next line throws.
        Bitmap image = BitmapFactory.decodeFile(filePath);
        // The empty-string concatenation turns the int into text and is what the SetTextI18n
        // suppression covers.
        insert_width.setText("" + image.getWidth());
        insert_height.setText("" + image.getHeight());
        link.setTag("link");
        activity.resizeTool.setVisibility(View.VISIBLE);
    }//onClick()

}//class
