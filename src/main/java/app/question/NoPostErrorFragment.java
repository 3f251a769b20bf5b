/*
 * Shows a message about a missing internet connection and turns the reason line into a retry
 * control. Clicking it asks the owning QuestionTakerFragment to refresh its publish dates, the
 * same recovery AnswerCallback uses when a response has no answer.
 */
package app.question;

import android.view.View;
import android.widget.TextView;

import app.config.BaseFragment;
import ir.apgol.sidaassistant.R;

/**
 * Simple layout showing the user that there is a problem with connection.
 * 
 */
public final class NoPostErrorFragment
    extends BaseFragment {
  
  public final QuestionTakerFragment host;


  public NoPostErrorFragment(final QuestionTakerFragment host) {
    this.host = host;
  }

  @Override
  public final int getLayoutId() {
    return R.layout.fallon_messenger_dialog_no_post_error;
  }

  @Override
  public final void onLayoutInflated() {
    final TextView problem  = (TextView) findViewByIdCompat(R.id.TxtProblemTitle);
    final TextView solution = (TextView) findViewByIdCompat(R.id.TxtProblemReason);

    problem.setText(R.string.str_please_turn_on_internet);
    solution.setText("Click To ReTry");

    // The listener uses the host field, so a retry always goes to the fragment given to the
    // constructor.
    solution.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        QuestionTakerFragment.refreshPublishDates(host);
      }
    });
  }
}
