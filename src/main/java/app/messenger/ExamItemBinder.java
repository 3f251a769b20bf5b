/*
 * Fills the first child of a post's custom view holder with an exam card and runs as a Runnable.
 * The holder's tag gives the exam post id. The post record comes from the container's session. The
 * exam file is the last stored file, or else the first matching file entry, or else the first
 * matching link entry. With none found, the card shows deletion texts. Otherwise it shows title,
 * description, question count, timer, tries and latest result badge, and sets the open-exam click
 * listener. The overview layout is visible during this work and hidden at the end.
 */
package app.messenger;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.DownloadItemBase;
import app.config.ExamScreen;

import app.json.JsonUtils;

import app.paths.BaseApplication;
import app.sida.ui.AppStorage;

import exam.ExamTakerFragment;
import exam.OpenExamClickListener;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class ExamItemBinder implements Runnable {
    public final MessagePostView holder;

    @Override
    public final void run() {
        // Get Exam ID
        MessagePostView holder = this.holder;
        // The tag must be set, since a null tag makes toString throw.
        String id = holder.getTag().toString();
        // Find unique view of view holder
        View customViewHolder = holder.findViewById(R.id.Lin_PostCustomedViewHolder);
        ViewGroup group = (LinearLayout) customViewHolder;
        // With no child there is no card to fill, so the method returns before the overview is
        // shown.
        if (group.getChildCount() == 0) {
            return;
        }
        // Find the layout of each Exam item
        View item = (RelativeLayout) group.getChildAt(0);
        if (item == null) {
            return;
        }
        // Show exam items loading progress
        ExamScreen context = holder.getContainer();
        JSONObject examData = ExamTakerFragment.examData;
        View overview = (RelativeLayout) ((RelativeLayout) item).findViewById(R.id.relativeLayout_overview);
        overview.setVisibility(View.VISIBLE);
        // Create click listener for opening exam screen
        OpenExamClickListener open = new OpenExamClickListener();
        // Find exam file
        JSONObject record = context.getSession().getItem(id);
        // A file already stored for the post is preferred, and the loop below only runs while this
        // gives null.
        JSONObject oExam = DownloadItemBase.findLastFile(record);
        // An exam file not on the device yet: the post's exam file entry (its file or its link),
        // which the open listener downloads before opening it.
        for (int kind = 0; oExam == null && kind <= 1; kind++) {
            JSONObject files = kind == 0 ? DownloadItemBase.getFileObject(record) : DownloadItemBase.getFileLinkObject(record);
            String[] keys = JsonUtils.getKeys(files);
            // A null key array skips that kind. Only the first key that isFallonFile accepts is
            // taken, and both loops stop as soon as an entry is found.
            for (int i = 0; oExam == null && keys != null && i < keys.length; i++) {
                if (AppStorage.isFallonFile(keys[i])) {
                    oExam = kind == 0 ? DownloadItemBase.getFileEntry(keys[i], files) : DownloadItemBase.getFileLinkEntry(keys[i], files);
                }
            }
        }
        // Show exam on screen
        if (oExam == null) {
            // In this case no tag and no click listener are set on the item, so the card only
            // shows the deletion texts.
            String deleteText = BaseApplication.getStringOrEmpty(R.string.str_delete_item);
            ((TextView) ((RelativeLayout) item).findViewById(R.id.TxtExamTitle)).setText(deleteText);
            String deleteOfExamText = BaseApplication.getStringOrEmpty(R.string.messenger_exam_deleted);
            ((TextView) ((RelativeLayout) item).findViewById(R.id.TxtExamAbout)).setText(deleteOfExamText);
        } else {
            try {
                // The exam id is written into the entry under both "exam" and "Exam". Any error
                // from put is ignored, and the entry is then set as the item's tag.
                oExam.put("exam", id);
                oExam.put("Exam", id);
            } catch (Exception e) {
            }
            item.setTag(oExam);
            String ddash = BaseApplication.getStringOrEmpty(R.string.sign_ddash);
            String minuteText = BaseApplication.getStringOrEmpty(R.string.str_minute);
            String unknown = BaseApplication.getStringOrEmpty(R.string.str_unknown);
            String noneText = BaseApplication.getStringOrEmpty(R.string.str_non);
            String forever = BaseApplication.getStringOrEmpty(R.string.str_infinity);
            String examText = BaseApplication.getStringOrEmpty(R.string.str_exam);

            // A null heading and an empty heading both fall back to the exam string.
            String title = DownloadItemBase.getHeading(record);
            if (title == null) {
                title = BaseApplication.getStringOrEmpty(R.string.str_exam);
            }
            if (title.length() == 0) {
                title = BaseApplication.getStringOrEmpty(R.string.str_exam);
            }
            TextView titleView = (TextView) ((RelativeLayout) item).findViewById(R.id.TxtExamTitle);
            titleView.setText(title);
            titleView.setTag(id);

            String about = DownloadItemBase.getText(record);
            if (about == null) {
                about = "";
            }
            TextView aboutView = (TextView) ((RelativeLayout) item).findViewById(R.id.TxtExamAbout);
            // An empty description hides the about view instead of showing blank text.
            if (about.length() == 0) {
                aboutView.setVisibility(View.GONE);
            } else {
                aboutView.setText(about);
            }
            TextView qcountView = (TextView) ((RelativeLayout) item).findViewById(R.id.TxtQCount);
            int qcount = DownloadItemBase.getInt("qcount", record);
            // Example: a qcount of 12 shows "12", and 0 or less shows the unknown string.
            if (qcount > 0) {
                qcountView.setText(qcount + "");
            } else {
                qcountView.setText(unknown);
            }
            TextView timerView = (TextView) ((RelativeLayout) item).findViewById(R.id.TxtExamTimer);
            int timer = DownloadItemBase.getInt("timer", record);
            // Example: a timer of 30 shows "30 " followed by the minute string, and 0 or less
            // shows the none string.
            if (timer > 0) {
                timerView.setText(timer + " " + minuteText);
            } else {
                timerView.setText(noneText);
            }
            TextView tryView = (TextView) ((RelativeLayout) item).findViewById(R.id.TxtExamTryCount);
            int tryCount = DownloadItemBase.getInt("try", record);
            // Example: 3 tries shows "3". Exactly 1 shows the none string, and 0 or less shows the
            // infinity string.
            if (tryCount > 0) {
                String triesLabel = "" + tryCount;
                if (tryCount == 1) {
                    triesLabel = noneText;
                }
                tryView.setText(triesLabel);
            } else {
                tryView.setText(forever);
            }
            TextView lastBadgeView = (TextView) ((RelativeLayout) item).findViewById(R.id.TxtLastBadge);
            // The record variable is reused for the post's Exam_Results entry. The last key in
            // getKeys order is treated as the latest result.
            record = context.getSession().queryRecord(id, "Exam_Results", null);
            if (record == null || record.length() == 0) {
                lastBadgeView.setText(ddash);
            } else {
                String[] keys = JsonUtils.getKeys(record);
                if (keys == null || keys.length == 0) {
                    lastBadgeView.setText(ddash);
                } else {
                    String latestKey = keys[keys.length - 1];
                    JSONObject latestResult = JsonUtils.getObject(latestKey, record);
                    if (latestResult == null) {
                        lastBadgeView.setText(ddash);
                    } else {
                        // The badge text is the first non-null value among "badges", "points" and
                        // "progress", and the double dash is shown when all three are null.
                        String badge = JsonUtils.getString("badges", latestResult);
                        if (badge == null) badge = JsonUtils.getString("points", latestResult);
                        if (badge == null) badge = JsonUtils.getString("progress", latestResult);
                        if (badge == null) {
                            lastBadgeView.setText(ddash);
                        } else {
                            lastBadgeView.setText(badge);
                        }
                    }
                }
            }
            // Only a card with an exam entry becomes clickable.
            item.setOnClickListener(open);
        }
        // Reached in both branches, so the overview is hidden once the card is filled.
        overview.setVisibility(View.GONE);
    }

    public ExamItemBinder(MessagePostView postView) {
        this.holder = postView;
    }
}
