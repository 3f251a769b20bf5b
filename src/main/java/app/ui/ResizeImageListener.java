/*
 * Click handler that applies the width and height typed into the resize panel. Both values must be
 * above 10; then the image at the app's icon path is decoded, scaled to that size and shown in the
 * photo view. After that the scale is recomputed and the panel is closed through back handling.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;

import app.paths.BaseApplication;
import app.sida.ui.AppStorage;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

public final class ResizeImageListener implements View.OnClickListener
{
    public final PhotoEditor ctx;
    public ResizeImageListener(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onClick(View v)
    {
        EditText w = ctx.resizeTool.findViewById(R.id.EdTxtImgWidth);
        EditText h = ctx.resizeTool.findViewById(R.id.EdTxtImgHeight);

        int wq = StringUtils.toInt(w.getText().toString());
        int hq = StringUtils.toInt(h.getText().toString());

        // The test is strict, e.g. 11 x 200 passes while 10 x 200 shows the toast.
        if (wq > 10 && hq > 10)
        {
            // The source is re-read from file on each click, so repeated resizes start from the
            // stored image, not the last result; false turns off bilinear filtering.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(AppStorage.iconPngPath()), wq, hq, false);
            ctx.photoView.getSource().setImageBitmap(resizedBitmap);
            ctx.updatePhotoScale();
            ctx.onBackPressed();
        }
        else BaseApplication.showLongToast("Width/Height Value Not Good ( min : 10px )");
    }
}
