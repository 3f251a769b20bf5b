package telbeno.ui.profiles;

import ir.apgol.sidaassistant.R;

/**
 * Reopens the dialog by simulating a tap on the plus sign, repeating the network check and field
 * refill.
 */
public final class ReopenProfileDialogNameRunnable implements Runnable {

  public final RetryNameDialogListener retryListener;

  @Override
  public final void run() {
    // Throws if binding was cleared before the delay ran out.
    retryListener.nidListener.addListener.profilesFragment.binding
      .getLayout()
      .findViewById(R.id.ImgPlusSign)
      .performClick();
  }

  public ReopenProfileDialogNameRunnable(RetryNameDialogListener retryListener) {
    this.retryListener = retryListener;
  }
}
