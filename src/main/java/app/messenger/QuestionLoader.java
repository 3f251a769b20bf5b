/*
 * Runnable that puts a post's question into its card. The holder's tag names a post record in the
 * container's session. A new question fragment holding that record's "q" object is placed into the
 * card's frame. The method stops with no change when the holder has no child, the record is
 * missing, or the record has no "q" object.
 */
package app.messenger;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.config.ExamScreen;

import app.json.JsonUtils;

import app.question.QuestionTakerFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class QuestionLoader implements Runnable {
    public final MessagePostView holder;


    public QuestionLoader(MessagePostView postView) {
        this.holder = postView;
    }

    @Override
    public final void run() {
        MessagePostView holder = this.holder;
        // The tag must be set, since a null tag makes toString throw.
        String id = holder.getTag().toString();
        View customViewHolder = holder.findViewById(R.id.Lin_PostCustomedViewHolder);
        ViewGroup group = (LinearLayout) customViewHolder;
        if (group.getChildCount() == 0) {
            return;
        }
        View item = (RelativeLayout) group.getChildAt(0);
        if (item == null) {
            return;
        }
        ExamScreen context = holder.getContainer();
        JSONObject record = context.getSession().getItem(id);
        if (record == null) {
            return;
        }
        JSONObject oQuestion = JsonUtils.getObject("q", record);
        if (oQuestion == null) {
            return;
        }
        FragmentManager manager = context.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        FrameLayout frame = (FrameLayout) ((RelativeLayout) item).findViewById(R.id.Frm_question_holder);
        // Each post's fragment gets its own question.
        QuestionTakerFragment fragment = new QuestionTakerFragment();
        // The question data and id are set on the fragment before the transaction adds it.
        fragment.questionData = oQuestion;
        fragment.questionId = id;
        // Every question post's frame has the same id, so each gets its own before the fragment
        // is put into it.
        frame.setId(View.generateViewId());
        // Replace removes any fragment already in this frame. commit schedules the change instead
        // of running it at once, so the question appears on a later pass of the main thread.
        transaction.replace(frame.getId(), fragment, null);
        transaction.commit();
    }
}
