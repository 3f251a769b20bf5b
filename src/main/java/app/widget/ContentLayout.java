package app.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame PdfViewer puts inside its scroll view to hold the page list.
 */
public class ContentLayout extends FrameLayout {

    public ContentLayout(Context context) {
        super(context);
    }
}
