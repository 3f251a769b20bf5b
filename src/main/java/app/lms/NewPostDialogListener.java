/*
 * Handles the choice in the new-post dialog. Button index 0 opens a LessonSendFragment, and any
 * other index opens a NewSetFragment, each shown on the host under its own tag. When item data is
 * given, the parent key is the item's code and the course id is the item's course field. If there
 * is no course field and isCourseWithDiscussion holds, the course id falls back to the item's own
 * code.
 */
package app.lms;

import android.content.DialogInterface;

import app.config.PostListFragment;
import app.config.DownloadItemBase;

import org.json.JSONObject;

public final class NewPostDialogListener implements DialogInterface.OnClickListener {
    public final JSONObject data;
    public final LmsFragmentBase host;

    public NewPostDialogListener(LmsFragmentBase callback, JSONObject lessonData) {
        this.host = callback;
        this.data = lessonData;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        app.question.PosterFragment fragment = null;
        PostListFragment host = this.host;
        // The host's root layout is brought in front of its siblings before the new fragment is
        // shown.
        host.rootLayout.bringToFront();
        JSONObject data = this.data;
        boolean isLessonSend = which == 0;
        if (isLessonSend) {
            LessonSendFragment lessonFragment = new LessonSendFragment();
            fragment = lessonFragment;
            if (data != null) {
                lessonFragment.selectedParentKey = DownloadItemBase.getCode(data);
                String parentCode = DownloadItemBase.getString2("course", data);
                lessonFragment.courseId = parentCode;
                // Example: an item with code 7, no course field and a discussion gives parent key
                // 7 and course id 7. An item with course 3 gives course id 3.
                if (lessonFragment.courseId == null && LmsSyncHandler.isCourseWithDiscussion(data)) {
                    lessonFragment.courseId = lessonFragment.selectedParentKey;
                }
            }
            host.showFragment(fragment, "newPostSendFragment");
        } else {
            NewSetFragment setFragment = new NewSetFragment();
            fragment = setFragment;
            if (data != null) {
                setFragment.selectedParentKey = DownloadItemBase.getCode(data);
                String parentCode = DownloadItemBase.getString2("course", data);
                setFragment.courseId = parentCode;
                if (setFragment.courseId == null && LmsSyncHandler.isCourseWithDiscussion(data)) {
                    setFragment.courseId = setFragment.selectedParentKey;
                }
            }
            host.showFragment(fragment, "newSetSendFragment");
        }
    }
}
