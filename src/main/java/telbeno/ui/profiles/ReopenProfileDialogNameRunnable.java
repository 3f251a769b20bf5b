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
    // Binding is cleared if the screen was left before the delay ran out.
    if (retryListener.nidListener.addListener.profilesFragment.binding == null) {
      return;
    }
    retryListener.nidListener.addListener.profilesFragment.binding
      .getLayout()
      .findViewById(R.id.ImgPlusSign)
      .performClick();
  }

  public ReopenProfileDialogNameRunnable(RetryNameDialogListener retryListener) {
    this.retryListener = retryListener;
  }
}
