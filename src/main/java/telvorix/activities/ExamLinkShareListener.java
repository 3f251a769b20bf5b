/*
 * Share button of the exam-created dialog. It builds the same title-plus-link text as
 * ExamLinkCopyListener, hands it to the device share action with the creator activity as context,
 * then finishes that activity.
 */
package telvorix.activities;

import android.content.DialogInterface;

import app.paths.DeviceUtils;
import app.sida.ui.ViewUtils;

public final class ExamLinkShareListener implements DialogInterface.OnClickListener {
    
    public final ExamCreateCallback callback;
    public final String link;

    public ExamLinkShareListener(ExamCreateCallback callback, String link) {
        this.callback = callback;
        this.link = link;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String title = callback.saveListener.creator.titleInput.getText().toString();
                
        // An empty title falls back to the fixed Exam Link heading, followed by a blank line and
        // the link.
        if(title.length() >= 1) {
            title = ViewUtils.concatThree(title, "\n\n", link);
        } else {
            title = ViewUtils.concatTwo("Exam Link \n\n", link);
        }
        
        DeviceUtils.shareText(callback.saveListener.creator, "Exam Link", title);
        callback.saveListener.creator.finish();

    }


}
