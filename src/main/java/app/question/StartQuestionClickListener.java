package app.question;

import android.view.View;

/**
 * Calls {@code startQuestionTimer()} on the fragment when the view is clicked.
 *
 */
public final class StartQuestionClickListener
implements View.OnClickListener {
  
  public final QuestionTakerFragment host;  

  /**
   * Constructor.
   * 
   * @param host must not be <code>null</code>.
   */
  public StartQuestionClickListener(final QuestionTakerFragment host) {
    // The host is not checked here. A null host fails only when the view is clicked.
    this.host = host;
  }
  
  @Override
  public void onClick(final View v) {
    this.host.startQuestionTimer();
  }
}
