/*
 * Copy button of the exam-created dialog. It copies the exam title and link to the clipboard,
 * confirms with a toast, and finishes the creator activity.
 */
package telvorix.activities;

import android.content.DialogInterface;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.ViewUtils;

import ir.apgol.sidaassistant.R;

public final class ExamLinkCopyListener implements DialogInterface.OnClickListener {
    
    public final ExamCreateCallback callback;
    public final String link;
    
    public ExamLinkCopyListener(ExamCreateCallback callback, String link) {
        this.callback = callback;
        this.link = link;
    }
    

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        // The title is read from the form at click time, through the callback's save listener.
        String title = callback.saveListener.creator.titleInput.getText().toString();
        
        
        // An empty title is replaced by a fixed Exam Link heading, so the copied text has a
        // heading line, a blank line and then the link.
        if(title.length() >= 1) {
            title = ViewUtils.concatThree(title, "\n\n", link);
        } else {
            title = ViewUtils.concatTwo("Exam Link \n\n", link);
        }
        
        DeviceUtils.copyToClipboard("Exam Link", title);
        BaseApplication.showResourceToast(R.string.str_link_copyed);
        callback.saveListener.creator.finish();

        
    }

}
