/*
 * Builds the tabbed post composer. Once the layout is inflated, it binds the shared reply-to,
 * title, price and tag inputs. It then adds message, exam, question and poll tabs and fills each
 * tab's frame with its own sender fragment through the child fragment manager. All four placements
 * go into one transaction that is committed once at the end.
 */
package app.galveren;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TabHost;

import ir.apgol.sidaassistant.R;

import app.question.PosterFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class SendPostFragment extends PosterFragment {
    /**
     * Tags under which each sender fragment is placed in the child fragment manager, so it can be
     * found again with findFragmentByTag.
     */
    public final String messageTag = "SendMessageFragmentTag";
    public final String examTag = "SendExamFragmentTag";
    public final String questionTag = "SendQuestionFragmentTag";
    public final String pollTag = "SendPollFragmentTag";
    
    public EditText replyToInput;
    public EditText postTitleInput;
    public EditText priceInput;
    public EditText tagsInput;
    public TabHost tabHost;
    public FragmentManager fragmentHost;
    public FrameLayout examFrame;
    public FrameLayout questionTabFrame;
    public FrameLayout pollFrame;
    public FragmentTransaction transactionBuilder;
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation is left to the base class; the view it returns comes from getView.
        super.onCreateView(inflater, container, savedInstanceState);
        return getView();
    }

    @Override
    public void onLayoutInflated() {
        replyToInput = (EditText) findViewByIdCompat(R.id.EtxtSendPostReplayTo);
        postTitleInput = (EditText) findViewByIdCompat(R.id.EtxtSendPostTitle);
        priceInput = (EditText) findViewByIdCompat(R.id.EdtxtSendPostPrice);
        tagsInput = (EditText) findViewByIdCompat(R.id.EdtxtSendPostTags);
        
        tabHost = (TabHost) findViewByIdCompat(R.id.TabHostSendPost);
        // TabHost.setup must run before addTab when the host is not owned by a TabActivity, or
        // addTab fails.
        tabHost.setup();
        
        fragmentHost = getChildFragmentManager();
        // This one transaction collects all four replace calls below; none of them takes effect
        // until the commit at the end.
        transactionBuilder = fragmentHost.beginTransaction();
        
        TabHost.TabSpec Msg = tabHost.newTabSpec("MessageTab");
        Msg.setContent(R.id.tab1);
        Msg.setIndicator("Message");
        tabHost.addTab(Msg);
        FrameLayout msg_tab = (FrameLayout) tabHost.findViewById(R.id.tab1);
        transactionBuilder.replace(msg_tab.getId(), new SendMessageFragment(), messageTag);
        
        TabHost.TabSpec Exm = tabHost.newTabSpec("ExamTab");
        Exm.setContent(R.id.tab2);
        Exm.setIndicator("Exam");
        tabHost.addTab(Exm);
        examFrame = (FrameLayout) tabHost.findViewById(R.id.tab2);
        transactionBuilder.replace(examFrame.getId(), new SendExamFragment(), examTag);
        
        TabHost.TabSpec Qstn = tabHost.newTabSpec("QuestionTab");
        Qstn.setContent(R.id.tab3);
        Qstn.setIndicator("Question");
        tabHost.addTab(Qstn);
        questionTabFrame = (FrameLayout) tabHost.findViewById(R.id.tab3);
        transactionBuilder.replace(questionTabFrame.getId(), new SendQuestionFragment(), questionTag);
        
        TabHost.TabSpec Poll = tabHost.newTabSpec("PollTab");
        Poll.setContent(R.id.tab4);
        Poll.setIndicator("Poll");
        tabHost.addTab(Poll);
        pollFrame = (FrameLayout) tabHost.findViewById(R.id.tab4);
        transactionBuilder.replace(pollFrame.getId(), new SendPollFragment(), pollTag);
        
        // Commits the four placements together; commit is asynchronous, so the fragments may not
        // be attached yet when this method returns.
        transactionBuilder.commit();
    }
}
