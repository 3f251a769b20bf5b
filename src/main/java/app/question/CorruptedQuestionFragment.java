/*
 * Error page shown in place of a question whose data is missing, or whose type yields no question
 * fragment. It reuses the no-post error layout with fixed title and reason texts. A tap on the
 * reason text calls refreshPublishDates on the owning fragment, which rebuilds that fragment's
 * publish-date setup panel.
 */
package app.question;

import android.view.View;
import android.widget.TextView;

import app.config.BaseFragment;

import ir.apgol.sidaassistant.R;

public final class CorruptedQuestionFragment extends BaseFragment {

        public final QuestionTakerFragment owner;

        public CorruptedQuestionFragment(QuestionTakerFragment owner) {
            this.owner = owner;
        }

        @Override
        public int getLayoutId() {return R.layout.fallon_messenger_dialog_no_post_error;}

        @Override
        public void onLayoutInflated() {

            TextView titleText = (TextView) findViewByIdCompat(R.id.TxtProblemTitle);
            TextView reasonText = (TextView) findViewByIdCompat(R.id.TxtProblemReason);

            titleText.setText("Corrupted Question");
            reasonText.setText("This Question's Data has been Corrupted");

            reasonText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    QuestionTakerFragment.refreshPublishDates(owner);
                }
            });
        }
    }
